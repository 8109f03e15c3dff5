/*
 * Runs the pay flow as a game would. ShunbDySdk.pay opens PayActivity, which starts PayWayActivity
 * for a result; the test builds that screen, picks a grid cell or closes it, hands the result back
 * to PayActivity, and checks that the game's listener gets exactly one PayResult. setUp starts a
 * fresh SDK and logs in as a visitor, but pay also needs an uploaded role, which uploadRole
 * supplies. One test binds a billing service that answers paid, so a purchase carrying the game's
 * order is delivered and stored. Another saves a purchase and counts how often it is posted to the
 * server when the login screen opens.
 */
package com.talvavia.dysdk;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Looper;
import android.widget.GridView;

import com.android.vending.billing.IInAppBillingService;
import com.talvavia.dysdk.data.DataProvider;
import com.talvavia.dysdk.entity.PayParams;
import com.talvavia.dysdk.entity.PayResult;
import com.talvavia.dysdk.entity.RoleData;
import com.talvavia.dysdk.ui.activity.Pay3Activity;
import com.talvavia.dysdk.ui.activity.PayActivity;
import com.talvavia.dysdk.ui.activity.PayWayActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import standin.StandInServer;

import static com.talvavia.dysdk.business.BusinessTest.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Pay (order, pay-way grid, Google billing, one result to the game) and purchase restore.
 */
@RunWith(RobolectricTestRunner.class)
public class PayFlowTest extends SdkTestSupport {
    /**
     * Every PayResult the game's listener receives; tests count entries to prove one result per
     * pay.
     */
    private final List<PayResult> results = new ArrayList<>();

    /**
     * startSdk must run first because it replaces the SDK singleton that init and login then use.
     */
    @Before
    public void setUp() throws Exception {
        startSdk();
        initAndLogin();
    }

    @Test
    public void payNeedsAnUploadedRole() {
        // Without an uploaded role, pay neither answers the listener nor starts any screen.
        ShunbDySdk.getInstance().pay(game, params(), results::add);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(results.isEmpty());
        assertNull(shadowOf(game).getNextStartedActivity());
    }

    @Test
    public void payWayGridEndsInOneResultPerPay() throws Exception {
        uploadRole();
        // GOOGLE (4th cell): no billing service here, so Google answers unpaid.
        String google = payAndPick(3);
        assertTrue(google, google.contains("status=FAIL") && google.contains(string("shunbdy_sdk_msg_google_pay_support_not")));
        // MOL: no backend here.
        assertTrue(payAndPick(2).contains("status=FAIL"));
        // Closing the grid is a cancel.
        String cancel = payAndPick(-1);
        // A cancel still carries the ext from params() back to the game as extra.
        assertTrue(cancel, cancel.contains("status=CANCEL") && cancel.contains("extra='{\"name1\":\"cp-1\"}'"));
    }

    @Test
    public void pay3ActivityEndsInOneFailedGoogleResult() throws Exception {
        uploadRole();
        // The order intent that the SDK starts is redirected to Pay3Activity below, so the same
        // extras drive that screen.
        ShunbDySdk.getInstance().pay(game, params(), results::add);
        idleUntil(() -> shadowOf(game).peekNextStartedActivity() != null);
        Intent order = shadowOf(game).getNextStartedActivity();
        Activity pay3 = Robolectric.buildActivity(Pay3Activity.class, order.setClass(game, Pay3Activity.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // One failed result with the unavailable message reaches the game, and Pay3Activity closes
        // itself.
        assertEquals(1, results.size());
        assertTrue(results.get(0).toString().contains("status=FAIL, errorMsg='" + string("shunbdy_sdk_msg_google_pay_support_not")));
        assertTrue(pay3.isFinishing());
    }

    @Test
    public void paidGooglePurchaseOfTheGamesOrderIsDelivered() throws Exception {
        // Installed before the role upload and pay so that the SDK's bind at pay time connects to
        // this service.
        PaidBilling billing = new PaidBilling();
        billing.install(game);
        uploadRole();
        PayParams order = new PayParams().setCpOrder("VB-4001").setGoodsName("vb.gem.980").setFee(32.99f)
                .setCurrency(PayParams.Currency.HKD).setExt("vip");
        ShunbDySdk.getInstance().pay(game, order, results::add);
        idleUntil(() -> shadowOf(game).peekNextStartedActivity() != null);
        PayActivity pay = next(game);
        ShadowActivity.IntentForResult pick = shadowOf(pay).getNextStartedActivityForResult();
        Activity ways = Robolectric.buildActivity(PayWayActivity.class, pick.intent).setup().get();
        ((GridView) view(ways, "shunbdy_sdk_payway_gridview")).performItemClick(null, 3, 3);
        shadowOf(pay).receiveResult(pick.intent, shadowOf(ways).getResultCode(), shadowOf(ways).getResultIntent());
        // The buy request reaches getBuyIntent asynchronously; the developer payload it carries
        // must be the game's cpOrder.
        idleUntil(() -> billing.payload != null);
        assertEquals("VB-4001", billing.payload);

        // The purchase data echoes the product and the payload received above, as a paid purchase
        // of this order would.
        Intent paid = new Intent().putExtra("INAPP_PURCHASE_DATA", "{\"productId\":\"vb.gem.980\",\"developerPayload\":\""
                + billing.payload + "\",\"purchaseToken\":\"pt-1\"}").putExtra("INAPP_DATA_SIGNATURE", "sig");
        shadowOf(pay).callOnActivityResult(10000, Activity.RESULT_OK, paid);
        // SECCUSS is spelled as PayResult's toString writes it; one result shows the purchase was
        // answered only once.
        assertTrue(results.toString(), results.size() == 1 && results.get(0).toString().contains("status=SECCUSS"));
        // Only a delivered purchase is kept in the record store.
        idleUntil(() -> DataProvider.getRecordStore(game).getRecords().toString().contains("VB-4001"));
    }

    /** Play billing that answers "paid": test-side only, the project's stand-in stays unpaid. */
    private static class PaidBilling extends IInAppBillingService.Stub {
        /**
         * Written by getBuyIntent and polled by the test, so volatile keeps a write from another
         * thread visible to idleUntil.
         */
        volatile String payload;

        /**
         * Registers a service component and an intent filter for the billing bind action with
         * Robolectric's package manager, then makes bindService for that intent connect to this
         * stub.
         */
        void install(Activity context) {
            Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
            ComponentName service = new ComponentName("com.android.vending", "com.android.vending.BillingService");
            shadowOf(context.getPackageManager()).addServiceIfNotPresent(service);
            shadowOf(context.getPackageManager()).addIntentFilterForService(service, new IntentFilter(bind.getAction()));
            shadowOf(context.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind, service, this);
        }

        @Override
        public int isBillingSupported(int apiVersion, String packageName, String type) {
            // 0 is Play billing's OK response, so billing counts as supported for every type.
            return 0;
        }

        @Override
        public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skus) {
            Bundle answer = new Bundle();
            ArrayList<String> details = new ArrayList<>();
            // Answers each requested sku with a minimal details JSON carrying its productId, so
            // every product lookup succeeds.
            for (String sku : skus.getStringArrayList("ITEM_ID_LIST")) {
                details.add("{\"productId\":\"" + sku + "\"}");
            }
            answer.putInt("RESPONSE_CODE", 0);
            answer.putStringArrayList("DETAILS_LIST", details);
            return answer;
        }

        @Override
        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
            payload = developerPayload;
            Bundle answer = new Bundle();
            // The buy intent points to an empty intent; the test delivers the purchase itself
            // through callOnActivityResult.
            answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(RuntimeEnvironment.getApplication(), 0,
                    new Intent(), PendingIntent.FLAG_IMMUTABLE));
            return answer;
        }

        @Override
        public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
            // An empty bundle reports no owned purchases, so nothing older interferes with this
            // order.
            return new Bundle();
        }

        @Override
        public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
            return 0;
        }
    }

    @Test
    public void savedPurchasesAreSentAgainOnceWhenTheLoginScreenOpens() throws Exception {
        Map<String, String> purchase = new HashMap<>();
        // The keys match the purchase params map that RecordStore keeps, so the login screen picks
        // this purchase up as saved.
        purchase.put("inapp_purchase_data", "{\"developerPayload\":\"cp-restore\"}");
        purchase.put("inapp_data_signature", "sig");
        DataProvider.getRecordStore(game).save(purchase);
        StandInServer server = StandInServer.start();
        // Server lines logged before this point, such as the setUp login, are excluded from the
        // count.
        int before = server.getLog().size();
        openLogin(false);
        idleUntil(() -> uploads(server, before) == 1);
        // Still being retried (the server knows no such order): a second screen does not send it again.
        openLogin(false);
        // The sleep gives a possible second send time to happen, and idle runs anything it posted,
        // so a count of 1 means no resend.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, uploads(server, before));
    }

    /**
     * Counts only the POSTs to the Google pay endpoint that carry this test's purchase data, from
     * index from onward.
     */
    private static long uploads(StandInServer server, int from) {
        List<String> log = server.getLog();
        return log.subList(from, log.size()).stream().filter(line -> line.startsWith("POST /sdk/pay/google ")
                && line.contains("inapp_purchase_data={\"developerPayload\":\"cp-restore\"}")).count();
    }

    /** Pays, picks the grid cell at {@code position} (-1 closes the grid) and returns the one result. */
    private String payAndPick(int position) throws Exception {
        int before = results.size();
        // Clearing keeps the peek below from seeing an activity started by an earlier pay.
        shadowOf(game).clearNextStartedActivities();
        ShunbDySdk.getInstance().pay(game, params(), results::add);
        idleUntil(() -> shadowOf(game).peekNextStartedActivity() != null);
        PayActivity pay = next(game);
        ShadowActivity.IntentForResult pick = shadowOf(pay).getNextStartedActivityForResult();
        // PayActivity must ask for the pay way through PayWayActivity, with a result.
        assertEquals(PayWayActivity.class.getName(), pick.intent.getComponent().getClassName());
        Activity ways = Robolectric.buildActivity(PayWayActivity.class, pick.intent).setup().get();
        GridView grid = view(ways, "shunbdy_sdk_payway_gridview");
        assertEquals(4, grid.getAdapter().getCount());
        // Any negative position clicks the close button instead of a cell.
        if (position < 0) {
            click(ways, "shunbdy_sdk_payway_iview_close");
        } else {
            grid.performItemClick(null, position, position);
        }
        // Both a pick and a close finish PayWayActivity with a result that is then handed back to
        // PayActivity.
        assertTrue(ways.isFinishing());
        shadowOf(pay).receiveResult(pick.intent, shadowOf(ways).getResultCode(), shadowOf(ways).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        // Exactly one new result per pay; it is the one returned.
        assertEquals(before + 1, results.size());
        assertTrue(pay.isFinishing());
        return results.get(before).toString();
    }

    private void uploadRole() throws Exception {
        // The role is signed with the current login's token, so it must run after initAndLogin.
        ShunbDySdk.getInstance().uploadRoleInfo(new RoleData().setAppId("20001").setRoleId("r1").setRoleName("Hero")
                .setServerId(3).setServerName("s3").setLoginToken(ShunbDySdk.getInstance().getLoginResult().getToken()));
        // Waits until the SDK has stored the role, which pay requires.
        idleUntil(() -> ShunbDySdkImpl.getInstance().getRoleData() != null);
    }

    private static PayParams params() {
        // Fixed order values; the ext JSON comes back as the extra of a cancel result.
        return new PayParams().setCpOrder("cp-1").setGoodsName("gem_60").setFee(0.99f)
                .setCurrency(PayParams.Currency.USD).setExt("{\"name1\":\"cp-1\"}");
    }

    private String string(String name) {
        // Resolves a string resource by name through the game's resources.
        return game.getString(game.getResources().getIdentifier(name, "string", game.getPackageName()));
    }
}

/*
 * Checks, under Robolectric, the lower-level rules the SDK's flows depend on. PayParams, RoleData
 * and ParamSigner must derive request signatures from keys and values. RecordStore must persist
 * accounts, purchase params and images so that a new instance reads them back. InjectActivity must
 * fill a layout found by resource name. PayHelper must report failure when no billing service can
 * be bound. SignatureVerifier must accept only data signed with a freshly generated RSA key. The
 * store test relies on DataProvider handing out one shared store per Application, while separately
 * constructed RecordStore instances read the same saved data.
 */
package com.talvavia.dysdk;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.util.Base64;
import android.widget.GridView;

import com.talvavia.dysdk.common.GoogleItemType;
import com.talvavia.dysdk.common.callback.PurchaseListener;
import com.talvavia.dysdk.common.callback.PurchaseQueryCallback;
import com.talvavia.dysdk.common.ui.activity.InjectActivity;
import com.talvavia.dysdk.data.DataProvider;
import com.talvavia.dysdk.data.database.Platform;
import com.talvavia.dysdk.data.model.LoginRecord;
import com.talvavia.dysdk.data.store.RecordStore;
import com.talvavia.dysdk.entity.PayParams;
import com.talvavia.dysdk.entity.RoleData;
import com.talvavia.dysdk.google.pay.PayHelper;
import com.talvavia.dysdk.google.pay.SignatureVerifier;
import com.talvavia.dysdk.model.PayModelEnum;
import com.talvavia.dysdk.ui.activity.PayWayActivity;
import com.talvavia.dysdk.util.ParamSigner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Rules of the SDK's foundation that the jobs rest on: request signatures, saved accounts,
 * injected activities, billing without a billing service, purchase signature checks.
 */
@RunWith(RobolectricTestRunner.class)
public class CoreRulesTest {

    /**
     * Signatures are compared, not recomputed. Two toParamsMap calls on unchanged params must give
     * the same sign, ext must leave it unchanged, and a new fee must change it.
     */
    @Test
    public void payAndRoleSignaturesFollowEveryKeyAndValue() {
        // A fixed timestamp is given so that both toParamsMap calls below sign the same input.
        PayParams pay = new PayParams().setToken("t1").setCpId("10001").setGameId("20001")
                .setCpOrder("order-1").setGoodsName("gem").setFee(6f).setTimestamp("1700000000");
        String sign = pay.toParamsMap().get("sign");
        assertEquals(sign, pay.toParamsMap().get("sign"));
        // ext travels beside the signature, every other value is inside it
        assertEquals(sign, pay.setExt("anything").toParamsMap().get("sign"));
        // Only the amount differs from the signed input above, so a new sign shows the fee is part
        // of the signature.
        assertNotEquals(sign, pay.setFee(7f).toParamsMap().get("sign"));
        // the amount keeps its dot where the locale writes a comma
        Locale locale = Locale.getDefault();
        // The German locale writes decimals with a comma, so "6.00" rather than "6,00" shows
        // getFee formats independently of the default locale.
        Locale.setDefault(Locale.GERMANY);
        try {
            assertEquals("6.00", new PayParams().setFee(6f).getFee());
        } finally {
            // Restored in finally so that later tests in the same JVM do not run under the German
            // locale, even if the assertion fails.
            Locale.setDefault(locale);
        }

        // The same rule for role requests: every field set here is expected to feed the sign.
        RoleData role = new RoleData().setCpId("10001").setAppId("20001").setLoginToken("t1")
                .setRoleId("r1").setRoleName("hero").setLevel("3").setServerId(1001L);
        Map<String, String> roleParams = role.toParamsMap();
        // getSign must agree with the sign inside the params map built from the same fields.
        assertEquals(roleParams.get("sign"), role.getSign());
        // Raising the level from 3 to 4 must change the sign, so the level is covered by it.
        assertNotEquals(roleParams.get("sign"), role.setLevel("4").getSign());

        // unset fields stay null in the signed map; a renamed key signs differently
        Map<String, String> a = new HashMap<>();
        // Maps a and b differ only in the key name (role_id against roleid), so equal signs would
        // mean keys are not part of the signed text. The null vip also shows that sign accepts
        // null values.
        a.put("role_id", "r1");
        a.put("vip", null);
        Map<String, String> b = new HashMap<>();
        b.put("roleid", "r1");
        b.put("vip", null);
        assertNotEquals(ParamSigner.sign(a), ParamSigner.sign(b));
    }

    /**
     * Account rules: saving an account with the same platform and user name replaces the old one,
     * and the login record follows the latest save and falls back when that account is removed.
     */
    @Test
    public void recordStoreKeepsAccountsPurchasesAndImagesAcrossInstances() {
        Application app = RuntimeEnvironment.getApplication();
        // assertSame below shows that DataProvider caches one store per Application.
        RecordStore store = DataProvider.getRecordStore(app);
        assertSame(store, DataProvider.getRecordStore(app));
        // Each Robolectric test gets a new Application, so nothing has been saved yet.
        assertNull(store.getLoginRecord());

        store.saveAccount(account("alice", "pw1", Platform.TALVAVIA, 100));
        store.saveAccount(account("bob", "pw2", Platform.TALVAVIA, 200));
        store.saveAccount(account("fb-user", null, Platform.FACEBOOK, 300));
        // same platform and user name: replaced, not added
        store.saveAccount(account("alice", "pw3", Platform.TALVAVIA, 400));

        // A second, separately built store must see the first store's saves, so the data is read
        // from storage rather than held in one instance.
        RecordStore reopened = new RecordStore(app);
        List<LoginRecord> talvavia = reopened.getAccounts(Platform.TALVAVIA);
        // Two accounts remain: alice, whose save at time 400 replaced the one at 100, and bob; the
        // facebook account is filtered out by platform.
        assertEquals(2, talvavia.size());
        // Sorts newest login first, so index 0 is alice at time 400 ahead of bob at 200.
        Collections.sort(talvavia, (o1, o2) -> (int) (o2.getLoginTime() - o1.getLoginTime()));
        assertEquals("alice", talvavia.get(0).getUsername());
        assertEquals("pw3", talvavia.get(0).getPassword());
        assertTrue(talvavia.get(0).isRememberPassword() && talvavia.get(0).isAutoLogin());
        assertEquals(Platform.TALVAVIA.getId(), reopened.getLoginRecord().getPlatformId());
        assertEquals("alice", reopened.getLoginRecord().getUsername());

        // After alice is removed, fb-user (time 300) is both the last saved and the newest
        // remaining account, ahead of bob at 200, so either rule yields it.
        reopened.removeAccount(talvavia.get(0));
        assertEquals(1, reopened.getAccounts(Platform.TALVAVIA).size());
        assertEquals("fb-user", reopened.getLoginRecord().getUsername());
        assertTrue(reopened.getLoginRecord().isValid());

        // purchase params: null values survive, the same params are kept once
        Map<String, String> purchase = new HashMap<>();
        purchase.put("inapp_purchase_data", "{\"orderId\":\"1\"}");
        purchase.put("ext", null);
        // The second save is an equal copy, so getRecords returning one map shows duplicates are
        // kept once and the null ext survives the round trip.
        store.save(purchase);
        store.save(new HashMap<>(purchase));
        assertEquals(Collections.singletonList(purchase), new RecordStore(app).getRecords());

        byte[] image = {1, 2, 3};
        store.saveImage("img-1", image);
        // Images are stored by key and read back by a new store; an unknown key gives null.
        assertArrayEquals(image, new RecordStore(app).loadImage("img-1"));
        assertNull(store.loadImage("img-2"));
    }

    /**
     * Builds an account with remember-password and auto-login on and the given login time, which
     * orders the saves above.
     */
    private static LoginRecord account(String username, String password, Platform platform, long time) {
        return new LoginRecord().setUsername(username).setPassword(password).setRememberPassword(true)
                .setAutoLogin(true).setPlatform(platform).setLoginTime(time);
    }

    /**
     * An InjectActivity subclass with no annotations, used to show such an activity is created
     * without a content view.
     */
    public static class PlainActivity extends InjectActivity {
    }

    @Test
    public void injectActivityBuildsItsLayoutByNameAndFillsFields() {
        // @LayoutRes(name=...) and @ViewInject(name=...): the grid is injected and filled; Google
        // billing's class is in the build, ONE store's is not
        PayWayActivity activity = Robolectric.buildActivity(PayWayActivity.class).setup().get();
        GridView grid = activity.findViewById(activity.getResources()
                .getIdentifier("shunbdy_sdk_payway_gridview", "id", activity.getPackageName()));
        // Four pay ways fill the grid.
        assertEquals(4, grid.getAdapter().getCount());
        assertTrue(PayModelEnum.GOOGLE.isHasClass());
        assertFalse(PayModelEnum.ONESTORE.isHasClass());

        // no @LayoutRes (as PayActivity, Pay3Activity): created without a content view
        assertNotNull(Robolectric.buildActivity(PlainActivity.class).setup().get());
    }

    @Test
    public void payHelperReportsBillingUnavailableWithoutBillingService() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The expected text comes from the string resource, so the assertion follows whatever that
        // resource holds.
        String unavailable = activity.getString(activity.getResources()
                .getIdentifier("shunbdy_sdk_msg_google_pay_support_not", "string", activity.getPackageName()));
        // The activity has no billing service bound under Robolectric, which is the case under
        // test.
        PayHelper helper = new PayHelper(activity, 3);

        // Records each callback as text in call order, so the final assertion checks both which
        // callbacks fire and their order.
        final List<String> events = new ArrayList<>();
        helper.toPay("gem_1", GoogleItemType.ITEM_TYPE_INAPP, "payload", new PurchaseListener() {
            @Override
            public void onPayStart() {
                events.add("start");
            }

            @Override
            public void onPayFailure(int code, String message) {
                events.add(code + ":" + message);
            }

            @Override
            public void onPayCancel() {
                events.add("cancel");
            }

            @Override
            public void onPaySuccess(Map<String, String> data) {
                events.add("success");
            }
        });
        helper.uploadPurchases(GoogleItemType.ITEM_TYPE_INAPP, new PurchaseQueryCallback() {
            @Override
            public void onResult(String message, List<Map<String, String>> purchases) {
                events.add("query:" + message + ":" + purchases.size());
            }
        });
        // The callbacks arrive through the main looper; idling runs them before the check.
        shadowOf(Looper.getMainLooper()).idle();

        // Exactly two events: the purchase fails with code -1 and the unavailable message, with no
        // start, cancel or success, and the query reports the same message with an empty list.
        assertEquals(java.util.Arrays.asList("-1:" + unavailable, "query:" + unavailable + ":0"), events);
    }

    @Test
    public void signatureVerifierAcceptsOnlyTheSignedPurchase() throws Exception {
        // A key pair is generated for each run, so no key is kept in the test.
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        KeyPair keys = generator.generateKeyPair();
        // The public key is the Base64 of its standard encoded form; NO_WRAP keeps it on one line.
        String publicKey = Base64.encodeToString(keys.getPublic().getEncoded(), Base64.NO_WRAP);
        String data = "{\"productId\":\"gem_1\",\"purchaseToken\":\"tok\"}";
        // The data is signed as SHA1withRSA over its UTF-8 bytes, which verifyPurchase must
        // accept.
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(keys.getPrivate());
        signer.update(data.getBytes("UTF-8"));
        String signature = Base64.encodeToString(signer.sign(), Base64.NO_WRAP);

        assertTrue(SignatureVerifier.verifyPurchase(publicKey, data, signature));
        // Rejected cases: changed data, an undecodable signature, an unusable key and an empty
        // signature each give false, none throws.
        assertFalse(SignatureVerifier.verifyPurchase(publicKey, data.replace("gem_1", "gem_9"), signature));
        assertFalse(SignatureVerifier.verifyPurchase(publicKey, data, "not-a-signature"));
        assertFalse(SignatureVerifier.verifyPurchase("bad key", data, signature));
        assertFalse(SignatureVerifier.verifyPurchase(publicKey, data, ""));
    }
}

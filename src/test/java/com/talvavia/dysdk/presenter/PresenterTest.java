/*
 * Runs the login, register, find-password, pay and share presenters against the StandInServer,
 * with one Views object as every view and listener they report to. Each callback stores its answer
 * in a map under a fixed name. Views.await idles the main looper until that name appears and then
 * removes it, so the same name can be awaited again for the next call. Tests build state step by
 * step: they register or visitor-login an account, log in so that ShunbDySdkImpl holds a token,
 * and then use it for orders and gifts.
 */
package com.talvavia.dysdk.presenter;

import android.app.Activity;
import android.app.Application;
import android.graphics.BitmapFactory;

import com.talvavia.dysdk.ShunbDySdkImpl;
import com.talvavia.dysdk.business.api.result.LoginEvent;
import com.talvavia.dysdk.business.api.result.RegisterResult;
import com.talvavia.dysdk.business.data.model.GiftPackageItem;
import com.talvavia.dysdk.business.data.model.ImageResponse;
import com.talvavia.dysdk.business.data.model.ShareInfo;
import com.talvavia.dysdk.business.data.model.ShareResponse;
import com.talvavia.dysdk.business.http.response.ProcessInfo;
import com.talvavia.dysdk.business.net.response.CredentialsResponse;
import com.talvavia.dysdk.business.net.response.PayOrderResponse;
import com.talvavia.dysdk.business.net.response.RegisterResponse;
import com.talvavia.dysdk.data.DataProvider;
import com.talvavia.dysdk.data.database.Platform;
import com.talvavia.dysdk.data.model.LoginRecord;
import com.talvavia.dysdk.entity.LoginResult;
import com.talvavia.dysdk.entity.PayParams;
import com.talvavia.dysdk.ui.contract.RegisterView;
import com.talvavia.dysdk.ui.listener.ImageLoadListener;
import com.talvavia.dysdk.ui.listener.LoginEventListener;
import com.talvavia.dysdk.ui.listener.LoginResultListener;
import com.talvavia.dysdk.ui.listener.ShareListener;
import com.talvavia.dysdk.ui.view.FindPswView;
import com.talvavia.dysdk.ui.view.PayResultView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import standin.StandInServer;

import static com.talvavia.dysdk.business.BusinessTest.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The presenters' rules against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class PresenterTest {
    private Application app;
    private StandInServer server;
    /**
     * Shared recorder for every presenter in a test; JUnit makes a new test instance, and so a new
     * recorder, for each test method.
     */
    private final Views views = new Views();

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void accountLoginAnswers1008And1009AndStoresASuccess() throws Exception {
        // nanoTime keeps the username unique so registration cannot collide with earlier runs.
        String username = "player" + System.nanoTime();
        // Only Views is passed as the view; the two other arguments are null.
        new UserPresenterImpl(app, null, null, views).register(username, "secret1", "");
        assertTrue(views.<RegisterResponse>await("registered").isSuccess());

        LoginPresenterImpl presenter = new LoginPresenterImpl(app, views, null, views);
        // An unknown username is expected to fail with 1008 and still carry the TALVAVIA platform.
        presenter.loginWithAccount("nobody" + System.nanoTime(), "secret1", true, true);
        LoginResult unknown = views.await("login");
        assertFalse(unknown.isSeccuss());
        assertEquals("1008", unknown.getCode());
        assertEquals(Platform.TALVAVIA, unknown.getPlatform());

        // The right user with a wrong password is expected to fail with 1009.
        presenter.loginWithAccount(username, "wrong!", true, true);
        assertEquals("1009", views.<LoginResult>await("login").getCode());

        // Remember password on, auto login off; the stored LoginRecord is checked below against
        // these two flags.
        presenter.loginWithAccount(username, "secret1", true, false);
        LoginResult ok = views.await("login");
        assertTrue(ok.isSeccuss());
        assertEquals(Platform.TALVAVIA, views.<LoginEvent>await("event").getPlatform());
        // A successful login is also kept in the SDK singleton, with the same token and a
        // non-empty uid.
        LoginResult stored = ShunbDySdkImpl.getInstance().getLoginResult();
        assertTrue(stored.isSeccuss());
        assertEquals(ok.getToken(), stored.getToken());
        assertFalse(stored.getUid().isEmpty());
        // The record keeps the username and the password exactly as entered.
        LoginRecord record = DataProvider.getRecordStore(app).getLoginRecord();
        assertEquals(username, record.getUsername());
        assertEquals("secret1", record.getPassword());
        assertTrue(record.isRememberPassword());
        assertFalse(record.isAutoLogin());
    }

    @Test
    public void findPasswordSendsVerifiesAndResets() throws Exception {
        LoginPresenterImpl presenter = new LoginPresenterImpl(app, views, views, views);
        // The visitor login yields a generated account whose username drives the reset.
        presenter.visitorLogin();
        RegisterResult account = views.await("visitor");
        String user = account.getUsername();

        presenter.requestVerifyCode(user, "me@example.com");
        assertTrue(views.<PayOrderResponse>await("step1").isSuccess());
        String code = null;
        // The server logs each code on a line that ends with it; the last matching line wins, so
        // after several requests the newest code is used.
        for (String line : server.getLog()) {
            if (line.startsWith("verification code for " + user + " ")) {
                code = line.substring(line.lastIndexOf(' ') + 1);
            }
        }
        assertNotNull(code);

        // Chooses a code that cannot match: 000000, or 111111 when the real code is 000000.
        presenter.verifyCode(user, "000000".equals(code) ? "111111" : "000000", "me@example.com");
        PayOrderResponse wrong = views.await("step2");
        assertFalse(wrong.isSuccess());
        assertFalse(wrong.getMessage().isEmpty());
        presenter.verifyCode(user, code, "me@example.com");
        assertTrue(views.<PayOrderResponse>await("step2").isSuccess());
        presenter.resetPassword(user, code, "newpass1", "me@example.com");
        assertTrue(views.<PayOrderResponse>await("step3").isSuccess());

        // After the reset the visitor's old password is refused with 1009, and newpass1 logs in.
        presenter.loginWithAccount(user, account.getPassword(), false, false);
        assertEquals("1009", views.<LoginResult>await("login").getCode());
        presenter.loginWithAccount(user, "newpass1", false, false);
        assertTrue(views.<LoginResult>await("login").isSeccuss());
    }

    @Test
    public void payOrderNeedsALoginAndCarriesForceAppPay() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // An expired token in both the SDK and the PayParams is expected to make the order request
        // fail.
        ShunbDySdkImpl.getInstance().setLoginResult(new LoginResult().setToken("expired"));
        new PayPresenterImpl(activity, views).requestPayOrder("1", new PayParams().setToken("expired"));
        assertFalse(views.<PayOrderResponse>await("order").isSuccess());

        logIn();
        LoginResult player = ShunbDySdkImpl.getInstance().getLoginResult();
        new PayPresenterImpl(activity, views).requestPayOrder(player.getUid(), new PayParams().setToken(player.getToken()));
        PayOrderResponse order = views.await("order");
        assertTrue(order.isSuccess());
        // The order data is JSON with forceapppay, expected as 0, and a non-empty order_id.
        JSONObject data = new JSONObject(order.getData());
        assertEquals("0", data.optString("forceapppay"));
        assertFalse(data.optString("order_id").isEmpty());
    }

    @Test
    public void shareGiftsListClaimImageAndReport() throws Exception {
        logIn();
        ShareController share = new ShareController(app, views);
        share.loadGiftPackages();
        List<GiftPackageItem> items = views.<ShareResponse>await("gifts").getGiftPackageItems();
        List<Integer> types = new ArrayList<>();
        for (GiftPackageItem item : items) {
            types.add(item.getCompanyType());
            assertEquals(0, item.getStatus());
        }
        // Gifts arrive with company types 1, 2 and 4 in that order, all unclaimed with status 0,
        // so index 0 is the type-1 gift and index 1 the type-2 gift.
        assertEquals("[1, 2, 4]", types.toString());

        share.requestGiftPackage(items.get(0).getPackageId(), "");
        PayOrderResponse claimed = views.await("claimed");
        assertTrue(claimed.isSuccess());
        assertFalse(new JSONObject(claimed.getData()).optString("code").isEmpty());

        new ImageRequesterImpl(app, views).requestImage(items.get(1).getImageId());
        ImageResponse image = views.await("image");
        assertTrue(image.isSuccess());
        // The bytes must decode into a bitmap, not merely be non-empty.
        assertNotNull(BitmapFactory.decodeByteArray(image.getImageBytes(), 0, image.getImageBytes().length));

        // Reporting gift 1 as shared with post id post-1 should move its status to 1 on the next
        // load.
        share.reportShare(items.get(1).getGiftId(), "post-1");
        assertTrue(views.<ShareInfo>await("shared").isSuccess());
        share.loadGiftPackages();
        assertEquals(1, views.<ShareResponse>await("gifts").getGiftPackageItems().get(1).getStatus());
    }

    /**
     * Visitor-registers, then logs in with the new credentials, so ShunbDySdkImpl holds a
     * logged-in result for the calls that follow.
     */
    private void logIn() throws Exception {
        LoginPresenterImpl presenter = new LoginPresenterImpl(app, views, null, views);
        presenter.visitorLogin();
        RegisterResult account = views.await("visitor");
        presenter.loginWithAccount(account.getUsername(), account.getPassword(), false, false);
        assertTrue(views.<LoginResult>await("login").isSeccuss());
    }

    /** Records each answer under a name; answers arrive on the main looper. */
    static class Views implements LoginResultListener, LoginEventListener, FindPswView, RegisterView, PayResultView,
            ShareListener, ImageLoadListener {
        /**
         * Keyed by fixed names such as login, visitor and order; a second answer under the same
         * name before await replaces the first.
         */
        private final Map<String, Object> got = new HashMap<>();

        @SuppressWarnings("unchecked")
        <T> T await(String name) throws InterruptedException {
            idleUntil(() -> got.containsKey(name));
            return (T) got.remove(name);
        }

        @Override public void handleLoginResult(LoginResult result) { got.put("login", result); }
        @Override public void onLoginEvent(LoginEvent event) { got.put("event", event); }
        /**
         * Two onRegisterResult overloads: a RegisterResult is stored under visitor, a
         * CredentialsResponse under credentials.
         */
        @Override public void onRegisterResult(RegisterResult result) { got.put("visitor", result); }
        @Override public void onStep1Result(PayOrderResponse response) { got.put("step1", response); }
        @Override public void onStep2Result(PayOrderResponse response) { got.put("step2", response); }
        @Override public void onStep3Result(PayOrderResponse response) { got.put("step3", response); }
        @Override public void onRegisterResult(CredentialsResponse result) { got.put("credentials", result); }
        @Override public void onRegisterSuccess(RegisterResponse response) { got.put("registered", response); }
        /**
         * Process and progress updates are ignored.
         */
        @Override public void onProcessInfo(ProcessInfo info) { }
        @Override public void onPayOrderResponse(PayOrderResponse response) { got.put("order", response); }
        @Override public void showProgress(String status) { }
        @Override public void onShareInfo(ShareInfo info) { got.put("shared", info); }
        @Override public void onShareResponse(ShareResponse response) { got.put("gifts", response); }
        @Override public void onGiftPackageLoaded(PayOrderResponse response) { got.put("claimed", response); }
        @Override public void onImageLoaded(ImageResponse response) { got.put("image", response); }
    }
}

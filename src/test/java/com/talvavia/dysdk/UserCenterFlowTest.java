package com.talvavia.dysdk;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.talvavia.dysdk.entity.LoginResult;
import com.talvavia.dysdk.entity.LogoutResult;
import com.talvavia.dysdk.ui.activity.LoginActivity;
import com.talvavia.dysdk.ui.activity.ShareActivity;
import com.talvavia.dysdk.zxing.android.CaptureActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;

import java.util.concurrent.atomic.AtomicReference;

import standin.StandInServer;

import static com.talvavia.dysdk.business.BusinessTest.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The user center's URL commands and the share-gift screen.
 */
@RunWith(RobolectricTestRunner.class)
public class UserCenterFlowTest extends SdkTestSupport {
    /**
     * Logged-in result from setUp; its token must appear in the user center URL and in the gift
     * link.
     */
    private LoginResult account;

    /**
     * Runs before each test: starts the SDK with the SdkTestSupport helpers and keeps the login
     * result, so both tests begin from a logged-in session.
     */
    @Before
    public void setUp() throws Exception {
        startSdk();
        account = initAndLogin();
    }

    @Test
    public void userCenterUrlCommands() {
        Activity center = openUserCenter();
        WebView web = view(center, "shunbdy_sdk_user_webview_center");
        // The loaded page URL ends with the account token, so the page is opened for this user.
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("token=" + account.getToken()));
        WebViewClient client = shadowOf(web).getWebViewClient();
        // a page whose certificate fails is not loaded
        StringBuilder sslAnswer = new StringBuilder();
        // The handler records which of proceed or cancel the client calls; only the exact text
        // "cancel" passes, so a call to proceed, or to both, fails the check below.
        client.onReceivedSslError(web, new SslErrorHandler() {
            @Override
            public void proceed() {
                sslAnswer.append("proceed");
            }

            @Override
            public void cancel() {
                sslAnswer.append("cancel");
            }
        }, new SslError(SslError.SSL_UNTRUSTED, (SslCertificate) null, "https://127.0.0.1:18765/"));
        assertEquals("cancel", sslAnswer.toString());

        // openbrowser returns true, so the WebView does not load the URL itself, and the link
        // parameter becomes the data of the started intent.
        assertTrue(client.shouldOverrideUrlLoading(web, "qqy://gdk/openbrowser?link=http://127.0.0.1:18765/news"));
        assertEquals("http://127.0.0.1:18765/news", shadowOf(center).getNextStartedActivity().getDataString());
        // The return value is not checked here; the started intent's data must carry gift_id=g1
        // followed directly by the account token.
        client.shouldOverrideUrlLoading(web, "qqy://gdk/fwindow/gift?type=comment&gift_id=g1");
        assertTrue(shadowOf(center).getNextStartedActivity().getDataString().contains("gift_id=g1&token=" + account.getToken()));
        // Registers camera 0 with ShadowCamera before the qrcode command, which is then expected
        // to start CaptureActivity.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        client.shouldOverrideUrlLoading(web, "qqy://gdk/qrcode");
        assertEquals(CaptureActivity.class.getName(), shadowOf(center).getNextStartedActivity().getComponent().getClassName());
        client.shouldOverrideUrlLoading(web, "qqy://gdk/fwindow/fbshare/");
        assertEquals(ShareActivity.class.getName(), shadowOf(center).getNextStartedActivity().getComponent().getClassName());
        // After the fbshare command the user center is finishing, so a fresh screen is opened for
        // each later command.
        assertTrue(center.isFinishing());

        center = openUserCenter();
        web = view(center, "shunbdy_sdk_user_webview_center");
        // close returns true and finishes the screen; no started intent is checked.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "qqy://gdk/fwindow/close/"));
        assertTrue(center.isFinishing());

        AtomicReference<LogoutResult> logout = new AtomicReference<>();
        // The listener is set before the screen opens so that logout::set captures the result.
        ShunbDySdk.getInstance().setLogoutListener(logout::set);
        center = openUserCenter();
        web = view(center, "shunbdy_sdk_user_webview_center");
        // loginout reports a successful LogoutResult, clears the SDK login state and starts
        // LoginActivity for a new login.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "qqy://gdk/fwindow/loginout/");
        assertTrue(logout.get().isSeccuss());
        assertFalse(ShunbDySdk.getInstance().isLogin());
        Intent relogin = shadowOf(center).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), relogin.getComponent().getClassName());
    }

    @Test
    public void shareGiftsTabsClaimAndShare() throws Exception {
        // Keeps the server handle so its request log can be read.
        StandInServer server = StandInServer.start();
        ShunbDySdk.getInstance().showShareDialog(game);
        // next(game) returns the activity the share dialog started from the game activity.
        Activity share = next(game);
        // The comment gift (type 1) is claimed as soon as the list arrives.
        idleUntil(() -> server.getLog().stream().anyMatch(line -> line.startsWith("POST /sdk/gift/request ") && line.contains("package_id=p1")));
        // The comment button starts an intent whose data names gift g1.
        click(share, "shunbdy_sdk_share_1_btn_comment");
        assertTrue(shadowOf(share).getNextStartedActivity().getDataString().contains("gift_id=g1"));

        // Facebook tab: once its image is in, sharing reports the share for gift g2.
        click(share, "shunbdy_sdk_share_tview_tab2");
        idleUntil(() -> server.getLog().stream().anyMatch(line -> line.contains("/sdk/gift/image") && line.contains("img-g2")));
        // The click repeats on every poll round until a POST to /sdk/share/report with gift_id=g2
        // is logged, so a click made before the tab is ready does not fail the test.
        idleUntil(() -> {
            click(share, "shunbdy_sdk_share_2_btn_share");
            return server.getLog().stream().anyMatch(line -> line.startsWith("POST /sdk/share/report ") && line.contains("gift_id=g2"));
        });

        // LINE tab: the share text goes to LINE.
        click(share, "shunbdy_sdk_share_tview_tab3");
        idleUntil(() -> {
            click(share, "shunbdy_sdk_share_3_btn_share");
            Intent line = shadowOf(share).getNextStartedActivity();
            return line != null && line.getDataString().startsWith("line://msg/text/");
        });
    }

    /**
     * Opens the user center from the game activity and returns the activity it started; each call
     * gives a new screen, which is needed because several commands finish the previous one.
     */
    private Activity openUserCenter() {
        ShunbDySdkImpl.getInstance().showUserCenter(game);
        return next(game);
    }
}

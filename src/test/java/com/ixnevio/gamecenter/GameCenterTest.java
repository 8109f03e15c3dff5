/*
 * Tests GameCenterActivity's game-facing calls with Robolectric against StandInServer. Before each
 * test, setUp starts the server, swaps in a new SDK singleton, builds the activity and requires
 * SDK init to succeed within 5 s. The tests then click test buttons or call game methods, and
 * check the messages UnityPlayer recorded, the server's log, started activities and files in the
 * app's files dir. Replies arrive asynchronously, so each check goes through waitFor() or await(),
 * which idle the main looper while polling. login() is shared by the tests that need a logged-in
 * user and returns the platform user id.
 */
package com.ixnevio.gamecenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.talvavia.dysdk.ShunbDySdk;
import com.talvavia.dysdk.ShunbDySdkImpl;
import com.talvavia.dysdk.entity.LoginResult;
import com.talvavia.dysdk.ui.activity.LoginActivity;
import com.talvavia.dysdk.ui.activity.PayActivity;
import com.talvavia.dysdk.ui.activity.PayWayActivity;
import com.talvavia.dysdk.ui.dialog.TipsDialog;
import com.unity3d.player.UnityPlayer;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import standin.StandInServer;

/** The game center's jobs through GameCenterActivity, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class GameCenterTest {
    private StandInServer server;
    private GameCenterActivity game;

    @Before
    public void setUp() throws Exception {
        // Started before the activity is built, since the setUp expects that activity's SDK init
        // to succeed.
        server = StandInServer.start();
        // A fresh SDK singleton for each test.
        Constructor<ShunbDySdkImpl> c = ShunbDySdkImpl.class.getDeclaredConstructor();
        c.setAccessible(true);
        // Sets the static instance field of the nested SingletonHolder to a new object made by the
        // private constructor, so login results and role data from earlier tests are gone; this
        // must come before buildActivity so the activity initialises the new instance.
        Field f = Class.forName(ShunbDySdkImpl.class.getName() + "$SingletonHolder").getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, c.newInstance());
        // Empties the recorded messages, so args() and the size checks count only this test's
        // replies.
        UnityPlayer.clearMessages();
        game = Robolectric.buildActivity(GameCenterActivity.class).setup().get();
        assertTrue(waitFor(() -> ShunbDySdk.getInstance().getInitResult().isSeccuss()));
        // Drops intents started during init, so a test's getNextStartedActivity returns the
        // activity that test opened.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
    }

    private boolean waitFor(Callable<Boolean> condition) throws Exception {
        // Checks the condition after each idle, sleeping 20 ms so background threads can post
        // their replies, and returns false after 5 s so the caller's assertTrue fails.
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }

    /**
     * Collects the argument (m[2]) of every recorded message whose name (m[1]) matches, in arrival
     * order; tests use its size to wait for a second or fourth reply.
     */
    private List<String> args(String message) {
        List<String> args = new ArrayList<>();
        for (String[] m : UnityPlayer.getMessages()) {
            if (m[1].equals(message)) {
                args.add(m[2]);
            }
        }
        return args;
    }

    /** Waits for the message and returns its latest argument. */
    private String await(String message) throws Exception {
        // On timeout the failure lists every message name received, showing what came instead.
        assertTrue("no " + message + " in " + names(), waitFor(() -> !args(message).isEmpty()));
        List<String> args = args(message);
        // The last argument, so a later call returns the newest reply of that name.
        return args.get(args.size() - 1);
    }

    private List<String> names() {
        List<String> names = new ArrayList<>();
        for (String[] m : UnityPlayer.getMessages()) {
            names.add(m[1]);
        }
        return names;
    }

    /** The game's "login" opens the SDK's login screen; a one-key visitor registration there logs in. */
    private String login() throws Exception {
        // Robolectric only records started activities, so the LoginActivity is built by hand from
        // the recorded intent.
        click(game, "login");
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        Activity screen = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        click(screen, "shunbdy_sdk_user_login_tview_visitor");
        // The visitor registration shows a TipsDialog, and its OK button completes the login.
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() instanceof TipsDialog));
        ShadowDialog.getLatestDialog().findViewById(ResourceUtils.getId(screen, "shunbdy_sdk_tips_btn_ok")).performClick();
        await("login_success");
        assertTrue(screen.isFinishing());
        // The platform user id comes back in its own message, after asking for it.
        game.getPlatformUserId();
        return await("get_platform_userid_success");
    }

    /** Hands a result to the game as the SDK does; the login screen hands on only successful logins. */
    private void handOver(LoginResult result) {
        // Skips the login screen and passes the result straight to the SDK's handler with the game
        // activity.
        ShunbDySdkImpl.getInstance().setLoginResult(result);
        ShunbDySdkImpl.getInstance().handleLoginResult(game, false);
    }

    private static void click(Activity activity, String button) {
        activity.findViewById(ResourceUtils.getId(activity, button)).performClick();
    }

    /**
     * A substring match against every line the server has logged so far.
     */
    private boolean serverLogged(String text) {
        for (String line : server.getLog()) {
            if (line.contains(text)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void startShowsTestScreenInitsSdkAndReportsFirstStep() throws Exception {
        assertNotNull(game.findViewById(ResourceUtils.getId(game, "maintainNotice")));
        assertEquals(game, UnityPlayer.currentActivity);
        // Expects the server to log game step -1 once the activity has started.
        assertTrue(waitFor(() -> serverLogged("game step -1")));
        // the SDK's init answer puts the float view on the window, hidden until a login
        assertTrue(waitFor(() -> game.floatView.isAttachedToWindow()));
        assertEquals(View.GONE, game.floatView.getVisibility());
        // A remove broadcast with floatViewShow false is expected to detach the float view from
        // the window.
        game.sendBroadcast(new Intent("com.talvavia.dysdk.ACTION_VIEW_FLOAT_REMOVE").putExtra("floatViewShow", false));
        assertTrue(waitFor(() -> !game.floatView.isAttachedToWindow()));
    }

    @Test
    public void loginOpensSdkScreenThenLogsInToGameAndShowsFloatView() throws Exception {
        // The server's user ids are expected to start with "u", and a successful login shows the
        // float view.
        assertTrue(login().startsWith("u"));
        assertEquals(View.VISIBLE, game.floatView.getVisibility());
    }

    @Test
    public void failedSdkLoginOrBlankGameAnswerReportsLoginFailed() throws Exception {
        handOver(new LoginResult().setFail().setErrorMsg("密码错误"));
        // A failed SDK login is expected to reach the game as login_failed with an empty argument.
        assertEquals("", await("login_failed"));

        // the game server answers a blank token with a blank userid and serverlisturl
        handOver(new LoginResult().setStatus(LoginResult.Status.SECCUSS).setToken(" "));
        // Two, because the first failure's message is still in the list; no login_success may
        // appear.
        assertTrue(waitFor(() -> args("login_failed").size() == 2));
        assertTrue(args("login_success").isEmpty());
    }

    @Test
    public void serverListAndLoginServerNeedTheGameLogin() throws Exception {
        // Before any login, both the server list and the server login report failure.
        game.getServerList();
        await("get_server_list_failed");
        game.loginServer("20001");
        await("login_failed");

        login();
        game.getServerList();
        JSONArray list = new JSONArray(await("get_server_list_success"));
        // The first listed server is expected to be 20001, the one used throughout these tests.
        assertEquals("20001", list.getJSONObject(0).getString("sid"));
        click(game, "quickLogin");
        // quickLogin must yield a non-empty user_session and make the server log the device.
        assertFalse(await("user_session").isEmpty());
        assertTrue(waitFor(() -> serverLogged("game device: ")));
    }

    @Test
    public void goodsListsThenBuyGivesOrderAndStartsSdkPay() throws Exception {
        click(game, "payment");
        // Before any goods list is loaded, payment shows an alert about the goods list and sends
        // no order.
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("商品列表"));
        assertTrue(args("get_change_order").isEmpty());

        String userId = login();
        game.loginServer("20001");
        await("user_session");
        game.gameRoleInfo("1001", "勇者", "10", "20001", "一服", "");
        await("data_success");
        game.getGoodsList();
        assertTrue(await("pay_goods_list").contains("com.game.ldlh.300"));
        game.getGoodsList_pro();
        assertTrue(await("pay_goods_list_pro").contains("com.game.ldlh.pro.month"));

        // Payment waits until the role data has reached the SDK.
        assertTrue(waitFor(() -> ShunbDySdkImpl.getInstance().getRoleData() != null));
        click(game, "payment");
        // The order argument starts with server id, product id and user id separated by "|"; for
        // buy_pro the role name follows, as checked below.
        assertTrue(await("get_change_order").startsWith("20001|com.game.ldlh.300|" + userId + "|"));
        // the SDK's order goes through with the real login token and opens the pay screen with its pay-way grid
        assertTrue(waitFor(() -> shadowOf(game).peekNextStartedActivity() != null));
        Activity pay = Robolectric.buildActivity(PayActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
        assertEquals(PayWayActivity.class.getName(), shadowOf(pay).getNextStartedActivity().getComponent().getClassName());

        game.buy_pro("com.game.ldlh.pro.month", "勇者");
        assertTrue(waitFor(() -> args("get_change_order").size() == 2));
        assertTrue(await("get_change_order").startsWith("20001|com.game.ldlh.pro.month|" + userId + "|勇者|"));
        assertTrue(waitFor(() -> shadowOf(game).peekNextStartedActivity() != null));
        assertEquals(PayActivity.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());

        // two buys from the game's thread before the UI thread runs either: each buys its own product
        ReflectionHelpers.setField(game, "debugMode", false); // a release build posts them to the UI thread
        // Both buys come from one non-UI thread, back to back, before the main looper runs; orders
        // 2 and 3 (0-based, after the two above) must each carry their own product.
        Thread gameThread = new Thread(() -> {
            game.buy("com.game.ldlh.60");
            game.buy("com.game.ldlh.680");
        });
        gameThread.start();
        gameThread.join();
        assertTrue(waitFor(() -> args("get_change_order").size() == 4));
        assertTrue(args("get_change_order").get(2).contains("|com.game.ldlh.60|"));
        assertTrue(args("get_change_order").get(3).contains("|com.game.ldlh.680|"));
    }

    @Test
    public void roleInfoIsSavedAndVipGoesWithTheNextUpload() throws Exception {
        login();
        game.loginServer("20001");
        await("user_session");
        // The VIP level set here is expected on the role data after gameRoleInfo's upload, checked
        // as "3" below.
        game.payGameRoleInfo("100", "3", "");
        game.gameRoleInfo("1001", "勇者", "10", "20001", "一服", "");
        await("data_success");
        game.updateInfo();
        String info = await("user_info");
        assertTrue(info.contains("勇者") && info.contains("\"lastsid\":\"20001\""));
        assertTrue(waitFor(() -> ShunbDySdkImpl.getInstance().getRoleData() != null));
        assertEquals("3", ShunbDySdkImpl.getInstance().getRoleData().getVip());
    }

    @Test
    public void dynamicUpdateDownloadsOnlyWhatIsMissing() throws Exception {
        // Downloading before any getDynamicUpdate fails, and an unknown folder fails too, giving
        // two failures in total.
        game.downDynamicUpdate();
        await("get_dynamic_update_failed");
        game.getDynamicUpdate("NoSuchFolder");
        assertTrue(waitFor(() -> args("get_dynamic_update_failed").size() == 2));

        click(game, "dynamicupdate");
        long total = Long.parseLong(await("get_dynamic_update_total_size"));
        // More than 20000 bytes in total, while ui.bundle alone is 20000, so the folder holds
        // other files as well.
        assertTrue(total > 20000);
        click(game, "updatedown");
        await("get_dynamic_update_success");
        assertEquals("100", await("get_dynamic_update_per"));
        assertEquals(20000, new File(game.getFilesDir(), "GameRes/ui.bundle").length());

        // With only ui.bundle removed, the new total must equal its 20000 bytes: only missing
        // files are counted.
        new File(game.getFilesDir(), "GameRes/ui.bundle").delete();
        game.getDynamicUpdate("GameRes");
        assertTrue(waitFor(() -> args("get_dynamic_update_total_size").size() == 2));
        assertEquals("20000", await("get_dynamic_update_total_size"));
    }

    @Test
    public void failedDownloadIsReported() throws Exception {
        // a directory where the file must go makes the download fail
        assertTrue(new File(game.getFilesDir(), "GameRes/ui.bundle").mkdirs());
        game.getDynamicUpdate("GameRes");
        await("get_dynamic_update_total_size");
        game.downDynamicUpdate();
        // The failure argument names the file that could not be written.
        assertEquals("ui.bundle", await("get_dynamic_update_failed"));
        assertTrue(args("get_dynamic_update_success").isEmpty());
    }

    @Test
    public void noticePlatformStepsLoginStatusAndShare() throws Exception {
        game.getMaintainNotice();
        assertTrue(await("get_maintainnotice").contains("维护"));
        game.getPlatform();
        // The platform is expected to be reported as "5".
        assertEquals("5", await("get_platform_success"));
        game.gameStepInfo("3", "创建角色");
        game.gameStepInfo("4");
        // A step without text is logged with a trailing space after its number.
        assertTrue(waitFor(() -> serverLogged("game step 3 创建角色") && serverLogged("game step 4 ")));
        game.isLogin();
        // No login happened in this test, so the status is "false".
        assertEquals("false", await("auth_status"));
        game.sharePlatform(1, "分享", "一起来玩");
        await("share_success");
        // Sharing must leave one of the two images written and non-empty.
        assertTrue(new File(game.getFilesDir(), "momo1.jpg").length() > 0
                || new File(game.getFilesDir(), "momo2.jpg").length() > 0);
    }

    @Test
    public void exitShowsSdkExitPanelThenFinishes() throws Exception {
        login();
        click(game, "entergame");
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // After login, entergame opens the login screen with exitLogin set; exit() then finishes
        // the game activity.
        assertTrue(next.getBooleanExtra("exitLogin", false));
        game.exit();
        assertTrue(game.isFinishing());
    }
}

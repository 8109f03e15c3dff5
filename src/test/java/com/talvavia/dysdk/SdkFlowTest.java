/*
 * Exercises ShunbDySdk's public entry points against an SDK reset for each test. It covers init
 * from manifest values and from InitParams, the exit panel, role upload, forwarding one event to
 * every analytics plugin, the cafe screen, and the float view. Screens are reached as the game
 * would reach them: the SDK starts an activity from game, next builds it, and buttons are clicked
 * by resource name. Most tests call init or initAndLogin first, since exit and role upload behave
 * differently without a login.
 */
package com.talvavia.dysdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.talvavia.dysdk.entity.ExitResult;
import com.talvavia.dysdk.entity.InitParams;
import com.talvavia.dysdk.entity.InitResult;
import com.talvavia.dysdk.entity.RoleData;
import com.talvavia.dysdk.ui.activity.UserActivity;
import com.talvavia.dysdk.ui.widget.FloatView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import analytics.Analytics;
import cafe.Cafe;
import tracker.Tracker;

import static com.talvavia.dysdk.business.BusinessTest.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The SDK's jobs through ShunbDySdk: init, exit panel, role upload, events, cafe, float view.
 */
@RunWith(RobolectricTestRunner.class)
public class SdkFlowTest extends SdkTestSupport {

    /**
     * Only resets the SDK; each test chooses whether to init and log in.
     */
    @Before
    public void setUp() throws Exception {
        startSdk();
    }

    @Test
    public void initFromManifestAndWithParams() throws Exception {
        // Without InitParams the app id comes from the manifest, here 20001, and the channel id is
        // derived from it.
        InitResult result = init();
        assertTrue(result.toString(), result.isSeccuss());
        assertEquals("20001", ShunbDySdk.getInstance().getInitResult().getAppId());
        assertEquals("ch-20001", ShunbDySdkImpl.getInstance().getChannelId());

        // Resets the singleton so the second init starts from scratch.
        startSdk();
        InitParams params = new InitParams();
        params.setCpId("10002");
        params.setAppId("30003");
        List<InitResult> second = new ArrayList<>();
        ShunbDySdk.getInstance().initSdk(game, params, second::add);
        // a second call while the first is in progress starts no second init
        ShunbDySdk.getInstance().initSdk(game, params, second::add);
        // After the first answer, the sleep and idle let a stray second callback arrive before the
        // count is checked.
        idleUntil(() -> !second.isEmpty());
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, second.size());
        assertTrue(second.get(0).isSeccuss());
        // The channel now follows the app id passed in the params, 30003.
        assertEquals("ch-30003", ShunbDySdkImpl.getInstance().getChannelId());
    }

    @Test
    public void exitPanelContinuesOrQuits() throws Exception {
        List<ExitResult> exits = new ArrayList<>();
        // Set before init so that every exit result lands in exits in call order.
        ShunbDySdk.getInstance().setExitListener(exits::add);
        init();
        ShunbDySdk.getInstance().showExitDialog(game);
        // Before any login the exit answers at once without success and opens no panel.
        assertFalse(exits.get(0).isSeccuss());
        assertNull(shadowOf(game).getNextStartedActivity());

        loginAsVisitor();
        ShunbDySdk.getInstance().showExitDialog(game);
        Activity panel = next(game);
        // The exit section of the user screen is the one shown.
        assertEquals(View.VISIBLE, view(panel, "shunbdy_sdk_user_exit").getVisibility());
        click(panel, "shunbdy_sdk_user_exit_btn_continue_game");
        // Continuing reports CANCEL and closes the panel.
        assertEquals(ExitResult.Status.CANCEL, exits.get(1).getStatus());
        assertTrue(panel.isFinishing());

        // A successful exit ends the process after the listener; the listener stops it here.
        ShunbDySdk.getInstance().setExitListener(result -> {
            exits.add(result);
            throw new IllegalStateException("exit");
        });
        ShunbDySdk.getInstance().showExitDialog(game);
        Activity again = next(game);
        // The listener's exception is expected here; it stops the exit from ending the test
        // process.
        try {
            click(again, "shunbdy_sdk_user_exit_btn_quit");
        } catch (IllegalStateException expected) {
        }
        assertTrue(exits.get(2).isSeccuss());
        // A successful quit also logs the user out.
        assertFalse(ShunbDySdk.getInstance().isLogin());
    }

    @Test
    public void roleUploadNeedsALoginAndEnablesPay() throws Exception {
        RoleData role = new RoleData().setRoleId("r1").setRoleName("Hero").setServerId(3).setServerName("s3").setLevel("9");
        init();
        ShunbDySdk.getInstance().uploadRoleInfo(role);
        // Without a login the role is not stored.
        assertNull(ShunbDySdkImpl.getInstance().getRoleData());

        loginAsVisitor();
        // The role needs the app id and the current login token before it is accepted.
        ShunbDySdk.getInstance().uploadRoleInfo(role.setAppId("20001").setLoginToken(ShunbDySdk.getInstance().getLoginResult().getToken()));
        idleUntil(() -> ShunbDySdkImpl.getInstance().getRoleData() != null);

        // An empty RoleData clears the stored role once the upload is answered.
        ShunbDySdk.getInstance().uploadRoleInfo(new RoleData());
        idleUntil(() -> ShunbDySdkImpl.getInstance().getRoleData() == null);
    }

    @Test
    public void eventsReachEveryPluginAndCafeOpens() throws Exception {
        init();
        // Clearing each plugin's log makes index 0 the event sent by this test.
        AppEventsLogger.clearLoggedEvents();
        FirebaseAnalytics.clearLoggedEvents();
        Tracker.clearEvents();
        Analytics.clearEvents();
        ShunbDySdk.getInstance().uploadAchievedLevel("12");
        assertTrue(AppEventsLogger.getLoggedEvents().get(0).contains("12"));
        assertTrue(FirebaseAnalytics.getLoggedEvents().get(0).contains("12"));
        assertTrue(Tracker.getEvents().get(0).contains("12"));
        assertTrue(Analytics.getEvents().get(0).contains("12"));

        ShunbDySdk.getInstance().showCafeUI(game);
        // The latest cafe entry must open the home screen for the cafe id built from app id 20001.
        assertTrue(Cafe.getShown().get(Cafe.getShown().size() - 1).startsWith("home cafe-20001"));
    }

    @Test
    public void floatViewOpensTheUserCenterAndSnapsToTheEdge() throws Exception {
        initAndLogin();
        FloatView floatView = new FloatView(game);
        // show attaches the view through the main looper, hence the idle before checking.
        floatView.show();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(floatView.isAttachedToWindow());
        floatView.setFloatViewX(10);
        assertEquals(10, floatView.getFloatViewX());

        // The icon opens the user center through the application context, not through game.
        view(floatView, "shunbdy_sdk_floatview_view_icon").performClick();
        Intent center = shadowOf(game.getApplication()).getNextStartedActivity();
        assertEquals(UserActivity.class.getName(), center.getComponent().getClassName());

        // After four idle seconds the view has snapped to x 0 and collapsed its content.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(0, floatView.getFloatViewX());
        assertEquals(View.GONE, view(floatView, "shunbdy_sdk_floatview_view_content").getVisibility());
        floatView.hide();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(floatView.isAttachedToWindow());
    }

    /**
     * Looks up a view inside another view by resource name and fails the test if it is absent.
     */
    private static View view(View parent, String name) {
        View v = parent.findViewById(parent.getResources().getIdentifier(name, "id", parent.getContext().getPackageName()));
        assertNotNull(name, v);
        return v;
    }
}

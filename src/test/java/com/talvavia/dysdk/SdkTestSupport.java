/*
 * A base class that drives the SDK the way the game does. startSdk resets ShunbDySdkImpl's
 * singleton, starts the StandInServer, creates a plain game activity and registers a login
 * listener. The helpers chain: initAndLogin calls init and then loginAsVisitor, which opens the
 * login screen through openLogin and next, clicks the visitor link, confirms the TipsDialog and
 * waits for the listener. Each wait uses BusinessTest.idleUntil, and login results arrive through
 * the shared login reference.
 */
package com.talvavia.dysdk;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.talvavia.dysdk.entity.InitResult;
import com.talvavia.dysdk.entity.LoginResult;
import com.talvavia.dysdk.ui.dialog.TipsDialog;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Constructor;
import java.util.concurrent.atomic.AtomicReference;

import standin.StandInServer;

import static com.talvavia.dysdk.business.BusinessTest.idleUntil;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Drives the SDK the way the game does: through ShunbDySdk and the screens it opens, against the
 * stand-in server.
 */
public class SdkTestSupport {
    /**
     * The activity the SDK is called with; its started intents reveal which screens the SDK opens.
     */
    protected Activity game;
    /**
     * Receives the latest LoginResult from the listener that startSdk sets; awaitLogin empties it
     * again.
     */
    protected final AtomicReference<LoginResult> login = new AtomicReference<>();

    /** A fresh SDK singleton (each test has a new Application), a running server and a game activity. */
    protected void startSdk() throws Exception {
        StandInServer.start();
        // Reflection builds a new instance through the private constructor and stores it in
        // SingletonHolder.instance, so no SDK state carries over between tests.
        Constructor<ShunbDySdkImpl> constructor = ShunbDySdkImpl.class.getDeclaredConstructor();
        constructor.setAccessible(true);
        Class.forName(ShunbDySdkImpl.class.getName() + "$SingletonHolder").getField("instance").set(null, constructor.newInstance());
        game = Robolectric.buildActivity(Activity.class).setup().get();
        // Registered on the new instance, since the listener set on the replaced one is gone.
        ShunbDySdk.getInstance().setLoginListener(login::set);
    }

    protected InitResult init() throws Exception {
        AtomicReference<InitResult> result = new AtomicReference<>();
        // The no-params init, which reads its values from the manifest.
        ShunbDySdk.getInstance().initSdk(game, result::set);
        idleUntil(() -> result.get() != null);
        return result.get();
    }

    protected LoginResult initAndLogin() throws Exception {
        assertTrue(init().isSeccuss());
        return loginAsVisitor();
    }

    /** A one-key visitor login on the login screen. */
    protected LoginResult loginAsVisitor() throws Exception {
        // Opens the screen in login mode before the visitor link is clicked.
        Activity screen = openLogin(true);
        click(screen, "shunbdy_sdk_user_login_tview_visitor");
        return confirmTipsAndAwaitLogin(screen);
    }

    protected Activity openLogin(boolean login) {
        ShunbDySdk.getInstance().showLoginDialog(game, login);
        return next(game);
    }

    /** Builds the activity that {@code from} started last. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T next(Activity from) {
        // getNextStartedActivity consumes the intent, so each call builds the next screen in turn.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(intent);
        try {
            // The class comes from the intent's component and the activity is built with that
            // intent, so its extras reach the screen.
            return Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Confirms the new-account dialog of a visitor registration and waits for the login. */
    protected LoginResult confirmTipsAndAwaitLogin(Activity screen) throws Exception {
        // The dialog appears after a server round trip, hence the wait before clicking.
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof TipsDialog);
        // The button id is resolved through the screen's resources, since the dialog has no
        // activity of its own here.
        ShadowDialog.getLatestDialog().findViewById(id(screen, "shunbdy_sdk_tips_btn_ok")).performClick();
        return awaitLogin();
    }

    protected LoginResult awaitLogin() throws Exception {
        idleUntil(() -> login.get() != null);
        // getAndSet(null) makes the next awaitLogin wait for a new login instead of returning this
        // one.
        return login.getAndSet(null);
    }

    protected static int id(Activity activity, String name) {
        return activity.getResources().getIdentifier(name, "id", activity.getPackageName());
    }

    protected static <T extends View> T view(Activity activity, String name) {
        // Returns null when the id or view is missing; click checks that, view does not.
        return activity.findViewById(id(activity, name));
    }

    protected static String text(Activity activity, String name) {
        return ((TextView) view(activity, name)).getText().toString();
    }

    protected static void click(Activity activity, String name) {
        View v = view(activity, name);
        assertNotNull(name, v);
        v.performClick();
    }
}

/*
 * Drives the SDK's login screen through Robolectric and checks its outcomes: visitor, account,
 * registration, find-password, third-party and saved-account logins. Each test starts the SDK in
 * setUp, opens the screen through inherited helpers, types into and clicks views looked up by
 * resource name, and then idles the main looper until a dialog, a view or a login result appears.
 * Outcomes are read back from the record store that DataProvider returns, from the SDK singleton's
 * login state, and from Robolectric's dialog, toast, popup and log shadows. The find-password test
 * also reads its verification code from StandInServer's log.
 */
package com.talvavia.dysdk.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.talvavia.dysdk.SdkTestSupport;
import com.talvavia.dysdk.ShunbDySdk;
import com.talvavia.dysdk.common.utils.LogHelper;
import com.talvavia.dysdk.data.DataProvider;
import com.talvavia.dysdk.data.database.Platform;
import com.talvavia.dysdk.data.model.LoginRecord;
import com.talvavia.dysdk.entity.LoginResult;
import com.talvavia.dysdk.ui.dialog.TipsDialog;
import com.talvavia.dysdk.ui.dialog.WebDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

import static com.talvavia.dysdk.business.BusinessTest.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The login screen's jobs, from ShunbDySdk.showLoginDialog against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginFlowTest extends SdkTestSupport {

    @Before
    public void setUp() throws Exception {
        startSdk();
    }

    @Test
    public void visitorLoginShowsTheNewAccountAndSavesIt() throws Exception {
        assertTrue(init().isSeccuss());
        // Passing true asks the screen to log a saved account in by itself, as
        // savedAccountLogsInByItself shows; here the test still reaches the result through the
        // visitor button.
        Activity screen = openLogin(true);
        click(screen, "shunbdy_sdk_user_login_tview_visitor");
        // The visitor account is created asynchronously, so the test idles until the newest dialog
        // is the TipsDialog that shows the new credentials.
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof TipsDialog);
        LoginRecord saved = DataProvider.getRecordStore(screen).getLoginRecord();
        // The content view is looked up inside the dialog, not the activity. The assert then ties
        // the credentials shown to the player to the record that was actually stored.
        String shown = ((TextView) ShadowDialog.getLatestDialog().findViewById(id(screen, "shunbdy_sdk_tips_tview_content"))).getText().toString();
        assertTrue(shown, shown.contains(saved.getUsername()) && shown.contains(saved.getPassword()));

        LoginResult result = confirmTipsAndAwaitLogin(screen);
        assertTrue(result.isSeccuss());
        assertFalse(result.getToken().isEmpty());
        assertTrue(ShunbDySdk.getInstance().isLogin());
        // A successful login closes the login activity.
        assertTrue(screen.isFinishing());
    }

    /**
     * Runs four steps in order. An unknown username marks only the username row. A known username
     * with a wrong password marks only the password row and gives no result. The correct password
     * with remembering turned off logs in. Finally, deleting the one saved account from the
     * dropdown empties the store and the field.
     */
    @Test
    public void accountLoginErrorsRememberPasswordAndDeleteFromDropdown() throws Exception {
        LoginResult visitor = initAndLogin();
        LoginRecord account = DataProvider.getRecordStore(game).getLoginRecord();
        // first is final so the idleUntil lambdas can capture it; screen is reassigned further
        // down and so cannot be used inside a lambda.
        final Activity first = openLogin(false);
        Activity screen = first;
        // The account saved by initAndLogin is prefilled into the username field.
        assertEquals(account.getUsername(), text(screen, "shunbdy_sdk_user_login_edit_username"));

        // nanoTime gives a username the server has not seen before.
        type(screen, "shunbdy_sdk_user_login_edit_username", "nobody" + System.nanoTime());
        click(screen, "shunbdy_sdk_user_login_btn_login");
        idleUntil(() -> errorRowShown(first, "shunbdy_sdk_login_view_error_input_username"));

        type(screen, "shunbdy_sdk_user_login_edit_username", account.getUsername());
        type(screen, "shunbdy_sdk_user_login_edit_password", "wrong-password");
        click(screen, "shunbdy_sdk_user_login_btn_login");
        idleUntil(() -> errorRowShown(first, "shunbdy_sdk_login_view_error_input_password"));
        // Once the username is accepted, its error row is hidden again while the password row
        // shows.
        assertFalse(errorRowShown(screen, "shunbdy_sdk_login_view_error_input_username"));
        // The inherited login holder is still null, so a rejected password delivers no login
        // result.
        assertEquals(null, login.get());

        type(screen, "shunbdy_sdk_user_login_edit_password", account.getPassword());
        // Tapping the label toggles the checkbox; the next assert expects it to end up unchecked.
        click(screen, "shunbdy_sdk_user_login_tview_remind_psw");
        assertFalse(SdkTestSupport.<CheckBox>view(screen, "shunbdy_sdk_user_login_cbox_remind_psw").isChecked());
        click(screen, "shunbdy_sdk_user_login_btn_login");
        LoginResult result = awaitLogin();
        assertTrue(result.isSeccuss());
        // An account login gets its own token, distinct from the earlier visitor login's.
        assertFalse(result.getToken().equals(visitor.getToken()));

        // Not remembered: the next screen holds the account without its password.
        screen = openLogin(false);
        // The same username is prefilled on the reopened screen.
        assertEquals(account.getUsername(), text(screen, "shunbdy_sdk_user_login_edit_username"));
        assertEquals("", text(screen, "shunbdy_sdk_user_login_edit_password"));

        // The dropdown is a PopupWindow whose content is a ListView of saved accounts; only the
        // one account exists here.
        click(screen, "shunbdy_sdk_user_login_view_select_account");
        PopupWindow dropdown = shadowOf(screen.getApplication()).getLatestPopupWindow();
        ListView list = (ListView) dropdown.getContentView();
        assertEquals(1, list.getAdapter().getCount());
        // Child 1 of a row is its delete control. Clicking it removes the account from the
        // TALVAVIA list, clears the username field and closes the popup.
        View row = list.getAdapter().getView(0, null, list);
        ((ViewGroup) row).getChildAt(1).performClick();
        assertTrue(DataProvider.getRecordStore(game).getAccounts(Platform.TALVAVIA).isEmpty());
        assertEquals("", text(screen, "shunbdy_sdk_user_login_edit_username"));
        assertFalse(dropdown.isShowing());
    }

    @Test
    public void registrationShowsTermsAndLogsTheNewAccountIn() throws Exception {
        assertTrue(init().isSeccuss());
        Activity screen = openLogin(false);
        click(screen, "shunbdy_sdk_user_login_btn_reg");
        // Registration is a layout inside the same activity, made visible by the button.
        assertEquals(View.VISIBLE, view(screen, "shunbdy_sdk_user_reg_phone_root").getVisibility());

        click(screen, "shunbdy_sdk_user_reg_tview_term");
        Dialog terms = ShadowDialog.getLatestDialog();
        // The terms open in a WebDialog that the back press closes; the privacy policy then opens
        // a separate dialog.
        assertTrue(terms instanceof WebDialog && terms.isShowing());
        screen.onBackPressed();
        assertFalse(terms.isShowing());
        click(screen, "shunbdy_sdk_user_reg_tview_secret_policy");
        assertTrue(ShadowDialog.getLatestDialog() != terms && ShadowDialog.getLatestDialog().isShowing());
        screen.onBackPressed();

        // The modulo keeps at most six digits, for example nanoTime 123456789012 gives
        // "player789012".
        String username = "player" + System.nanoTime() % 1000000;
        type(screen, "shunbdy_sdk_user_reg_phone_edit_username", username);
        type(screen, "shunbdy_sdk_user_reg_phone_edit_password", "secret1");
        type(screen, "shunbdy_sdk_user_reg_phone_edit_password_re", "secret2");
        SdkTestSupport.<CheckBox>view(screen, "shunbdy_sdk_user_reg_cbox_agree").setChecked(true);
        click(screen, "shunbdy_sdk_user_reg_phone_btn_reg");
        // No idle runs before this assert, so the mismatched confirmation must be caught on the
        // click itself.
        assertTrue(errorRowShown(screen, "shunbdy_sdk_user_reg_phone_error_input_password_re"));

        type(screen, "shunbdy_sdk_user_reg_phone_edit_password_re", "secret1");
        click(screen, "shunbdy_sdk_user_reg_phone_btn_reg");
        LoginResult result = awaitLogin();
        assertTrue(result.isSeccuss());
        // The newly registered account becomes the saved login record.
        assertEquals(username, DataProvider.getRecordStore(game).getLoginRecord().getUsername());
    }

    /**
     * Follows the three find-password steps: username and email, then the emailed code, then the
     * new password. The screen then returns to the login layout with the new password filled in,
     * and logging in with it succeeds.
     */
    @Test
    public void findPasswordInThreeStepsThenLogsInWithTheNewOne() throws Exception {
        initAndLogin();
        String user = DataProvider.getRecordStore(game).getLoginRecord().getUsername();
        Activity screen = openLogin(false);
        click(screen, "shunbdy_sdk_user_login_tview_findpsw");
        type(screen, "shunbdy_sdk_user_findpsw_step1_username", user);
        type(screen, "shunbdy_sdk_user_findpsw_step1_edit_email", "me@example.com");
        click(screen, "shunbdy_sdk_user_findpsw_step1_btn_next");
        // Each step is a layout in the same activity; the test idles until the next one becomes
        // visible.
        idleUntil(() -> view(screen, "shunbdy_sdk_user_findpsw_layout_step2").getVisibility() == View.VISIBLE);

        type(screen, "shunbdy_sdk_user_findpsw_step2_edit_verify_code", lastCode(user));
        click(screen, "shunbdy_sdk_user_findpsw_step2_btn_verify");
        idleUntil(() -> view(screen, "shunbdy_sdk_user_findpsw_layout_step3").getVisibility() == View.VISIBLE);

        type(screen, "shunbdy_sdk_user_findpsw_step3_edit_password", "newpass1");
        type(screen, "shunbdy_sdk_user_findpsw_step3_edit_password_re", "newpass1");
        click(screen, "shunbdy_sdk_user_findpsw_step3_btn_complete");
        idleUntil(() -> view(screen, "shunbdy_sdk_user_login_root").getVisibility() == View.VISIBLE);
        // The login form comes back with the new password already entered.
        assertEquals("newpass1", text(screen, "shunbdy_sdk_user_login_edit_password"));

        click(screen, "shunbdy_sdk_user_login_btn_login");
        assertTrue(awaitLogin().isSeccuss());
    }

    @Test
    public void thirdPartyLogins() throws Exception {
        // Debug logging is turned on so that the final log check covers the messages it would
        // print.
        LogHelper.debug = true; // as the game center sets it
        assertTrue(init().isSeccuss());
        Platform[] platforms = {Platform.FACEBOOK, Platform.GOOGLE, Platform.TWITTER, Platform.LINE, Platform.NAVER};
        for (Platform platform : platforms) {
            // FACEBOOK gives "shunbdy_sdk_user_login_view_facebook"; NAVER's suffix gives
            // "shunbdy_sdk_user_login__view_naver", with a double underscore.
            String button = platform == Platform.NAVER ? "_view_naver" : "view_" + platform.name().toLowerCase();
            Activity screen = openLogin(false);
            click(screen, "shunbdy_sdk_user_login_" + button);
            if (button.equals("_view_naver")) {
                ViewGroup form = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
                ((EditText) form.getChildAt(0)).setText("player");
                // The Naver sign-in opens a dialog whose form holds a text field as child 0 and a
                // submit control as child 1.
                form.getChildAt(1).performClick();
            }
            // Platforms that start an activity for a result are answered with RESULT_OK and a
            // token extra "tok-" plus the button suffix. When no activity was started, the
            // platform must reach its result without one.
            ShadowActivity.IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
            if (started != null) {
                shadowOf(screen).receiveResult(started.intent, Activity.RESULT_OK, new Intent(started.intent).putExtra("token", "tok-" + button));
            }
            LoginResult result = awaitLogin();
            assertTrue(button + " " + result, result.isSeccuss());
            assertEquals(platform, result.getPlatform());
        }
        // a sign-in result's values stay out of the log
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // The loop scans every log entry recorded during the test for the "tok-" marker.
            assertFalse(item.msg, item.msg.contains("tok-"));
        }
    }

    /**
     * Logs in with Twitter twice. The second login must return the same uid and leave one Twitter
     * account in the store, not two.
     */
    @Test
    public void returningTwitterPlayerKeepsOneAccount() throws Exception {
        assertTrue(init().isSeccuss());
        click(openLogin(false), "shunbdy_sdk_user_login_view_twitter");
        String uid = awaitLogin().getUid();
        click(openLogin(false), "shunbdy_sdk_user_login_view_twitter");
        assertEquals(uid, awaitLogin().getUid());
        assertEquals(1, DataProvider.getRecordStore(game).getAccounts(Platform.TWITTER).size());
    }

    @Test
    public void noSecondLoginScreenWhileALoginIsOut() throws Exception {
        initAndLogin();
        LoginRecord account = DataProvider.getRecordStore(game).getLoginRecord();
        Activity screen = openLogin(false);
        type(screen, "shunbdy_sdk_user_login_edit_password", account.getPassword());
        click(screen, "shunbdy_sdk_user_login_btn_login");
        // The answer comes through the main looper, which has not run yet: the request is out.
        ShunbDySdk.getInstance().showLoginDialog(game, false);
        // The second showLoginDialog starts no new activity and only shows the "logining" toast.
        assertNull(shadowOf(game).getNextStartedActivity());
        assertEquals(screen.getString(screen.getResources().getIdentifier("shunbdy_sdk_msg_logining", "string",
                screen.getPackageName())), ShadowToast.getTextOfLatestToast());
        // The first request still completes once the looper runs.
        assertTrue(awaitLogin().isSeccuss());
    }

    /**
     * Makes a visitor account the newest login. The older account is then re-saved with a login
     * time 30 days back, and openLogin(true) must still pick the newer one.
     */
    @Test
    public void newestSavedAccountComesFirstAtAnyDistance() throws Exception {
        initAndLogin();
        LoginRecord older = DataProvider.getRecordStore(game).getLoginRecord();
        Activity screen = openLogin(false);
        click(screen, "shunbdy_sdk_user_login_tview_visitor");
        LoginResult newer = confirmTipsAndAwaitLogin(screen);
        // The 30L makes the product long: 30 × 24 × 3600 × 1000 is 2,592,000,000 ms, which exceeds
        // int's maximum of 2,147,483,647.
        DataProvider.getRecordStore(game).saveAccount(older.setLoginTime(System.currentTimeMillis() - 30L * 24 * 3600 * 1000));
        openLogin(true);
        assertEquals(newer.getUid(), awaitLogin().getUid());
    }

    @Test
    public void savedAccountLogsInByItself() throws Exception {
        initAndLogin();
        openLogin(true);
        assertTrue(awaitLogin().isSeccuss());

        // Without the "login" request the screen waits for the player.
        openLogin(false);
        // Twenty rounds of idling with a 10 ms sleep give any automatic login at least 200 ms to
        // appear.
        for (int i = 0; i < 20; i++) {
            shadowOf(android.os.Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(null, login.get());
    }

    /**
     * Keeps the last matching line in the server log, so a newer code replaces an older one, and
     * returns the text after the last space. The trailing space in the prefix keeps user "player1"
     * from matching lines for "player12".
     */
    private String lastCode(String user) throws Exception {
        String code = null;
        for (String line : StandInServer.start().getLog()) {
            if (line.startsWith("verification code for " + user + " ")) {
                code = line.substring(line.lastIndexOf(' ') + 1);
            }
        }
        assertNotNull(code);
        return code;
    }

    /**
     * The named view sits inside its error row, so visibility is read from its parent rather than
     * from the view itself.
     */
    private static boolean errorRowShown(Activity screen, String name) {
        return ((View) view(screen, name).getParent()).getVisibility() == View.VISIBLE;
    }

    /**
     * Sets the text directly, with no key events.
     */
    private static void type(Activity screen, String name, String text) {
        EditText edit = view(screen, name);
        edit.setText(text);
    }
}

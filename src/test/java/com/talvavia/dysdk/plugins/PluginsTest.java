/*
 * Checks that each plugin wrapper reaches the library behind it. AppEventsLogger,
 * FirebaseAnalytics, Tracker, Analytics and Cafe expose the lists of what they were given, which
 * the first test clears and then reads back. Login tests register a callback and start the login
 * from a Robolectric activity. They then either idle the main looper or return the started intent
 * through onActivityResult, and compare the callback's recorded list. Several tests also fix the
 * order of calls, such as Twitter login before and after init, or a LINE result under a foreign
 * request code.
 */
package com.talvavia.dysdk.plugins;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.talvavia.dysdk.common.GoogleItemType;
import com.talvavia.dysdk.common.callback.PurchaseQueryCallback;
import com.talvavia.dysdk.entity.PayParams;
import com.talvavia.dysdk.plugins.analytics.AnalyticsPlugin;
import com.talvavia.dysdk.plugins.cafe.CafePlugin;
import com.talvavia.dysdk.plugins.facebook.CallBack;
import com.talvavia.dysdk.plugins.facebook.FacebookPlugin;
import com.talvavia.dysdk.plugins.google.GoogleLoginPlugin;
import com.talvavia.dysdk.plugins.google.GooglePlugin;
import com.talvavia.dysdk.plugins.linesdk.LinePlugin;
import com.talvavia.dysdk.plugins.tracker.TrackerPlugin;
import com.talvavia.dysdk.plugins.twitter.TwitterPlugin;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import analytics.Analytics;
import cafe.Cafe;
import tracker.Tracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Each plugin drives its wrapper (or SDK) and reaches the outside library behind it.
 */
@RunWith(RobolectricTestRunner.class)
public class PluginsTest {

    @Test
    public void eventsAndRevenueReachEverySdk() {
        Application app = RuntimeEnvironment.getApplication();
        // These lists are read through static methods and live beyond one test, so they are
        // cleared before index 0 is read.
        AppEventsLogger.clearLoggedEvents();
        FirebaseAnalytics.clearLoggedEvents();
        Tracker.clearEvents();
        Analytics.clearEvents();

        FacebookPlugin facebook = new FacebookPlugin(app);
        facebook.uploadAchievedLevel("7");
        facebook.uploadPurchaseRevenue(0.99, PayParams.Currency.USD);
        // Index 0 is the level event and index 1 the purchase, following the call order above; the
        // purchase reads as amount then currency code.
        assertTrue(AppEventsLogger.getLoggedEvents().get(0).startsWith("fb_mobile_level_achieved"));
        assertTrue(AppEventsLogger.getLoggedEvents().get(0).contains("7"));
        assertTrue(AppEventsLogger.getLoggedEvents().get(1).startsWith("purchase 0.99 USD"));

        GooglePlugin google = new GooglePlugin(app);
        google.uploadRevenue(PayParams.Currency.JPY, 120);
        assertTrue(FirebaseAnalytics.getLoggedEvents().get(0).startsWith("add_payment_info"));
        assertTrue(FirebaseAnalytics.getLoggedEvents().get(0).contains("JPY"));

        TrackerPlugin tracker = new TrackerPlugin();
        // The key is set on the config before init; the expected Tracker list shows the charge
        // amount 6 written as 6.0.
        tracker.getConfig().setAppKey("tracker-key");
        tracker.init(app);
        tracker.uploadAchievedLevel("7");
        tracker.uploadCharge(6, PayParams.Currency.USD);
        assertEquals(Arrays.asList("level_achieved 7", "charge 6.0 USD"), Tracker.getEvents());

        AnalyticsPlugin analytics = new AnalyticsPlugin(app);
        // init and start come before the uploads; the whole event list is compared, so an extra or
        // reordered event fails.
        analytics.init(app, "analytics-key");
        analytics.start();
        analytics.uploadRole();
        analytics.uploadPurchaseRevenue(1.5, PayParams.Currency.EUR);
        assertEquals(Arrays.asList("role_uploaded", "purchase 1.5 EUR"), Analytics.getEvents());

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CafePlugin cafe = new CafePlugin();
        cafe.init(activity, "key", "secret", "cafe-1");
        cafe.showCafe(activity);
        // Only the latest shown entry is checked, and it must start with the home page for cafe id
        // cafe-1.
        assertTrue(Cafe.getShown().get(Cafe.getShown().size() - 1).startsWith("home cafe-1"));
    }

    @Test
    public void advertIdReachesTheInitCallback() throws Exception {
        final List<String> ids = new ArrayList<>();
        // The list is locked on every access because this thread polls it while the callback may
        // fill it.
        new GooglePlugin(RuntimeEnvironment.getApplication()).fetchAdvertId(RuntimeEnvironment.getApplication(),
                new com.talvavia.dysdk.plugins.google.CallBack() {
                    @Override
                    public void onGetAdvertId(String advertId) {
                        synchronized (ids) {
                            ids.add(advertId);
                        }
                    }
                });
        // Polls at most 250 times at 20 ms, about five seconds; exactly one non-empty id must then
        // have arrived.
        for (int i = 0; i < 250; i++) {
            synchronized (ids) {
                if (!ids.isEmpty()) {
                    break;
                }
            }
            Thread.sleep(20);
        }
        synchronized (ids) {
            assertEquals(1, ids.size());
            assertFalse(ids.get(0).isEmpty());
        }
    }

    @Test
    public void facebookLoginCallsBackTokenThenUserId() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FacebookPlugin facebook = new FacebookPlugin(activity.getApplication());
        final List<String> got = new ArrayList<>();
        // The callback manager comes back as a plain Object and is handed to registerCallback
        // unchanged.
        Object callbackManager = facebook.getCallbackManager();
        facebook.registerCallback(callbackManager, new CallBack.LoginCallBack() {
            @Override
            public void onSuccess(String token, String userId) {
                got.add(token);
                got.add(userId);
            }

            @Override
            public void onCancel() {
                got.add("cancel");
            }

            @Override
            public void onError(String msg) {
                got.add("error " + msg);
            }
        });
        facebook.login(activity);
        // The login answer is delivered through the main looper, so it is idled before the check.
        shadowOf(Looper.getMainLooper()).idle();

        // Expected order is token first, then user id, both read from the current AccessToken.
        AccessToken token = AccessToken.getCurrentAccessToken();
        assertEquals(Arrays.asList(token.getToken(), token.getUserId()), got);
    }

    @Test
    public void googleSignInGivesAnIdTokenOnlyFromItsResult() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        GooglePlugin google = new GooglePlugin(activity.getApplication());
        // Starts the sign-in screen for a result, with request code 9001 and the given client id.
        google.showGoogleLogin(activity, 9001, "client-id");

        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(9001, started.requestCode);
        // The intent started for sign-in, fed back as the result, yields an id token; a null
        // result intent gives the empty string.
        assertFalse(google.getIdToken(activity, started.intent).isEmpty());
        assertEquals("", google.getIdToken(activity, null));
    }

    @Test
    public void lineLoginResultReachesTheCallback() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinePlugin line = new LinePlugin();
        // The channel id is passed to init before login.
        line.init(activity.getApplication(), "1650000000");
        line.login(activity);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();

        final List<String> got = new ArrayList<>();
        com.talvavia.dysdk.plugins.linesdk.CallBack.LoginCallBack callBack =
                new com.talvavia.dysdk.plugins.linesdk.CallBack.LoginCallBack() {
                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        got.add(jsonObject.optString("userId") + " " + !jsonObject.optString("accessToken").isEmpty());
                    }

                    @Override
                    public void onCancel() {
                        got.add("cancel");
                    }

                    @Override
                    public void onError(String msg) {
                        got.add("error");
                    }
                };
        // A result under request code 1 is expected to add nothing to got. The login's own code
        // with RESULT_OK gives success, and RESULT_CANCELED with a null intent gives cancel,
        // making a list of two.
        line.onActivityResult(1, Activity.RESULT_OK, started.intent, callBack);
        line.onActivityResult(started.requestCode, Activity.RESULT_OK, started.intent, callBack);
        line.onActivityResult(started.requestCode, Activity.RESULT_CANCELED, null, callBack);

        // Success is recorded as the userId plus whether the access token is non-empty, so the
        // first entry is the started intent's userId extra followed by true.
        assertEquals(Arrays.asList(started.intent.getStringExtra("userId") + " true", "cancel"), got);
    }

    @Test
    public void twitterLoginGivesTokenAndSecretOnceInitialised() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<String> got = new ArrayList<>();
        com.talvavia.dysdk.plugins.twitter.CallBack.LoginCallBack callBack =
                new com.talvavia.dysdk.plugins.twitter.CallBack.LoginCallBack() {
                    @Override
                    public void onSuccess(String token, String secret) {
                        // Records empty if either part is missing, so ok proves that both token
                        // and secret arrived.
                        got.add(token.isEmpty() || secret.isEmpty() ? "empty" : "ok");
                    }

                    @Override
                    public void onError(String msg) {
                        got.add("error");
                    }
                };
        TwitterPlugin twitter = new TwitterPlugin();
        // Login before init is expected to add nothing, not even an error; only the login after
        // init reaches onSuccess, giving the single entry ok.
        twitter.login(activity, callBack);
        twitter.init(activity, "key", "secret");
        twitter.login(activity, callBack);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Arrays.asList("ok"), got);
    }

    @Test
    public void googleLoginPluginReportsBillingUnavailableAndReleases() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The expected text is read from the app's string resource by name, so the test follows
        // any change to the wording.
        String unavailable = activity.getString(activity.getResources()
                .getIdentifier("shunbdy_sdk_msg_google_pay_support_not", "string", activity.getPackageName()));
        GoogleLoginPlugin plugin = new GoogleLoginPlugin(activity, 3);
        final List<String> got = new ArrayList<>();
        plugin.queryPurchases(GoogleItemType.ITEM_TYPE_INAPP, new PurchaseQueryCallback() {
            @Override
            public void onResult(String message, List<Map<String, String>> purchases) {
                got.add(message + ":" + purchases.size());
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        // release and onDestroy run after the query has answered; the final list shows that
        // shutting down added no further callback.
        plugin.release();
        plugin.onDestroy();

        assertEquals(Arrays.asList(unavailable + ":0"), got);
    }
}

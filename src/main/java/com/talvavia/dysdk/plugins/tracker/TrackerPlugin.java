/*
 * Sends game events and revenue straight to the static Tracker methods, without reflection, so the
 * tracking SDK must be on the classpath. Each event has a fixed name and one string payload. Each
 * revenue call sends a kind, the amount and the currency as text.
 */
package com.talvavia.dysdk.plugins.tracker;

import android.app.Application;

import com.talvavia.dysdk.entity.PayParams;

import tracker.Tracker;

/**
 * Forwards events and revenue to the tracking SDK. Set the app key on getConfig() before init;
 * until init with a key the SDK drops what it gets.
 */
public class TrackerPlugin {
    private final Config config = new Config();

    public Config getConfig() {
        return config;
    }

    public void init(Application application) {
        // appKey is read at the moment of this call, so a key set after init is not applied here.
        Tracker.init(application, config.appKey);
    }

    // Session and lifecycle hooks: the tracking SDK needs none of them.
    public void onActivityResumed() {
    }

    public void onActivityPaused() {
    }

    public void pause() {
    }

    public void resume() {
    }

    public void stop() {
    }

    public void destroy() {
    }

    public void restart() {
    }

    public void uploadCompletedTutorial() {
        Tracker.trackEvent("tutorial_completed", "");
    }

    public void uploadAchievedLevel(String level) {
        Tracker.trackEvent("level_achieved", level);
    }

    public void uploadSpentCredits(String itemType, String itemId, String currency, double amount) {
        // The fields are joined with commas. For example, ("gem", "sword", "USD", 9.5) gives
        // "gem,sword,USD,9.5", and a null field becomes "null".
        Tracker.trackEvent("credits_spent", itemType + "," + itemId + "," + currency + "," + amount);
    }

    public void uploadUnlockedAchievement(String description) {
        Tracker.trackEvent("achievement_unlocked", description);
    }

    public void uploadViewedContent(String type, String content, String id, PayParams.Currency currency, double amount) {
        // String concatenation sends the currency's toString, and a null currency becomes "null".
        Tracker.trackEvent("content_viewed", type + "," + content + "," + id + "," + currency + "," + amount);
    }

    public void uploadPassNum(int passNum) {
        Tracker.trackEvent("pass_num", String.valueOf(passNum));
    }

    public void uploadRevenue(PayParams.Currency currency, double revenue) {
        // String.valueOf gives "null" for a null currency and toString otherwise, not the getValue
        // code that the reflective plugins send.
        Tracker.trackRevenue("order", revenue, String.valueOf(currency));
    }

    public void uploadPurchaseRevenue(double revenue, PayParams.Currency currency) {
        Tracker.trackRevenue("purchase", revenue, String.valueOf(currency));
    }

    public void uploadCharge(double charge, PayParams.Currency currency) {
        Tracker.trackRevenue("charge", charge, String.valueOf(currency));
    }

    public static class Config {
        private String appKey;

        /**
         * Returns this so that calls can be chained on getConfig().
         */
        public Config setAppKey(String appKey) {
            this.appKey = appKey;
            return this;
        }
    }
}

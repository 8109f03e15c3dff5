/*
 * Forwards game events and revenue to the analytics SDK, each event as a fixed name with its
 * arguments joined into one comma-separated string.
 */
package com.talvavia.dysdk.plugins.analytics;

import android.app.Application;

import com.talvavia.dysdk.entity.PayParams;

import analytics.Analytics;

/**
 * Forwards events and revenue to the analytics SDK, which drops them until init with a key and
 * start.
 */
public class AnalyticsPlugin {

    /**
     * The constructor ignores the application; it is passed again to init.
     */
    public AnalyticsPlugin(Application application) {
    }

    public void init(Application application, String key) {
        Analytics.init(application, key);
    }

    public void start() {
        Analytics.start();
    }

    // Lifecycle hooks: the analytics SDK needs none of them.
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

    public void uploadCompletedTutorial(String tutorialName, String method, boolean success) {
        // Example: ("intro", "skip", true) is logged as "intro,skip,true"; commas inside values
        // are not escaped.
        Analytics.logEvent("tutorial_completed", tutorialName + "," + method + "," + success);
    }

    public void uploadAchievedLevel(String level) {
        Analytics.logEvent("level_achieved", level);
    }

    public void uploadSpentCredits(String itemType, String itemId, String currency, double amount) {
        Analytics.logEvent("credits_spent", itemType + "," + itemId + "," + currency + "," + amount);
    }

    public void uploadUnlockedAchievement(String description) {
        Analytics.logEvent("achievement_unlocked", description);
    }

    /**
     * The currency is rendered with its toString, so a null currency becomes "null".
     */
    public void uploadViewedContent(String type, String content, String id, PayParams.Currency currency, double amount) {
        Analytics.logEvent("content_viewed", type + "," + content + "," + id + "," + currency + "," + amount);
    }

    public void uploadPassNum(int passNum) {
        Analytics.logEvent("pass_num", String.valueOf(passNum));
    }

    public void uploadRole() {
        // Logged with an empty string as its value.
        Analytics.logEvent("role_uploaded", "");
    }

    public void uploadRevenue(PayParams.Currency currency, double revenue) {
        // Logged under the label "order"; String.valueOf turns a null currency into "null".
        Analytics.logRevenue("order", revenue, String.valueOf(currency));
    }

    /**
     * Same call as uploadRevenue but labeled "purchase", with the revenue and currency arguments
     * in the opposite order.
     */
    public void uploadPurchaseRevenue(double revenue, PayParams.Currency currency) {
        Analytics.logRevenue("purchase", revenue, String.valueOf(currency));
    }
}

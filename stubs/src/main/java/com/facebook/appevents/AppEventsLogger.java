package com.facebook.appevents;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Currency;
import java.util.List;

/** Stand-in for Facebook's AppEventsLogger: records and prints each event instead of sending it. */
public class AppEventsLogger {
    private static final List<String> events = new ArrayList<>();

    /**
     * The context is ignored here; the SDK reads the app's Facebook settings from it.
     */
    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public static void activateApp(Application application) {
        record("activateApp " + application.getPackageName());
    }

    public void logEvent(String eventName) {
        record(eventName);
    }

    public void logEvent(String eventName, Bundle parameters) {
        record(eventName + " " + parameters);
    }

    public void logEvent(String eventName, double valueToSum, Bundle parameters) {
        record(eventName + " " + valueToSum + " " + parameters);
    }

    public void logPurchase(BigDecimal purchaseAmount, Currency currency, Bundle parameters) {
        record("purchase " + purchaseAmount + " " + currency.getCurrencyCode() + " " + parameters);
    }

    /** The events recorded so far, oldest first. */
    public static synchronized List<String> getLoggedEvents() {
        return new ArrayList<>(events);
    }

    public static synchronized void clearLoggedEvents() {
        events.clear();
    }

    private static synchronized void record(String event) {
        events.add(event);
        System.out.println("[facebook event] " + event);
    }
}

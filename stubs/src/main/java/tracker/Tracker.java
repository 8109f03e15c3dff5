package tracker;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the install and event tracking SDK behind the tracker plugin: records and prints each
 * event and revenue instead of sending it. Without an app key it stays off and drops them.
 */
public final class Tracker {
    private static final List<String> events = new ArrayList<>();
    private static String appKey;

    public static void init(Context context, String key) {
        appKey = key == null || key.trim().isEmpty() ? null : key;
        System.out.println("[tracker] init " + (appKey == null ? "without app key: off" : appKey));
    }

    public static void trackEvent(String name, String detail) {
        record("".equals(detail) ? name : name + " " + detail);
    }

    public static void trackRevenue(String name, double amount, String currency) {
        record(name + " " + amount + " " + currency);
    }

    /** The events and revenues recorded so far, oldest first. */
    public static synchronized List<String> getEvents() {
        return new ArrayList<>(events);
    }

    public static synchronized void clearEvents() {
        events.clear();
    }

    private static synchronized void record(String event) {
        if (appKey == null) {
            System.out.println("[tracker] off, dropped: " + event);
            return;
        }
        events.add(event);
        System.out.println("[tracker] " + event);
    }
}

package analytics;

import android.app.Application;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the analytics SDK behind the analytics plugin: once initialised with a key and
 * started, records and prints each event and revenue instead of sending it; before that it drops them.
 */
public final class Analytics {
    private static final List<String> events = new ArrayList<>();
    private static String apiKey;
    private static boolean started;

    public static void init(Application application, String key) {
        apiKey = key == null || key.trim().isEmpty() ? null : key;
        started = false;
        System.out.println("[analytics] init " + (apiKey == null ? "without key" : apiKey));
    }

    public static void start() {
        started = apiKey != null;
        System.out.println("[analytics] " + (started ? "started" : "not started: no key"));
    }

    public static void logEvent(String name, String detail) {
        record("".equals(detail) ? name : name + " " + detail);
    }

    public static void logRevenue(String name, double amount, String currency) {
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
        if (!started) {
            System.out.println("[analytics] not started, dropped: " + event);
            return;
        }
        events.add(event);
        System.out.println("[analytics] " + event);
    }
}

package cafe;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the community (cafe) SDK behind the cafe plugin: there is no community site here,
 * so showing the cafe opens nothing; each request is printed and recorded.
 */
public final class Cafe {
    private static final List<String> shown = new ArrayList<>();
    private static String cafeId;

    public static void init(Activity activity, String clientId, String clientSecret, String id) {
        cafeId = id;
        System.out.println("[cafe] init " + clientId + " cafe " + id);
    }

    public static synchronized void startHome(Activity activity) {
        String entry = "home " + cafeId + " from " + activity.getClass().getSimpleName();
        shown.add(entry);
        System.out.println("[cafe] " + entry);
    }

    /** The cafe pages asked for so far, oldest first. */
    public static synchronized List<String> getShown() {
        return new ArrayList<>(shown);
    }
}

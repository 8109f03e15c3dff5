package com.talvavia.dysdk.plugins.cafe;

import android.app.Activity;

import cafe.Cafe;

/**
 * Opens the game's community (cafe) page through the cafe SDK.
 */
public class CafePlugin {

    public void init(Activity activity, String key, String secret, String cafeId) {
        Cafe.init(activity, key, secret, cafeId);
    }

    public void showCafe(Activity activity) {
        Cafe.startHome(activity);
    }
}

package com.talvavia.dysdk.plugins.google;

/**
 * Called back by reflection from the Google wrapper, possibly on a background thread; the method
 * must stay public.
 */
public interface CallBack {
    void onGetAdvertId(String advertId);
}

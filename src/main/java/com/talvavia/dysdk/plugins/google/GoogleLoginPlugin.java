package com.talvavia.dysdk.plugins.google;

import android.app.Activity;

import com.talvavia.dysdk.common.GoogleItemType;
import com.talvavia.dysdk.common.callback.PurchaseQueryCallback;
import com.talvavia.dysdk.plugins.ReflectivePlugin;

/**
 * Drives the Google billing helper com.talvavia.dysdk.google.pay.PayHelper by name. It is made in
 * an activity's onCreate and must be released in its onDestroy.
 */
public class GoogleLoginPlugin extends ReflectivePlugin {

    /**
     * @param apiVersion the billing API version handed to PayHelper
     */
    public GoogleLoginPlugin(Activity activity, int apiVersion) {
        super(activity, apiVersion);
    }

    /**
     * PayHelper has no no-arg constructor; it takes the activity and the API version.
     */
    @Override
    protected void initInstance(Object... params) {
        newInstance(new Class[]{Activity.class, int.class}, params);
    }

    @Override
    protected String getClassName() {
        return "com.talvavia.dysdk.google.pay.PayHelper";
    }

    /**
     * Finds the unconsumed purchases of the type, consumes them and hands them to callback, or a
     * message and an empty list (e.g. when billing is unavailable).
     */
    public void queryPurchases(GoogleItemType itemType, PurchaseQueryCallback callback) {
        invoke("uploadPurchases", new Class[]{GoogleItemType.class, PurchaseQueryCallback.class}, itemType, callback);
    }

    public void release() {
        invoke("disPayServiceConnection", new Class[]{});
    }

    public void onDestroy() {
        release();
    }
}

package com.talvavia.dysdk.plugins.facebook;

/**
 * Callbacks the Facebook wrapper calls back by reflection; their methods must stay public.
 */
public interface CallBack {
    /**
     * Receives the deferred app link, or "" when there is none.
     */
    void fetchDeferredAppLinkData_callBack(String deeplink);

    interface ShareCallBack {
        void onSuccess(String postId);

        void onCancel();

        void onError(String msg);
    }

    interface LoginCallBack {
        void onSuccess(String token, String userId);

        void onCancel();

        void onError(String msg);
    }
}

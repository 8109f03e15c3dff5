package com.talvavia.dysdk.plugins.twitter;

/**
 * Holds the callback the Twitter wrapper calls back by reflection; its methods must stay public.
 */
public interface CallBack {
    interface LoginCallBack {
        void onSuccess(String token, String secret);

        void onError(String msg);
    }
}

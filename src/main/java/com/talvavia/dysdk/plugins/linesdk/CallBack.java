package com.talvavia.dysdk.plugins.linesdk;

import org.json.JSONObject;

/**
 * Holds the callback the LINE wrapper calls back by reflection; its methods must stay public.
 */
public interface CallBack {
    interface LoginCallBack {
        /**
         * @param jsonObject {"accessToken", "userId", "displayName", "pictureUrl"}
         */
        void onSuccess(JSONObject jsonObject);

        void onCancel();

        void onError(String msg);
    }
}

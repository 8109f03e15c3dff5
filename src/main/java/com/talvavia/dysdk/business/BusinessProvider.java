/*
 * Factory that returns a new UploadService on each call, built from the given context.
 */
package com.talvavia.dysdk.business;

import android.content.Context;

/**
 * 服务接口的入口. 服务端地址读自 manifest 的 meta-data SDK_SERVER_URL.
 */
public final class BusinessProvider {

    private BusinessProvider() {
    }

    public static UploadService getUploadService(Context context) {
        return new UploadService(context);
    }
}

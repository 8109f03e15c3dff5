package com.facebook.applinks;

import android.content.Context;
import android.net.Uri;

/** Stand-in for Facebook's deferred app links: no install here came from a link, so there is none. */
public class AppLinkData {
    public interface CompletionHandler {
        void onDeferredAppLinkDataFetched(AppLinkData appLinkData);
    }

    public static void fetchDeferredAppLinkData(Context context, CompletionHandler completionHandler) {
        completionHandler.onDeferredAppLinkDataFetched(null);
    }

    public Uri getTargetUri() {
        return null;
    }
}

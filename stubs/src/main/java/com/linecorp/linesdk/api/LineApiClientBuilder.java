package com.linecorp.linesdk.api;

import android.content.Context;

/** Stand-in for the LINE SDK's client builder. */
public class LineApiClientBuilder {
    private final String channelId;

    /**
     * The context is ignored here.
     */
    public LineApiClientBuilder(Context context, String channelId) {
        this.channelId = channelId;
    }

    public LineApiClient build() {
        return new LineApiClient(channelId);
    }
}

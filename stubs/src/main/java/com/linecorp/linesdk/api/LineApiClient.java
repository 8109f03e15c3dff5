package com.linecorp.linesdk.api;

import com.linecorp.linesdk.LineAccessToken;
import com.linecorp.linesdk.LineApiError;
import com.linecorp.linesdk.LineApiResponse;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the LINE SDK's API client. There is no LINE server here: it keeps, per channel,
 * the token of the last stand-in login (see LineLoginApi); refreshing issues a new local one.
 */
public class LineApiClient {
    private static final Map<String, LineAccessToken> tokens = new HashMap<>();

    private final String channelId;

    LineApiClient(String channelId) {
        this.channelId = channelId;
    }

    /** Called by the stand-in login when it succeeds. */
    public static synchronized void storeToken(String channelId, LineAccessToken token) {
        tokens.put(channelId, token);
    }

    public LineApiResponse<LineAccessToken> getCurrentAccessToken() {
        synchronized (LineApiClient.class) {
            LineAccessToken token = tokens.get(channelId);
            return token == null ? LineApiResponse.<LineAccessToken>createAsError(new LineApiError("not logged in"))
                    : LineApiResponse.createAsSuccess(token);
        }
    }

    public LineApiResponse<LineAccessToken> refreshAccessToken() {
        synchronized (LineApiClient.class) {
            LineAccessToken old = tokens.get(channelId);
            if (old == null) {
                return LineApiResponse.createAsError(new LineApiError("not logged in"));
            }
            LineAccessToken token = new LineAccessToken(UUID.randomUUID().toString(), old.getExpiresInMillis(),
                    System.currentTimeMillis());
            tokens.put(channelId, token);
            return LineApiResponse.createAsSuccess(token);
        }
    }

    public LineApiResponse<?> logout() {
        synchronized (LineApiClient.class) {
            tokens.remove(channelId);
        }
        return LineApiResponse.createAsSuccess(null);
    }
}

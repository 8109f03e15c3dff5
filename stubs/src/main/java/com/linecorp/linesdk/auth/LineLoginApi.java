package com.linecorp.linesdk.auth;

import android.content.Context;
import android.content.Intent;

import com.linecorp.linesdk.LineAccessToken;
import com.linecorp.linesdk.LineApiError;
import com.linecorp.linesdk.LineApiResponseCode;
import com.linecorp.linesdk.LineCredential;
import com.linecorp.linesdk.LineProfile;
import com.linecorp.linesdk.api.LineApiClient;

import java.util.List;
import java.util.UUID;

/**
 * Stand-in for the LINE SDK's login API. There is no LINE app here: the login intent already
 * carries a login made up locally (one user per run, a new access token each time); whoever
 * answers the intent returns it as the result data, and no data means the user cancelled.
 */
public class LineLoginApi {
    private static final long TOKEN_LIFETIME = 30L * 24 * 3600 * 1000;
    private static final String userId = "U" + UUID.randomUUID().toString().replace("-", "");

    public static Intent getLoginIntent(Context context, String channelId, List<String> scopes) {
        Intent intent = new Intent("com.linecorp.linesdk.LOGIN");
        intent.putExtra("channelId", channelId);
        intent.putExtra("accessToken", UUID.randomUUID().toString());
        intent.putExtra("userId", userId);
        intent.putExtra("displayName", "LINE " + userId.substring(1, 7));
        return intent;
    }

    public static LineLoginResult getLoginResultFromIntent(Intent data) {
        if (data == null) {
            return new LineLoginResult(LineApiResponseCode.CANCEL, null, null, null);
        }
        String accessToken = data.getStringExtra("accessToken");
        if (accessToken == null) {
            return new LineLoginResult(LineApiResponseCode.INTERNAL_ERROR, null, null,
                    new LineApiError("no login result in the data"));
        }
        LineAccessToken token = new LineAccessToken(accessToken, TOKEN_LIFETIME, System.currentTimeMillis());
        LineApiClient.storeToken(data.getStringExtra("channelId"), token);
        LineProfile profile = new LineProfile(data.getStringExtra("userId"), data.getStringExtra("displayName"), null);
        return new LineLoginResult(LineApiResponseCode.SUCCESS, new LineCredential(token), profile, null);
    }
}

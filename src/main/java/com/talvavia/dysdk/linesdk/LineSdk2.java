/*
 * Wraps LINE Login. initSdk stores the channel ID, opens a private SharedPreferences file and
 * builds the API client. toLogin then starts the login screen, and the host forwards its
 * onActivityResult here, where the profile is saved to preferences and reported to a listener
 * through reflection. getUserId, getDisplayName and getPictureUrl read the saved profile back,
 * getCurrentAccessToken returns the client's token and refreshes it once it is past its expiry,
 * and logout blanks the profile and signs out on a worker thread. initSdk must run first: without
 * it, toLogin only shows a toast, and the methods that need the client or preferences return empty
 * values.
 */
package com.talvavia.dysdk.linesdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.linecorp.linesdk.LineAccessToken;
import com.linecorp.linesdk.LineApiResponse;
import com.linecorp.linesdk.api.LineApiClient;
import com.linecorp.linesdk.api.LineApiClientBuilder;
import com.linecorp.linesdk.auth.LineLoginApi;
import com.linecorp.linesdk.auth.LineLoginResult;
import com.talvavia.dysdk.common.utils.LogHelper;
import com.talvavia.dysdk.common.utils.ToastHelper;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public final class LineSdk2 {
    /**
     * onActivityResult ignores every other request code, so the caller must forward this code
     * unchanged. It fits in the lower 16 bits that compat and fragment hosts accept.
     */
    private final int REQUEST_CODE_LOGIN = 11100;

    /**
     * A single preference file holds the three profile fields that are saved on a successful login
     * and blanked on logout.
     */
    private final String SP_NAME = "LineSdk2Sp";
    private final String KAY_CURRENT_USER_ID = "LineSdk2_current_userId";
    private final String KAY_CURRENT_DISPLAY_NAME = "LineSdk2_current_displayName";
    private final String KAY_CURRENT_PICTURE_URL = "LineSdk2_current_pictureUrl";

    private SharedPreferences sp;
    private String channelId;
    private LineApiClient mLineApiClient;

    public LineSdk2() {
    }

    /**
     * @param channelId LINE 频道 Id
     * */
    public void initSdk(Context context, String channelId) {
        // A null context throws, but a blank channel ID only logs and returns, which leaves the
        // instance uninitialised so that later calls do nothing or return "".
        if (context == null) throw new NullPointerException("context is null");
        if (channelId == null || channelId.trim().isEmpty()) {
            printMsg("channel id is empty");
            return;
        }

        sp = context.getSharedPreferences(SP_NAME,Context.MODE_PRIVATE);

        this.channelId = channelId;

        printMsg("channelId " + channelId);

        // Built from the application context, so the client keeps no reference to the context
        // passed in.
        mLineApiClient = new LineApiClientBuilder(
                context.getApplicationContext(),
                channelId
        ).build();
    }

    /**
     * 登录
     * */
    public void toLogin(Activity activity) {
        if (activity == null) throw new NullPointerException("activity is null");

        // channelId is set only by a successful initSdk, so this catches a call made before
        // initialisation and launches nothing.
        if (channelId == null || channelId.trim().isEmpty()) {
            ToastHelper.show(activity,"\u8bf7\u5148\u521d\u59cb\u5316");
            return;
        }

        if (sp == null) {
            sp = activity.getSharedPreferences(SP_NAME,Context.MODE_PRIVATE);
        }

        try {
            // Only the profile scope is requested; onActivityResult reads the user ID, display
            // name and picture from the profile that comes back.
            Intent loginIntent = LineLoginApi.getLoginIntent(
                    activity, channelId, Arrays.asList(new String[]{"profile"})
            );

            activity.startActivityForResult(loginIntent, REQUEST_CODE_LOGIN);
        } catch (Exception e) {
            Log.e("ERROR", e.toString());
            ToastHelper.show(activity,e.toString());
        }
    }

    /**
     * 在需要处理登录结果的 activity 中重写方法调用本方法
     * @param resultListener SDK 内部使用反射调用  以下是方法描述
     *
     *                       成功
     *                       public void onSuccess(JSONObject jsonObject){
     *                            jsonObject: JSONObject 对象
     *                            格式     {
     *                                                  "accessToken":"",
     *                                                  "userId":"",
     *                                                  "displayName":"",
     *                                                  "pictureUrl":""
     *                                              }
     *                       }
     *                       用户取消
     *                       public void onCancel(){
     *
     *                       }
     *                       错误
     *                       public void onError(String errorMsg){
     *
     *                       }
     * */
    public void onActivityResult(int requestCode, int resultCode, Intent data, Object resultListener) {
        // Results for other request codes belong to the host and are ignored before the intent is
        // parsed.
        if (requestCode != REQUEST_CODE_LOGIN) return;

        LineLoginResult result = LineLoginApi.getLoginResultFromIntent(data);

        // SUCCESS and CANCEL have their own branches; any other response code falls to default,
        // which reports the message from the error data.
        switch (result.getResponseCode()) {
            case SUCCESS:
                String accessToken = result.getLineCredential().getAccessToken().getAccessToken();
                String userId = result.getLineProfile().getUserId();
                String displayName = result.getLineProfile().getDisplayName();
                // A profile without a picture is stored and reported with an empty pictureUrl.
                String pictureUrl = result.getLineProfile().getPictureUrl() == null ? "" : result.getLineProfile().getPictureUrl().toString();
                JSONObject json = new JSONObject();
                try {
                    json.put("accessToken",accessToken);
                    json.put("userId",userId);
                    json.put("displayName",displayName);
                    json.put("pictureUrl",pictureUrl);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // the access token is kept out of the log
                printMsg(" " + userId + " " + displayName + " " + pictureUrl);

                // Each field is committed synchronously on the calling thread before the listener
                // runs, so getUserId called inside onSuccess already returns the new value.
                if (sp != null) {
                    sp.edit().putString(KAY_CURRENT_USER_ID,userId).commit();
                    sp.edit().putString(KAY_CURRENT_DISPLAY_NAME,displayName).commit();
                    sp.edit().putString(KAY_CURRENT_PICTURE_URL,pictureUrl).commit();
                }

                // The profile stays saved even when no listener was given.
                if (resultListener == null) break;

                try {
                    // getMethod finds only public methods; a listener without
                    // onSuccess(JSONObject) just gets a printed stack trace.
                    Method method = resultListener.getClass().getMethod("onSuccess", JSONObject.class);
                    method.setAccessible(true);
                    method.invoke(resultListener,json);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
            case CANCEL:
                printMsg(" " + "Login canceled by user");
                if (resultListener == null) break;

                try {
                    Method method = resultListener.getClass().getMethod("onCancel");
                    method.setAccessible(true);
                    method.invoke(resultListener);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            default:
                String errorMsg = result.getErrorData().getMessage();
                printMsg(" " + errorMsg);
                if (resultListener == null) break;

                try {
                    Method method = resultListener.getClass().getMethod("onError", String.class);
                    method.setAccessible(true);
                    method.invoke(resultListener,errorMsg);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
        }
    }

    /**
     * Before initSdk has built the client, this returns without clearing anything.
     */
    public void logout() {
        if (mLineApiClient == null) return;

        // The profile is blanked right away, so getUserId and getCurrentAccessToken return "" at
        // once, even before the server sign-out finishes.
        if (sp != null) {
            sp.edit().putString(KAY_CURRENT_USER_ID,"").commit();
            sp.edit().putString(KAY_CURRENT_DISPLAY_NAME,"").commit();
            sp.edit().putString(KAY_CURRENT_PICTURE_URL,"").commit();
        }

        // The client's logout call runs on its own thread; any exception it throws is printed and
        // dropped.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    mLineApiClient.logout();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }).start();
    }



    /**
     * 获取 token
     * */
    public String getCurrentAccessToken() {
        // Gives "" before initSdk, when the client has no token, or when the client's token lookup
        // did not succeed.
        if (mLineApiClient == null) return "";

        if (mLineApiClient.getCurrentAccessToken() == null) return "";

        if (!mLineApiClient.getCurrentAccessToken().isSuccess()) return "";

        // A blank saved user ID, as left by logout, gives "" even if the client still holds a
        // token; when sp is null this check is skipped.
        if (sp != null) {
            String userId = sp.getString(KAY_CURRENT_USER_ID,"");
            if ("".equals(userId == null ? "" : userId.trim())) return "";
        }

        long expiresIn = ((LineAccessToken)mLineApiClient.getCurrentAccessToken().getResponseData()).getEstimatedExpirationTimeMillis();
        long eit = ((LineAccessToken)mLineApiClient.getCurrentAccessToken().getResponseData()).getExpiresInMillis();
        long ict = ((LineAccessToken)mLineApiClient.getCurrentAccessToken().getResponseData()).getIssuedClientTimeMillis();
        // Compares the current clock with the estimated expiry in epoch milliseconds: if that
        // expiry is still 1,000 ms ahead, the stored token is returned; once it has passed, a
        // refresh is tried.
        if (System.currentTimeMillis() < expiresIn) {
            printMsg("token \u672a\u8fc7\u671f \u5931\u6548\u65f6\u95f4 " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(expiresIn));

            return ((LineAccessToken)mLineApiClient.getCurrentAccessToken().getResponseData()).getAccessToken();
        } else {
            printMsg("token \u5df2\u8fc7\u671f \u5f00\u59cb\u5237\u65b0token");

            // This refresh waits for its result on the calling thread; if it fails, the method
            // falls through and returns "".
            LineApiResponse<LineAccessToken> refreshAccessTokenResult = mLineApiClient.refreshAccessToken();
            if (refreshAccessTokenResult.isSuccess()) {
                long newExpiresIn = refreshAccessTokenResult.getResponseData().getEstimatedExpirationTimeMillis();

                printMsg("\u65b0token \u5931\u6548\u65f6\u95f4 " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(newExpiresIn));
                return refreshAccessTokenResult.getResponseData().getAccessToken();
            }
        }

        return "";
    }

    /**
     * Reads the value saved at login rather than asking the client, so it is "" before initSdk and
     * after logout.
     */
    public String getUserId() {
        if (sp == null) return "";

        return sp.getString(KAY_CURRENT_USER_ID,"");
    }

    public String getDisplayName() {
        if (sp == null) return "";

        return sp.getString(KAY_CURRENT_DISPLAY_NAME,"");
    }

    public String getPictureUrl() {
        if (sp == null) return "";

        return sp.getString(KAY_CURRENT_PICTURE_URL,"");
    }

    /**
     * 分享到LINE
     * */
    public void share() {
        if (mLineApiClient == null) return;


    }

    /**
     * All messages are logged at error level, tagged with the class's simple name.
     */
    private void printMsg(String log) {
        LogHelper.e(this.getClass().getSimpleName(),log);
    }
}

/*
 * An abstract Activity base that reads its settings from manifest meta-data in onCreate, calls the
 * game server, and reports each result to the Unity object GameCenter as a named message. Every
 * server request goes through callServer. It appends the non-null parameters to the URL query and
 * POSTs through HttpConnect. Its Answer then receives the parsed JSON only when code is 0, and
 * null otherwise. Fields such as mPlatformUserId, mCurrentServerId, mServerListUrl and
 * mUserinfoUrl are shared state that subclasses fill before the calls that send them. Dynamic
 * update takes two calls: dynamicUpdate builds the pending list, then updateFiles downloads it.
 */
package com.ixnevio.gamecenter;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import com.talvavia.dysdk.ShunbDySdk;
import com.talvavia.dysdk.ui.widget.FloatView;
import com.ixnevio.gamecenter.net.CallBack;
import com.ixnevio.gamecenter.net.HttpConnect;
import com.ixnevio.gamecenter.net.Message;
import com.ixnevio.sdk.utils.BaseHelper;
import com.unity3d.player.UnityPlayer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.UUID;

/**
 * 游戏中心基类: 与游戏服务器的通信(服务器列表, 商品列表, 登录游戏服, 设备 id, 角色信息, 步骤信息, 维护公告,
 * 动态更新), 悬浮窗, 以及发给游戏(Unity)的消息. 设置来自 manifest 的 meta-data:
 * DEBUG_MODE, GAME_DOMAIN_URL, GAME_PLATFORM, GAME_ID.
 * 游戏服务器的回答是 JSON, code 为 0 表示成功.
 */
public abstract class Basic extends Activity {

    private static final String TAG = "Basic";
    /** 接收消息的 Unity 物体: 消息名是它的方法名, 消息内容是参数 */
    protected static final String UNITY_GAME_OBJECT = "GameCenter";
    /**
     * Action the receiver in initIxnevio listens for; on API 33+ it is registered non-exported, so
     * broadcasts from other apps are not delivered to it.
     */
    private static final String ACTION_FLOAT_VIEW = "com.talvavia.dysdk.ACTION_VIEW_FLOAT_REMOVE";

    protected Context ctx;
    /** SDK 悬浮窗: 初始化结果决定是否加到窗口, 登录成功后显示 */
    protected FloatView floatView;
    /** 游戏最近一次调用 GameCenterActivity 时传入的参数 */
    protected String lastCallArgument;

    // 设置
    protected String domail_url;
    /**
     * Raw GAME_PLATFORM value, sent to Unity unchanged by platform().
     */
    protected String mCurrPlatfrom;
    protected String gameId;
    /** 支付回调地址, 游戏服务器未下发时为 null */
    protected String mPaycallbackUrl;
    /**
     * ANDROID_ID of this device, sent as deviceid by stepInfo.
     */
    protected String deviceId;
    /**
     * UUID created on first run and kept in the "ixnevio" preferences under "deviceid", so it
     * stays the same across restarts until app data is cleared.
     */
    protected String ixnevio_deviceid;

    // 登录游戏
    protected String mPlatformUserId;
    /**
     * Full URL used by serverList; when null the request fails and Unity gets
     * GET_SERVER_LIST_FAILED.
     */
    protected String mServerListUrl;
    /**
     * Full URL used by updateInfoBasic; when null, Unity receives an empty USER_INFO.
     */
    protected String mUserinfoUrl;
    /**
     * Sent as sid by maintainNotice and goodsList; left out of the query while null.
     */
    protected String mCurrentServerId;
    protected String mCurrentServerUrl;
    /**
     * Replaced only by a successful serverList, so a failed refresh keeps the previous list.
     */
    protected JSONArray mServerList;
    /**
     * Set by goodsList for the plain list and kept when a later request fails.
     */
    protected JSONArray mProductList;
    /**
     * Set by goodsList only when the pro flag is true.
     */
    protected JSONArray mProductList_pro;

    // 角色
    protected String gameGoleLevel;
    protected String gameRoleId;
    protected String gameRoleName;
    protected String gameZoneId;
    protected String gameZoneName;
    protected String gameExtra;
    protected String gameVip;
    protected String gameMoney;
    protected String gameExtraPay;

    /**
     * DEBUG_MODE meta-data; false when the key is absent or meta-data cannot be read.
     */
    private boolean debugMode;
    /**
     * Non-null only between initIxnevio and onDestroy; the null check in onDestroy skips
     * unregistering when initIxnevio was never called.
     */
    private BroadcastReceiver floatViewReceiver;
    /** dynamicUpdate 得到的待下载文件, updateFiles 开始下载时清空 */
    private JSONArray updateList;
    /**
     * Set together with updateList at the end of a successful dynamicUpdate answer.
     */
    private String updateFolder;

    /**
     * Per-request continuation for callServer; it runs on the main thread because HttpConnect
     * posts its callback through the main Looper.
     */
    private interface Answer {
        /** @param data 成功的回答; 失败时为 null */
        void onAnswer(JSONObject data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ctx = this;
        UnityPlayer.currentActivity = this;
        Bundle meta = null;
        try {
            meta = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA).metaData;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // A missing package entry or a manifest without meta-data both fall back to an empty
        // Bundle, so every setting below takes its default (false or null) instead of throwing.
        if (meta == null) {
            meta = new Bundle();
        }
        debugMode = meta.getBoolean("DEBUG_MODE", false);
        // When GAME_DOMAIN_URL is absent, url() returns null, so every path-based request fails
        // and its Answer gets null.
        domail_url = metaString(meta, "GAME_DOMAIN_URL");
        mCurrPlatfrom = metaString(meta, "GAME_PLATFORM");
        gameId = metaString(meta, "GAME_ID");
        deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        // 本机的游卡设备 id: 第一次运行时生成并保存
        SharedPreferences prefs = getSharedPreferences("ixnevio", MODE_PRIVATE);
        ixnevio_deviceid = prefs.getString("deviceid", null);
        // First run: no stored id yet, so one is generated; apply() writes in the background but
        // updates the in-memory preferences at once.
        if (ixnevio_deviceid == null) {
            ixnevio_deviceid = UUID.randomUUID().toString();
            prefs.edit().putString("deviceid", ixnevio_deviceid).apply();
        }
        // Created here but shown or hidden only through the broadcast handled in initIxnevio.
        floatView = new FloatView(this);
    }

    /** 数字的 meta-data 值被编译成整数, 这里统一转成字符串 */
    private static String metaString(Bundle meta, String key) {
        // A number declared in meta-data arrives as an Integer, e.g. 42 becomes "42"; an absent
        // key gives null.
        Object value = meta.get(key);
        return value == null ? null : String.valueOf(value);
    }

    /**
     * SDK 初始化成功时广播 floatViewShow: true 把悬浮窗加到窗口, false 移除
     */
    protected void initIxnevio() {
        floatViewReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A broadcast without the floatViewShow extra counts as false and hides the view.
                if (intent.getBooleanExtra("floatViewShow", false)) {
                    floatView.show();
                } else {
                    floatView.hide();
                }
            }
        };
        IntentFilter filter = new IntentFilter(ACTION_FLOAT_VIEW);
        // From API 33 (TIRAMISU) a context-registered receiver must state whether it is exported;
        // older versions take no flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(floatViewReceiver, filter, RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(floatViewReceiver, filter);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Forwards the lifecycle to the SDK singleton so it can track the foreground activity.
        ShunbDySdk.getInstance().onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        ShunbDySdk.getInstance().onPause(this);
    }

    @Override
    protected void onDestroy() {
        if (floatViewReceiver != null) {
            unregisterReceiver(floatViewReceiver);
            floatViewReceiver = null;
        }
        // floatView is created in onCreate, so it is non-null here even when initIxnevio never
        // ran.
        floatView.hide();
        super.onDestroy();
    }

    protected boolean isDebugMode() {
        return debugMode;
    }

    protected void sendMessageToUnityPlayer(String msgName, String arg) {
        BaseHelper.log(TAG, "to unity: " + msgName + " " + arg);
        // A null arg is sent as "", so Unity always receives a string parameter.
        UnityPlayer.UnitySendMessage(UNITY_GAME_OBJECT, msgName, arg == null ? "" : arg);
    }

    /**
     * Login, payment and social actions are left to subclasses, which use the server calls and
     * messages of this base.
     */
    protected abstract void checkLoginStatus();

    protected abstract void accountLogin(String username);

    protected abstract void quickLogin(String username);

    protected abstract void loginChange();

    protected abstract void buyCommodityById(String id);

    protected abstract void showSocial();

    /**
     * 数组中 key 的值等于 value 的第一个元素
     */
    protected JSONObject getJSONObjectByJSONArray(String key, String value, JSONArray list) throws JSONException {
        // Linear scan; getString coerces, so a numeric 7 matches value "7". Items lacking the key
        // are skipped, a non-object element throws, and no match throws JSONException rather than
        // returning null.
        for (int i = 0; i < list.length(); i++) {
            JSONObject item = list.getJSONObject(i);
            if (item.has(key) && item.getString(key).equals(value)) {
                return item;
            }
        }
        throw new JSONException("no element with " + key + "=" + value);
    }

    /**
     * 获取服务器列表
     */
    protected void serverList() {
        callServer(mServerListUrl, new Answer() {
            @Override
            public void onAnswer(JSONObject data) {
                // A code-0 answer without a "list" array is treated the same as a failed request.
                JSONArray list = data == null ? null : data.optJSONArray("list");
                if (list == null) {
                    sendMessageToUnityPlayer(Message.GET_SERVER_LIST_FAILED, "");
                    return;
                }
                mServerList = list;
                sendMessageToUnityPlayer(Message.GET_SERVER_LIST_SUCCESS, list.toString());
            }
        }, "platformuserid", mPlatformUserId);
    }

    /**
     * 登录游戏服务器, 成功时把 session 发给游戏
     */
    protected void LoginServer(String url) {
        callServer(url, new Answer() {
            @Override
            public void onAnswer(JSONObject data) {
                // optString gives "" for a missing session, so a successful answer without one
                // still reports LOGIN_FAILED; the url is used as given, with no extra parameters.
                String session = data == null ? "" : data.optString("session");
                if ("".equals(session)) {
                    sendMessageToUnityPlayer(Message.LOGIN_FAILED, "");
                } else {
                    sendMessageToUnityPlayer(Message.USER_SESSION_ID, session);
                }
            }
        });
    }

    /**
     * 发送游卡设备 id
     */
    protected void sendIxnevioDeviceId(String ixnevioDeviceId, String deviceId, String type, String flag, String serverId) {
        // The result is only logged and Unity gets no message; null arguments are dropped from the
        // query.
        callServer(url("/device_id"), logAnswer("sendIxnevioDeviceId"), "ixnevio_deviceid", ixnevioDeviceId,
                "deviceid", deviceId, "type", type, "flag", flag, "sid", serverId, "platformuserid", mPlatformUserId);
    }

    /**
     * 上报角色信息, 服务器保存后通知游戏 data_success
     */
    protected void sendRoleinfo(String userId, String serverId, String roleName, String level, String extra) {
        callServer(url("/role_info"), new Answer() {
            @Override
            public void onAnswer(JSONObject data) {
                // Only success is reported; on failure Unity receives nothing.
                if (data != null) {
                    sendMessageToUnityPlayer(Message.DATA_SUCCESS, "");
                }
            }
        }, "platformuserid", userId, "sid", serverId, "rolename", roleName, "level", level, "extra", extra);
    }

    protected void stepInfo(String step) {
        // An empty desc is still sent, because callServer drops only null values.
        stepInfo(step, "");
    }

    /**
     * 上报游戏步骤
     */
    protected void stepInfo(String step, String stepDesc) {
        callServer(url("/step_info"), logAnswer("stepInfo " + step), "step", step, "desc", stepDesc,
                "ixnevio_deviceid", ixnevio_deviceid, "deviceid", deviceId, "platformuserid", mPlatformUserId);
    }

    /**
     * 获取维护公告; 失败时公告为空
     */
    protected void maintainNotice() {
        callServer(url("/maintain_notice"), new Answer() {
            @Override
            public void onAnswer(JSONObject data) {
                // An answer without "notice" also gives "" through optString.
                sendMessageToUnityPlayer(Message.GET_MAINTAINNOTICE, data == null ? "" : data.optString("notice"));
            }
        }, "sid", mCurrentServerId);
    }

    protected void platform() {
        sendMessageToUnityPlayer(Message.GET_PLATFORM_SUCCESS, mCurrPlatfrom);
    }

    protected void platformUserId() {
        sendMessageToUnityPlayer(Message.GET_PLATFORM_USERID_SUCCESS, mPlatformUserId);
    }

    /**
     * 获取商品列表; 失败时列表为空
     */
    protected void getShopPropsList() {
        goodsList("/goods_list", Message.PAY_GOODS_LIST, false);
    }

    /**
     * 获取商品列表(标准版SDK); 失败时列表为空
     */
    protected void getShopPropsList_pro() {
        goodsList("/goods_list_pro", Message.PAY_GOODS_LIST_PRO, true);
    }

    private void goodsList(String path, final String msgName, final boolean pro) {
        callServer(url(path), new Answer() {
            @Override
            public void onAnswer(JSONObject data) {
                JSONArray list = data == null ? null : data.optJSONArray("list");
                // On failure the stored list is kept, but Unity still receives "" so it can tell
                // the request failed.
                if (list != null && pro) {
                    mProductList_pro = list;
                } else if (list != null) {
                    mProductList = list;
                }
                sendMessageToUnityPlayer(msgName, list == null ? "" : list.toString());
            }
        }, "sid", mCurrentServerId, "platformuserid", mPlatformUserId);
    }

    /**
     * 获取玩家信息(login_three 给出的 userinfourl)
     */
    protected void updateInfoBasic() {
        callServer(mUserinfoUrl, new Answer() {
            @Override
            public void onAnswer(JSONObject data) {
                // A missing or non-object "info" is sent to Unity as "".
                JSONObject info = data == null ? null : data.optJSONObject("info");
                sendMessageToUnityPlayer(Message.USER_INFO, info == null ? "" : info.toString());
            }
        }, "platformuserid", mPlatformUserId);
    }

    /**
     * 获取更新列表: 本地(files/目录名/)没有或 md5 不同的文件待下载, 把它们的总大小发给游戏
     */
    protected void dynamicUpdate(final String folder) {
        callServer(url("/dynamic_update"), new Answer() {
            @Override
            public void onAnswer(JSONObject data) {
                JSONArray files = data == null ? null : data.optJSONArray("files");
                if (files == null) {
                    sendMessageToUnityPlayer(Message.GET_DYNAMIC_UPDATE_FAILED, "");
                    return;
                }
                JSONArray pending = new JSONArray();
                long total = 0;
                for (int i = 0; i < files.length(); i++) {
                    JSONObject file = files.optJSONObject(i);
                    // Each name is a path relative to files/<folder>/ in app-private storage and
                    // may contain subfolders.
                    File local = new File(getFilesDir(), folder + "/" + file.optString("name"));
                    // md5 returns "" for a missing file, so a file absent locally is queued
                    // whenever the server gives a non-empty md5. For example, sizes 100 and 250
                    // with only the second missing give total 250.
                    if (!file.optString("md5").equals(md5(local))) {
                        pending.put(file);
                        total += file.optLong("size");
                    }
                }
                // Stored only after the full scan; a failed request leaves any earlier list in
                // place.
                updateList = pending;
                updateFolder = folder;
                sendMessageToUnityPlayer(Message.GET_DYNAMIC_UPDATE_TOTAL_SIZE, String.valueOf(total));
            }
        }, "folder", folder);
    }

    /**
     * 下载 dynamicUpdate 得到的文件, 进度(百分比)变化时通知游戏
     */
    protected void updateFiles() {
        // The list is taken and cleared before the thread starts, so a second call, or a call with
        // no successful dynamicUpdate, reports failure instead of downloading again.
        final JSONArray files = updateList;
        final String folder = updateFolder;
        updateList = null;
        if (files == null) {
            sendMessageToUnityPlayer(Message.GET_DYNAMIC_UPDATE_FAILED, "");
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Total is recomputed from the listed sizes; a missing size counts as 0.
                long total = 0;
                for (int i = 0; i < files.length(); i++) {
                    total += files.optJSONObject(i).optLong("size");
                }
                long done = 0;
                // Starts at -1 so the first computed percentage, even 0, is always sent.
                int lastPer = -1;
                String name = "";
                try {
                    for (int i = 0; i < files.length(); i++) {
                        JSONObject file = files.getJSONObject(i);
                        name = file.getString("name");
                        File target = new File(getFilesDir(), folder + "/" + name);
                        // Creates the folder and any subfolders in the name before writing.
                        target.getParentFile().mkdirs();
                        HttpURLConnection conn = (HttpURLConnection) new URL(file.getString("url")).openConnection();
                        // Any non-2xx status aborts this file and all the files after it.
                        if (conn.getResponseCode() / 100 != 2) {
                            throw new Exception("HTTP " + conn.getResponseCode());
                        }
                        InputStream in = conn.getInputStream();
                        // Overwrites any existing local copy of the file.
                        FileOutputStream out = new FileOutputStream(target);
                        byte[] buf = new byte[4096];
                        int n;
                        while ((n = in.read(buf)) != -1) {
                            out.write(buf, 0, n);
                            done += n;
                            // Percentage of all bytes so far, capped at 100 when the actual sizes
                            // exceed the listed ones. For example, total 250 with 100 bytes done
                            // gives 40. A total of 0 reports 100.
                            int per = total > 0 ? (int) Math.min(100, done * 100 / total) : 100;
                            // Only changes are sent, so Unity gets at most about 101 progress
                            // messages however many reads happen.
                            if (per != lastPer) {
                                lastPer = per;
                                postToUnity(Message.GET_DYNAMIC_UPDATE_PER, String.valueOf(per));
                            }
                        }
                        out.close();
                        in.close();
                        conn.disconnect();
                        // Checked after the file is written; a mismatch stops the remaining
                        // downloads, and files already written stay on disk.
                        if (!file.optString("md5").equals(md5(target))) {
                            throw new Exception("md5 mismatch");
                        }
                    }
                    postToUnity(Message.GET_DYNAMIC_UPDATE_SUCCESS, "");
                } catch (Exception e) {
                    BaseHelper.log(TAG, "download " + name + " failed: " + e);
                    // Sends the name of the file that failed, or "" if the failure came before the
                    // first name was read.
                    postToUnity(Message.GET_DYNAMIC_UPDATE_FAILED, name);
                }
            }
        }).start();
    }

    /**
     * Moves messages from the download thread onto the UI thread before they reach
     * UnitySendMessage.
     */
    private void postToUnity(final String msgName, final String arg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                sendMessageToUnityPlayer(msgName, arg);
            }
        });
    }

    /** 文件的 md5(小写十六进制); 不是文件或读取失败时为 "" */
    private static String md5(File file) {
        if (!file.isFile()) {
            return "";
        }
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            InputStream in = new FileInputStream(file);
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                digest.update(buf, 0, n);
            }
            in.close();
            StringBuilder sb = new StringBuilder();
            // %02x prints a negative byte as its unsigned value, e.g. -1 as "ff", so each byte
            // gives two digits and the result has 32 characters.
            for (byte b : digest.digest()) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }

    private String url(String path) {
        // A null domain stays null; plain string concatenation would otherwise build a "null"
        // prefixed path.
        return domail_url == null ? null : domail_url + path;
    }

    private Answer logAnswer(final String what) {
        return new Answer() {
            @Override
            public void onAnswer(JSONObject data) {
                BaseHelper.log(TAG, what + (data == null ? " failed" : " ok"));
            }
        };
    }

    /**
     * POST 到游戏服务器, 参数(名, 值, ...; 值为 null 的略去)放在查询串里
     */
    private void callServer(String base, final Answer answer, String... params) {
        String url = base;
        if (url != null) {
            StringBuilder sb = new StringBuilder(url);
            // Uses & when the base already has a query; a base ending in ?x=1 with sid 5 becomes
            // ?x=1&sid=5.
            char sep = url.indexOf('?') < 0 ? '?' : '&';
            try {
                // Reads name/value pairs; a trailing name without a value is ignored.
                for (int i = 0; i + 1 < params.length; i += 2) {
                    // sep becomes & only after a pair is actually appended, so skipped nulls never
                    // leave a stray separator.
                    if (params[i + 1] != null) {
                        sb.append(sep).append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
                        sep = '&';
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            url = sb.toString();
        }
        // A null url still goes to HttpConnect, whose URL constructor throws and is caught, so the
        // Answer gets null.
        new HttpConnect().post(url, new CallBack() {
            @Override
            public void callBack(String result) {
                JSONObject data = null;
                try {
                    if (result != null) {
                        data = new JSONObject(result);
                        // A missing code counts as -1, so only an explicit code 0 passes the
                        // answer on.
                        if (data.optInt("code", -1) != 0) {
                            BaseHelper.log(TAG, "server: " + result);
                            data = null;
                        }
                    }
                } catch (JSONException e) {
                    // Output that is not JSON leaves data null, so the Answer sees a failure.
                    BaseHelper.log(TAG, "not json: " + result);
                }
                answer.onAnswer(data);
            }
        });
    }
}

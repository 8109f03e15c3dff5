/*
 * Client for the SDK server: each public method names a path and a response type and passes them
 * to post. post copies the params into a form map and adds a sign computed by ParamSigner, then
 * hands the map to ApiClient. The base URL is fixed at construction, either from meta-data or
 * given directly, and ends in a slash so paths join cleanly. Results reach the ResultCallback as
 * the requested BaseResponse subtype.
 */
package com.talvavia.dysdk.business;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.talvavia.dysdk.business.api.response.InitResponse;
import com.talvavia.dysdk.business.api.response.LoginResponse;
import com.talvavia.dysdk.business.api.response.RoleUploadResponse;
import com.talvavia.dysdk.business.api.result.RegisterResult;
import com.talvavia.dysdk.business.data.model.ImageResponse;
import com.talvavia.dysdk.business.data.model.ShareInfo;
import com.talvavia.dysdk.business.data.model.ShareResponse;
import com.talvavia.dysdk.business.http.ApiClient;
import com.talvavia.dysdk.business.http.BaseResponse;
import com.talvavia.dysdk.business.net.response.PayOrderResponse;
import com.talvavia.dysdk.business.net.response.RegisterResponse;
import com.talvavia.dysdk.util.ParamSigner;

import java.util.HashMap;
import java.util.Map;

/**
 * SDK 服务端接口. 每个方法把参数(加上签名 sign)以表单 POST 到服务端地址下的一个路径; 请求在后台线程,
 * 结果在主线程交给回调.
 */
public class UploadService {
    /**
     * Always ends in "/"; when SDK_SERVER_URL is missing it is just "/".
     */
    private final String baseUrl;

    public UploadService(Context context) {
        this(readServerUrl(context));
    }

    public UploadService(String baseUrl) {
        // For example, a base ending in "api" becomes "api/", and "pay/order" then joins to
        // "api/pay/order"; a null baseUrl throws NullPointerException here.
        this.baseUrl = baseUrl.endsWith("/") ? baseUrl : baseUrl + "/";
    }

    /** SDK 初始化: cpid, cpgameid */
    public void init(Map<String, String> params, ResultCallback<InitResponse> callback) {
        post("init", params, InitResponse.class, callback);
    }

    /** 账号登录: username, password */
    public void login(Map<String, String> params, ResultCallback<LoginResponse> callback) {
        post("login", params, LoginResponse.class, callback);
    }

    /** 一键(游客)注册: 服务端生成账号和密码 */
    public void visitorRegister(Map<String, String> params, ResultCallback<RegisterResult> callback) {
        post("visitor_register", params, RegisterResult.class, callback);
    }

    /** 注册: username, password */
    public void register(Map<String, String> params, ResultCallback<RegisterResponse> callback) {
        post("register", params, RegisterResponse.class, callback);
    }

    /** 第三方登录: platform, token, third_uid; 账号在首次登录时建立 */
    public void loginThird(Map<String, String> params, ResultCallback<LoginResponse> callback) {
        post("login_third", params, LoginResponse.class, callback);
    }

    /** 找回密码第1步, 发送验证码: username, email */
    public void sendVerifyCode(Map<String, String> params, ResultCallback<PayOrderResponse> callback) {
        post("findpsw/send_code", params, PayOrderResponse.class, callback);
    }

    /** 找回密码第2步, 核对验证码: username, code */
    public void verifyCode(Map<String, String> params, ResultCallback<PayOrderResponse> callback) {
        post("findpsw/verify", params, PayOrderResponse.class, callback);
    }

    /** 找回密码第3步, 重置密码: username, code, password */
    public void resetPassword(Map<String, String> params, ResultCallback<PayOrderResponse> callback) {
        post("findpsw/reset", params, PayOrderResponse.class, callback);
    }

    /**
     * Posts role details to "role" exactly as the caller built them.
     */
    public void uploadRoleInfo(Map<String, String> params, ResultCallback<RoleUploadResponse> callback) {
        post("role", params, RoleUploadResponse.class, callback);
    }

    /** 预下单: 应答 data 带 order_id 与 forceapppay */
    public void payOrder(Map<String, String> params, ResultCallback<PayOrderResponse> callback) {
        post("pay/order", params, PayOrderResponse.class, callback);
    }

    /**
     * Purchase reports differ only in path: this one posts to "pay/google".
     */
    public void uploadGoogle(Map<String, String> params, ResultCallback<PayOrderResponse> callback) {
        post("pay/google", params, PayOrderResponse.class, callback);
    }

    /**
     * Same form handling as uploadGoogle, posted to "pay/onestore".
     */
    public void uploadOneStore(Map<String, String> params, ResultCallback<PayOrderResponse> callback) {
        post("pay/onestore", params, PayOrderResponse.class, callback);
    }

    /**
     * Posts to "deeplink" with the caller's fields plus sign.
     */
    public void uploadDeeplink(Map<String, String> params, ResultCallback<PayOrderResponse> callback) {
        post("deeplink", params, PayOrderResponse.class, callback);
    }

    /**
     * Posts to "fb_link_install" with the caller's fields plus sign.
     */
    public void uploadFbLinkInstall(Map<String, String> params, ResultCallback<PayOrderResponse> callback) {
        post("fb_link_install", params, PayOrderResponse.class, callback);
    }

    /** 礼包列表: token, gameid */
    public void loadGiftPackages(Map<String, String> params, ResultCallback<ShareResponse> callback) {
        post("gift/list", params, ShareResponse.class, callback);
    }

    /** 领取礼包: token, package_id */
    public void requestGiftPackage(Map<String, String> params, ResultCallback<PayOrderResponse> callback) {
        post("gift/request", params, PayOrderResponse.class, callback);
    }

    /** 礼包图片: image_id; 应答为图片数据 */
    public void loadGiftImage(Map<String, String> params, ResultCallback<ImageResponse> callback) {
        post("gift/image", params, ImageResponse.class, callback);
    }

    /** 分享上报: token, gift_id, post_id, type */
    public void reportShare(Map<String, String> params, ResultCallback<ShareInfo> callback) {
        post("share/report", params, ShareInfo.class, callback);
    }

    private <T extends BaseResponse> void post(String path, Map<String, String> params, Class<T> type,
                                               ResultCallback<T> callback) {
        // Works on a new map, so the caller's map is left unchanged; null keys are dropped and
        // null values sent as "", so the signer and the form never get a null value.
        Map<String, String> form = new HashMap<>();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (entry.getKey() != null) {
                    form.put(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
                }
            }
        }
        // A sign already supplied by the caller is sent as is; otherwise the sign is computed over
        // every other field, on a copy made before sign is added.
        if (!form.containsKey("sign")) {
            form.put("sign", ParamSigner.sign(new HashMap<>(form)));
        }
        // The full URL is baseUrl plus the path, e.g. "/" + "login" when no server URL is
        // configured.
        ApiClient.post(baseUrl + path, form, type, callback);
    }

    /**
     * Returns "" rather than null when the package, the meta-data or the key is missing;
     * Bundle.getString also gives null for a non-String value, so a numeric value yields "".
     */
    private static String readServerUrl(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            String url = info.metaData == null ? null : info.metaData.getString("SDK_SERVER_URL");
            return url == null ? "" : url;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}

package com.talvavia.dysdk.ui.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.talvavia.dysdk.ShunbDySdk;
import com.talvavia.dysdk.ShunbDySdkImpl;
import com.talvavia.dysdk.presenter.ShareController;
import com.talvavia.dysdk.presenter.ShareLoader;
import com.talvavia.dysdk.business.net.response.PayOrderResponse;
import com.talvavia.dysdk.business.data.model.ShareInfo;
import com.talvavia.dysdk.business.data.model.ShareResponse;
import com.talvavia.dysdk.common.annotation.ResInjectType;
import com.talvavia.dysdk.common.annotation.LayoutRes;
import com.talvavia.dysdk.common.annotation.ViewInject;
import com.talvavia.dysdk.entity.LogoutResult;
import com.talvavia.dysdk.plugins.facebook.CallBack;
import com.talvavia.dysdk.plugins.google.GoogleLoginPlugin;
import com.talvavia.dysdk.plugins.google.GooglePlugin;
import com.talvavia.dysdk.plugins.linesdk.LinePlugin;
import com.talvavia.dysdk.plugins.twitter.TwitterPlugin;
import com.talvavia.dysdk.ui.listener.ShareListener;
import com.talvavia.dysdk.ui.dialog.VerifyCerDialog;
import com.talvavia.dysdk.util.UserAgentUtil;
import com.talvavia.dysdk.zxing.android.CaptureActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * 说明: 个人中心
 */
@LayoutRes(name = "shunbdysdk_activity_user")
public class UserActivity extends BaseActivity implements ShareListener {

    /**
     * These views are never assigned in this class; they are resolved by resource name through the
     * ViewInject annotation, and every use below comes after super.onCreate.
     */
    @ViewInject(name = "shunbdy_sdk_user_webview_center", type = ResInjectType.VIEW)
    private WebView webView;

    /**
     * Overlay that covers the page while it loads; onPageStarted shows it and onPageFinished hides
     * it.
     */
    @ViewInject(name = "shunbdy_sdk_user_center_view_loading", type = ResInjectType.VIEW)
    private View loadingView;

    /**
     * Spinner inside the loading overlay; onAttachedToWindow starts its rotation and
     * onDetachedFromWindow stops it.
     */
    @ViewInject(name = "shunbdy_sdk_user_center_iview_loading", type = ResInjectType.VIEW)
    private ImageView loadingIcon;

    /**
     * Created only when a token exists, so onDestroy null-checks it before calling release.
     */
    private GoogleLoginPlugin googleHelper;// goolge
    private final String TAG = UserActivity.class.getSimpleName();
    /**
     * Certificate dialog built once by showSslErrorDialog and reused; pendingSslHandler holds the
     * SslErrorHandler its buttons act on.
     */
    private VerifyCerDialog sslErrorDialog;
    private SslErrorHandler pendingSslHandler;
    /**
     * Built in onCreate on the UI thread, so runnables posted from the WebView callbacks run
     * there.
     */
    private Handler handler;
    /**
     * Scheme and path that every page-to-app command link begins with; the gift URLs below and the
     * close, loginout and fbshare checks are built from it.
     */
    private final String fwindowPrefix = "qqy://gdk/fwindow/";
    /**
     * Opaque share dialog object from the Facebook plugin; it stays null when that plugin is
     * absent, and in that case fbshare gift links do nothing.
     */
    private Object shareHandle;
    /**
     * Facebook callback manager; it is passed to createShareDialog and receives every activity
     * result in onActivityResult.
     */
    private Object callbackManager;

    // 领取关注回复奖励url
    private final String commentGiftUrl = fwindowPrefix + "gift?type=comment";
    // 领取facebook分享奖励url
    private final String fbShareGiftUrl = fwindowPrefix + "gift?type=fbshare";
    // 领取line分享奖励url
    private final String lineShareGiftUrl = fwindowPrefix + "gift?type=lineshare";

    /**
     * Reports share events to the server; this activity is also its ShareListener.
     */
    private ShareLoader shareLoader;
    /**
     * Request code for the QR scanner; onActivityResult uses it to tell the scan result apart from
     * Facebook results.
     */
    private final int scanRequestCode = 10000;
    /**
     * Gift id from the last fbshare link; the share success callback reads it later, and it can
     * become null if that link had no gift_id.
     */
    private String giftId = "-1";




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature has to run before any content view is set, so it comes before
        // super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setFinishOnTouchOutside(false);
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        View view = window.getDecorView();
        view.setPadding(0, 0, 0, 0);

        // The window is stretched to fill the screen; the WebView inside it is sized separately by
        // adjustWebViewSize.
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);

        handler = new Handler();
        shareLoader = new ShareController(this, this);

        // The WebView clients and settings are set before the first loadUrl so the first request
        // already goes through them.
        configureWebView();            // 配置WebView
        adjustWebViewSize();

        // With no token the page cannot be opened, so the activity closes without loading anything
        // or creating plugins.
        String token = getLoginResult().getToken();
        if (token == null) {
            finish();
        } else {
            // The token is URL-encoded before it goes into the query; getEncodedToken falls back
            // to the raw token if encoding fails.
            webView.loadUrl("https://api.sdkhost.example/webview/Userv2?token=" + getEncodedToken());

            googleHelper = new GoogleLoginPlugin(this, ShunbDySdkImpl.getInstance().getRetryCount());
            ShunbDySdkImpl.getInstance().restorePurchases(this, googleHelper);

            // Stays null when no Facebook plugin is registered; startShare and onActivityResult
            // both check for that.
            callbackManager = ShunbDySdkImpl.getInstance().getFacebookPlugin() == null ? null : ShunbDySdkImpl.getInstance().getFacebookPlugin().getCallbackManager();

            startShare(callbackManager);
        }








    }

    /**
     * 获取URL编码
     */
    private String getEncodedToken() {

        // Reads the token again rather than taking it from onCreate, so handleScanResult can call
        // this too.
        String token = getLoginResult().getToken();
        try {
            token = URLEncoder.encode(token, "utf-8");
        } catch (Exception e) {
            e.printStackTrace();

        }
        return token;

    }

    /**
     * 配置webView
     */
    private void configureWebView() {
        // The first call disables remote debugging; the next check turns it back on only when the
        // app's manifest marks it debuggable. The setting is static and applies to every WebView
        // in the process.
        webView.setWebChromeClient(chromeClient);
        webView.setWebViewClient(webViewClient);
        // Remote debugging stays off, except in debuggable builds.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WebView.setWebContentsDebuggingEnabled(false);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && 0 != (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE)) {

            WebView.setWebContentsDebuggingEnabled(true);
        }

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setUseWideViewPort(true);//可以加载meta标签
        settings.setLoadWithOverviewMode(true); // 内容适应屏幕
        settings.setBuiltInZoomControls(false);
        settings.setSupportZoom(false); // 禁用缩放功能
        settings.setDisplayZoomControls(false);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setAllowFileAccess(true);
        settings.setLoadsImagesAutomatically(true);
        settings.setDefaultTextEncodingName("utf-8");

        // Keeps the platform user agent and adds the SDK's own string after a space; if the
        // platform gives null, only the SDK string is used.
        settings.setUserAgentString((settings.getUserAgentString() == null ? "" : settings.getUserAgentString() + " ")
                + UserAgentUtil.getUserAgent());


        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);
        webView.setScrollbarFadingEnabled(false);
        webView.setDrawingCacheEnabled(false);
        // clearCache(false) clears only the in-memory cache and leaves disk files in place.
        webView.clearCache(false);
        // 去掉webView背景
        webView.setBackgroundColor(Color.TRANSPARENT);
    }

    /**
     * Finishes portrait sizing after layout, when the WebView's real height is known. It removes
     * itself on its first call, so each adjustWebViewSize call gives exactly one run.
     */
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            Configuration configuration = UserActivity.this.getResources().getConfiguration();
            DisplayMetrics metrics = UserActivity.this.getResources().getDisplayMetrics();
            // Removing the listener first stops the requestLayout below from calling it again.
            webView.getViewTreeObserver().removeOnGlobalLayoutListener(this);

            // Portrait uses a height of 1.1 times the width that adjustWebViewSize chose. For
            // example, on 1080x1920 the width is 972 and h = (int)(972*1.1f) = 1069; a taller
            // current height wins, and the result is capped at 1920.
            if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT
                    ||configuration.orientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
                    ||configuration.orientation == ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT
                    ||configuration.orientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT) {
                // 竖屏
                int h = (int) ((int) (Math.min(metrics.widthPixels, metrics.heightPixels) * 0.9f) * 1.1f);
                logInfo("onGlobalLayout h = " + webView.getHeight());

                if (webView.getHeight() > h)
                    h = webView.getHeight();

                if (h > metrics.heightPixels)
                    h = metrics.heightPixels;
                webView.getLayoutParams().height = h;
                webView.requestLayout();
            } else {
                // 横屏
            }


        }
    };

    /**
     * 网页可后退时先后退
     */
    @Override
    public void onBackPressed() {
        // Goes back through the page's own history first and leaves the activity only when there
        // is no earlier page.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Orientation changes reach this method without recreating the activity, so the WebView is
        // sized again here.
        adjustWebViewSize();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // googleHelper was set only on the token branch of onCreate.
        if (googleHelper != null) { // 释放资源
            googleHelper.release();
        }
    }

    /**
     * Sets the WebView size from the current orientation. Portrait sets only the width and leaves
     * the height to layoutListener; landscape sets both at once, so the listener has nothing more
     * to do there.
     */
    private void adjustWebViewSize() {
        // The listener is added again on each call because it removes itself after running once.
        webView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        Configuration configuration = getResources().getConfiguration();
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT
                ||configuration.orientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
                ||configuration.orientation == ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT
                ||configuration.orientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT) {

            // 竖屏
            int w = (int) (Math.min(metrics.widthPixels, metrics.heightPixels) * 0.9f);
            webView.getLayoutParams().width = w;
            webView.requestLayout();

        } else {

            // 横屏
            int w = (int) (Math.max(metrics.widthPixels, metrics.heightPixels) * 0.61f);
            int h = (int) (Math.min(metrics.widthPixels, metrics.heightPixels) * 0.9f);
            webView.getLayoutParams().width = w;
            webView.getLayoutParams().height = h;
            webView.requestLayout();
        }
    }

    private WebViewClient webViewClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url == null)
                return super.shouldOverrideUrlLoading(view, url);
            else
                logInfo(url);

            // The close, loginout and fbshare prefixes do not overlap the gift URLs, so the order
            // of these checks does not change which branch runs.
            if (url.startsWith(fwindowPrefix + "close/")) {// 关闭
                finish();

                return true;
            } else if (url.startsWith(fwindowPrefix + "loginout/")) {// 退出
                // Order matters: the social plugins sign out first, then the SDK is told about the
                // logout, then the login dialog may be shown using this activity, and only after
                // that does the activity close.
                LogoutResult result = new LogoutResult().setSeccuss().setErrorMsg(getStringByName("shunbdy_sdk_msg_logout_succ"));
                logoutPlugins();
                ShunbDySdkImpl.getInstance().handleLogout(UserActivity.this, result); // 通知游戏退出
                if (ShunbDySdkImpl.getInstance().isClearOnLogout()) {
                    ShunbDySdk.getInstance().showLoginDialog(UserActivity.this, false);
                }
                UserActivity.this.finish();
                return true;
            } else if (url.startsWith(fwindowPrefix + "fbshare/")) {// 分享 回复
                // The share dialog is shown with this activity before it finishes.
                ShunbDySdkImpl.getInstance().showShareDialog(UserActivity.this);
                finish();
                return true;
            }else if (url.startsWith("qqy://gdk/qrcode")) {
                openQrScanner();
                return true;
            }else if (url.startsWith("qqy://gdk/openbrowser?link=")) {
                // Everything after link= is used as the target exactly as it is, with no decoding,
                // so the link can carry its own query string.
                Uri uri = Uri.parse(url.substring("qqy://gdk/openbrowser?link=".length()));
                Intent browser = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(browser);
                return true;
            } else if (url.startsWith(commentGiftUrl)) {// 关注回复
                // Needs a non-blank gift_id. A blank one makes the link do nothing, and one that
                // is missing completely also skips the action while the link is still counted as
                // handled.
                Map<String, String> map = parseQueryParams(url);
                if (map != null && map.containsKey("gift_id")) {
                    String giftId = map.get("gift_id") == null ? "" : map.get("gift_id").trim();
                    if ("".equals(giftId)) {
                        return true;
                    }
                    // The role id is empty when no role data has been set, so the request still
                    // goes out with an empty role_id.
                    String roleId = ShunbDySdkImpl.getInstance().getRoleData() == null ?
                            "" : ShunbDySdkImpl.getInstance().getRoleData().getRoleId();

                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // Opens the gift request outside the app; this uses the token as stored, not
                    // the encoded form from getEncodedToken.
                    intent.setData(Uri.parse("https://api.sdkhost.example/gift/positive?"
                            + "gift_id=" + giftId
                            + "&token=" + ShunbDySdkImpl.getInstance().getLoginResult().getToken()
                            + "&role_id=" + roleId));
                    startActivity(intent);

                    // The follow-up tip appears 5000 ms later, after the user has had time to see
                    // the opened page.
                    handler.postDelayed(new Runnable() {// 提示
                        @Override
                        public void run() {

                            showToastByResName("shunbdy_sdk_tips_share_1_comment_ok2");
                        }
                    }, 5000L);
                }
                return true;

            } else if (url.startsWith(fbShareGiftUrl)) {// facebook分享
                // ext holds the share payload; it is URL-decoded, and the raw text is kept if
                // decoding fails.
                Map<String, String> map = parseQueryParams(url);
                if (map != null && map.containsKey("ext")) {
                    String ext = map.get("ext") == null ? "" : map.get("ext").trim();

                    if ("".equals(ext)) {
                        logWarn("ext is null");
                        return true;
                    }
                    try {
                        ext = URLDecoder.decode(ext, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }

                    logInfo("ext " + ext);
                    // Stored in the field so the share callback from startShare can report this
                    // gift once the share completes.
                    giftId = map.get("gift_id");
                    if (shareHandle != null) {
                        final String shareExt = ext;
                        // Posting defers the dialog to a later turn of the UI thread, after this
                        // URL callback has returned.
                        handler.post(new Runnable() {

                            @Override
                            public void run() {

                                ShunbDySdkImpl.getInstance().getFacebookPlugin().showShareDialog(UserActivity.this, shareHandle, shareExt,
                                        getStringByName("shunbdy_sdk_msg_share_support_not"));// 显示分享
                            }
                        });

                    }

                }
                return true;
            } else if (url.startsWith(lineShareGiftUrl)) {
                // Unlike the other gift links, the fields here are optional: a missing title,
                // content or ext becomes an empty string, and the share still opens.
                Map<String, String> map = parseQueryParams(url);
                String title = map.get("title") == null ? "" : map.get("title").trim();

                try {
                    title = URLDecoder.decode(title, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                String content = map.get("content") == null ? "" : map.get("content").trim();
                try {
                    content = URLDecoder.decode(content, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                String ext = map.get("ext") == null ? "" : map.get("ext").trim();

                try {
                    ext = URLDecoder.decode(ext, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                StringBuilder builder = new StringBuilder();

                String text = title + "\n" + content + "\n" + ext + "\n";

                // The share is reported before the app is opened; gift_id is passed as it is, so
                // it may be null.
                shareLoader.reportLineShare(map.get("gift_id"));

                logInfo("title " + title);
                logInfo("content " + content);
                logInfo("ext " + ext);

                try {
                    text = URLEncoder.encode(text, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                builder.append("line://msg/text/" + text);

                Uri uri = Uri.parse(builder.toString());
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);


                return true;
            }
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            loadingView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            loadingView.setVisibility(View.GONE);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            logInfo("onReceivedError0 " + errorCode + " " + description + " " + failingUrl);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            // The getErrorCode and getDescription accessors need API 23, which is the first level
            // above LOLLIPOP_MR1; older systems log toString instead.
            logInfo("onReceivedError1 " + ((Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) ?
                    error.getErrorCode() + " " + error.getDescription() : error.toString()));
        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            super.onReceivedHttpError(view, request, errorResponse);
            logInfo("onReceivedHttpError " + ((Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) ?
                    errorResponse.getStatusCode() + " " + errorResponse.getReasonPhrase() : errorResponse.toString()));
        }

        @Override
        public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
            // super is not called; the handler is cancelled, so the page is not loaded over a
            // failing certificate.
            logInfo("onReceivedSslError " + error.toString());
            // 证书错误时不继续加载
            handler.cancel();

        }

    };
    /**
     * 对URL中的参数进行预处理
     */
    private Map<String, String> parseQueryParams(String url) {
        // Splits the part after the first question mark on ampersands and then each pair on equals
        // signs. For gift?type=comment&gift_id=12 this gives type=comment and gift_id=12. Values
        // are not decoded here, a later duplicate key replaces an earlier one, and with no
        // question mark the whole URL is parsed.
        Map<String, String> result = new HashMap<String, String>();
        if (url == null) {
            return result;
        }

        // If there is no question mark the whole string is treated as the query, so a pair can
        // still be found in it.
        String query = url.indexOf("?") != -1 ? url.substring(url.indexOf("?") + 1) : url;
        String[] array = query.split("&");

        if (array == null || array.length == 0) {
            return result;
        }

        for (String pair : array) {
            if (pair == null || !pair.contains("=")) {
                continue;
            } else {
                // Only the first two pieces are kept: a=b=c maps a to b, and a= splits to a single
                // piece, so a maps to an empty string.
                String p[] = pair.split("=");
                if (p.length > 0) {
                    result.put(p[0], p.length > 1 ? p[1] : "");
                }
            }
        }

        return result;
    }

    /**
     * Only forwards progress to the default behaviour; it is set so the WebView has a chrome
     * client for dialogs and windows.
     */
    private WebChromeClient chromeClient = new WebChromeClient() {

        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
        }

    };


    /**
     * Shows the certificate prompt, creating it on first use. Each call replaces
     * pendingSslHandler, so the buttons act on the latest error, and clearing it after use makes a
     * second click do nothing.
     */
    private void showSslErrorDialog(final SslErrorHandler handler) {
        pendingSslHandler = handler;
        if (sslErrorDialog == null) {
            sslErrorDialog = new VerifyCerDialog(UserActivity.this);
            sslErrorDialog.setConfirmListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (pendingSslHandler != null) {
                        pendingSslHandler.proceed();
                        pendingSslHandler = null;
                    }
                }
            }).setCancelListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (pendingSslHandler != null) {
                        pendingSslHandler.cancel();
                        pendingSslHandler = null;
                    }
                    // Cancelling also closes the activity, while confirming keeps it open and lets
                    // the load continue.
                    finish();
                }
            });
        }
        sslErrorDialog.show();
    }

    /**
     * Signs out of Facebook, Google, LINE and Twitter one after another; each plugin other than
     * Facebook is checked for null first.
     */
    private void logoutPlugins() {
        logoutFacebook();
        releaseGooglePlugin();
        releaseLinePlugin();
        releaseTwitterPlugin();
    }

    /**
     * 注销[解除FB登陆]
     */
    private void logoutFacebook() {
        ShunbDySdkImpl.getInstance().flushFacebook();
    }

    /**
     * 解除google登陆
     */
    private void releaseGooglePlugin() {
        GooglePlugin googlePlugin = ShunbDySdkImpl.getInstance().getGooglePlugin();

        if (googlePlugin != null) {
            googlePlugin.signOut(this);
        }
    }

    /**
     * 解除line登陆
     */
    private void releaseLinePlugin() {
        LinePlugin linePlugin = ShunbDySdkImpl.getInstance().getLinePlugin();
        if (linePlugin != null) {
            linePlugin.logout();
        }
    }

    /**
     * 释放twitter插件
     */
    private void releaseTwitterPlugin() {
        TwitterPlugin twitterPlugin = ShunbDySdkImpl.getInstance().getTwitterPlugin();
        if (twitterPlugin != null) {
            twitterPlugin.logout();
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Clearing first stops animations from piling up when the window is attached again. The
        // icon then turns a full circle around its centre every 1000 ms at a steady speed,
        // repeating forever.
        loadingIcon.clearAnimation();
        RotateAnimation animation = new RotateAnimation(0, 360, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(1000L);
        animation.setRepeatCount(Animation.INFINITE);
        animation.setRepeatMode(Animation.RESTART);
        animation.setInterpolator(new LinearInterpolator());

        loadingIcon.setAnimation(animation);
        loadingIcon.startAnimation(animation);

    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        loadingIcon.clearAnimation();
    }

    private void openQrScanner() {
        // With no camera a toast is shown and the scanner is not started; the result otherwise
        // arrives in onActivityResult under scanRequestCode.
        if (Camera.getNumberOfCameras() <= 0) {
            showToast("No Camera");
            return;
        }
        Intent intent = new Intent(this, CaptureActivity.class);
        this.startActivityForResult(intent, scanRequestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is also passed to the Facebook callback manager, including scan results,
        // because both kinds arrive through this one method.
        if (requestCode == scanRequestCode) {
            this.handleScanResult(requestCode, resultCode, data);
        }
        if (callbackManager != null)
            ShunbDySdkImpl.getInstance().getFacebookPlugin().onActivityResult(callbackManager, requestCode, resultCode, data);

    }

    private void handleScanResult(int requestCode, int resultCode, Intent data) {
        //处理扫描结果（在界面上显示）
        if (requestCode == scanRequestCode) {
            // An OK result needs data whose codedContent starts with witgame:. Cancel does
            // nothing, and any other code shows the scanner's codedMessage.
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    String content = data.getStringExtra("codedContent");
                    content = content == null ? "" : content.trim();
                    logWithTag(TAG, "content " + content);
                    if (content.startsWith("witgame:")) {
                        try {
                            // The whole content is encoded, prefix included, so witgame:abc is
                            // sent as witgame%3Aabc.
                            content = URLEncoder.encode(content, "utf-8");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        String url = "https://api.sdkhost.example/qrcode"
                                + "?token=" + getEncodedToken()
                                + "&content=" + content
                                +"&gameid="+ShunbDySdkImpl.getInstance().getInitResult().getAppId();
                        // The result page opens in the same WebView, which replaces the
                        // account-centre page in its history.
                        webView.loadUrl(url);
                    } else {
                        showToast("不合法内容 " + content);
                    }
                } else {
                    showToast("data is null");
                }
            } else if (resultCode == RESULT_CANCELED) {
            } else {
                String content = data.getStringExtra("codedMessage");
                showToast(content);
            }
        }
    }

    private void startShare(Object callbackManager) {
        // Makes the Facebook share dialog handle once and keeps it in shareHandle for fbshare
        // links. On success it reports the giftId stored most recently together with the post id,
        // then calls restartPlugins.
        shareHandle = ShunbDySdkImpl.getInstance().getFacebookPlugin() == null ? null : ShunbDySdkImpl.getInstance().getFacebookPlugin().createShareDialog(this, callbackManager, new CallBack.ShareCallBack() {
            @Override
            public void onSuccess(String postId) {
                showToastByResName("shunbdy_sdk_msg_succ_share");
                shareLoader.reportShareSuccess(giftId, postId);
                ShunbDySdkImpl.getInstance().restartPlugins();
            }

            @Override
            public void onCancel() {
                showToastByResName("shunbdy_sdk_msg_fail_share_cancel");
                UserActivity.this.logWithTag("share", "cancel");
            }

            @Override
            public void onError(String msg) {
                showToast(getStringByName("shunbdy_sdk_msg_fail_share_exception") + " " + msg);
                UserActivity.this.logWithTag("share", msg);
            }
        });
    }

    /**
     * ShareListener callbacks from shareLoader; they are left empty here, so this activity ignores
     * these events.
     */
    @Override
    public void onShareInfo(ShareInfo shareInfo) {

    }

    @Override
    public void onShareResponse(ShareResponse shareResponse) {

    }

    @Override
    public void onGiftPackageLoaded(PayOrderResponse response) {

    }

}

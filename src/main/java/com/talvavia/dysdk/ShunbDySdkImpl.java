/*
 * Keeps the single SDK state behind IShunbDySdk: init status, login status, role data, the
 * caller's listeners and the plugin objects, and most entry points refuse to run off the main
 * thread. Init runs in stages: initSdk validates its input, does one-time Application setup, and
 * asks the Google plugin for an advertising id. It then posts to the main thread, which starts the
 * Facebook deferred-link fetch and calls startInit, and startInit posts to the init API and
 * configures the remaining plugins from the response. The login, exit, share and user-center entry
 * points check initResult and loginResult before they open an SDK activity, and those results come
 * back through finishLogin, finishExit, handleLogout and the pay handlers, which pass them to the
 * stored listeners. Most analytics events go to the Facebook, Google, tracker and analytics
 * plugins, and restorePurchases replays stored and Google-reported purchases through
 * RetryUploader, keyed by a signature.
 */
package com.talvavia.dysdk;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.talvavia.dysdk.util.ParamSigner;
import com.talvavia.dysdk.util.UserAgentHelper;
import com.talvavia.dysdk.business.BusinessProvider;
import com.talvavia.dysdk.business.ResultCallback;
import com.talvavia.dysdk.business.UploadService;
import com.talvavia.dysdk.business.api.response.InitResponse;
import com.talvavia.dysdk.business.net.response.PayOrderResponse;
import com.talvavia.dysdk.business.api.response.RoleUploadResponse;
import com.talvavia.dysdk.common.GoogleItemType;
import com.talvavia.dysdk.common.res.ResourceHelper;
import com.talvavia.dysdk.common.callback.PurchaseQueryCallback;
import com.talvavia.dysdk.common.ui.dialog.LoadingDialog;
import com.talvavia.dysdk.common.utils.ContextHelper;
import com.talvavia.dysdk.common.utils.LogHelper;
import com.talvavia.dysdk.data.DataProvider;
import com.talvavia.dysdk.data.store.RecordStore;
import com.talvavia.dysdk.entity.ExitResult;
import com.talvavia.dysdk.entity.InitParams;
import com.talvavia.dysdk.entity.InitResult;
import com.talvavia.dysdk.entity.LoginResult;
import com.talvavia.dysdk.entity.LogoutResult;
import com.talvavia.dysdk.entity.PayParams;
import com.talvavia.dysdk.entity.PayResult;
import com.talvavia.dysdk.entity.RoleData;
import com.talvavia.dysdk.model.RetryUploader;
import com.talvavia.dysdk.plugins.tracker.TrackerPlugin;
import com.talvavia.dysdk.plugins.analytics.AnalyticsPlugin;
import com.talvavia.dysdk.plugins.cafe.CafePlugin;
import com.talvavia.dysdk.plugins.facebook.FacebookPlugin;
import com.talvavia.dysdk.plugins.google.CallBack;
import com.talvavia.dysdk.plugins.google.GoogleLoginPlugin;
import com.talvavia.dysdk.plugins.google.GooglePlugin;
import com.talvavia.dysdk.plugins.linesdk.LinePlugin;
import com.talvavia.dysdk.plugins.twitter.TwitterPlugin;
import com.talvavia.dysdk.ui.activity.LoginActivity;
import com.talvavia.dysdk.ui.activity.ShareActivity;
import com.talvavia.dysdk.ui.activity.UserActivity;
import com.talvavia.dysdk.ui.dialog.ProcessDialog;
import com.talvavia.dysdk.ui.widget.FloatView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The constructor is private, so SingletonHolder's instance is the only one, and all callers share
 * its fields through getInstance.
 */
public final class ShunbDySdkImpl implements IShunbDySdk
{
    /**
     * Log tag for every LogHelper call in this class, except the exit and purchase-restore logs,
     * which use their own literal tags.
     */
    private final String tag = ShunbDySdkImpl.class.getSimpleName();
    //服务接口
    private UploadService apiService;
    //登出时是否清除登录数据, 默认为true
    private boolean clearOnLogout = true;
    //登录状态结果
    private LoginResult loginResult;
    //登录重试次数
    private int retryCount = 3;
    //渠道Id
    private String channelId = "";
    //gat code
    private String gatCode = "gat";
    //角色数据
    private RoleData roleData;

    /**
     * Also marks that one-time setup has run: initSdk fills apiService, purchaseStore,
     * resourceHelper and the Application-bound plugins only while this is null. showToast stays
     * silent while it is null.
     */
    private Application application;
    //初始化结果
    private InitResult initResult;
    //需要登录 - loginListener
    private ShunbDySdkListener.LoginListener loginListener;
    //退出对话框 - exitListener
    private ShunbDySdkListener.ExitListener exitListener;
    //注销 - logoutListener
    private ShunbDySdkListener.LogoutListener logoutListener;
    //支付 - 明确调用pay(Activity activity, PayParams params, PayListener listener);
    private ShunbDySdkListener.PayListener payListener;
    //资源读取类
    private ResourceHelper resourceHelper;
    //初始化时的 loading dialog
    private LoadingDialog loadingDialog;

    /**
     * Bound to the main looper, so work posted from the advertising-id callback runs on the main
     * thread, where startInit creates and shows a dialog.
     */
    private Handler mainHandler;

    /**
     * Starts as the ID read from system settings in initSdk and is replaced by a non-blank
     * advertising id once one arrives. getDeviceId returns it for the deeplink uploads.
     */
    private String androidId;
    private FloatView floatView;

    /**
     * Stays empty until a non-null Facebook deferred link arrives, and uploadDeeplink sends
     * whatever value it holds at that moment.
     */
    private String deeplink = "";
    //正在补单的订单
    private final Map<String, RetryUploader> purchasedItems = new HashMap<>();
    /**
     * Null before the first initSdk, and in that case restorePurchases returns at once.
     */
    private RecordStore purchaseStore;//购买记录

    //角色上传返回的编号
    private String roleUploadId = "-1";

    /**
     * Registered once on the Application during initSdk setup. It keeps activities in step with
     * created and destroyed activities so that handleExit can finish them, and it passes resume
     * and pause on to the tracker plugin.
     */
    private Application.ActivityLifecycleCallbacks lifecycleCallbacks = new Application.ActivityLifecycleCallbacks()
    {
        @Override
        public void onActivityCreated(Activity activity, Bundle bundle)
        {
            // The contains check keeps the same activity from being listed twice if it is reported
            // again.
            if (!activities.contains(activity))
            {
                activities.add(activity);
            }
            LogHelper.e(tag, "onActivityCreated======" + activity.getComponentName().getShortClassName());
        }

        @Override
        public void onActivityStarted(Activity activity)
        {

            LogHelper.e(tag, "onActivityStarted======" + activity.getComponentName().getShortClassName());
        }

        @Override
        public void onActivityResumed(Activity activity)
        {
            LogHelper.e(tag, "onActivityResumed======" + activity.getComponentName().getShortClassName());
            // trackerPlugin is built in the constructor, so these calls need no null check, unlike
            // the Application-bound plugins.
            trackerPlugin.onActivityResumed();

        }

        @Override
        public void onActivityPaused(Activity activity)
        {
            LogHelper.e(tag, "onActivityPaused======" + activity.getComponentName().getShortClassName());
            trackerPlugin.onActivityPaused();
        }

        @Override
        public void onActivityStopped(Activity activity)
        {
            LogHelper.e(tag, "onActivityStopped======" + activity.getComponentName().getShortClassName());
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle bundle)
        {
            LogHelper.e(tag, "onActivitySaveInstanceState======" + activity.getComponentName().getShortClassName());
        }

        @Override
        public void onActivityDestroyed(Activity activity)
        {
            LogHelper.e(tag, "onActivityDestroyed======" + activity.getComponentName().getShortClassName());
            // handleExit may already have taken this activity off the list, and then the contains
            // check makes this a no-op.
            if (activities.contains(activity))
            {
                activities.remove(activity);
            }
        }
    };
    /**
     * Kept in creation order, and handleExit finishes the activities from the front, so the oldest
     * goes first.
     */
    private List<Activity> activities = new ArrayList<>();

    private FacebookPlugin facebookPlugin;
    private GooglePlugin googlePlugin;

    private TrackerPlugin trackerPlugin;
    private AnalyticsPlugin analyticsPlugin;
    private CafePlugin cafePlugin;
    private LinePlugin linePlugin;
    private TwitterPlugin twitterPlugin;


    /**
     * Only the states and the plugins that need no Application are built here. facebookPlugin,
     * googlePlugin and analyticsPlugin wait for initSdk, which is why the fan-out methods
     * null-check those three but never trackerPlugin.
     */
    private ShunbDySdkImpl()
    {
        initResult = new InitResult();
        initResult.setStatus(InitResult.Status.UNINIT);
        loginResult = new LoginResult();
        loginResult.setStatus(LoginResult.Status.NONE);
        loginResult.setErrorMsg("未登录");
        mainHandler = new Handler(Looper.getMainLooper());


        trackerPlugin= new TrackerPlugin();
        cafePlugin = new CafePlugin();
        linePlugin = new LinePlugin();
        twitterPlugin = new TwitterPlugin();
    }

    // 获取单例
    public static ShunbDySdkImpl getInstance()
    {
        // The holder class is initialized on first access, so the instance is built lazily under
        // the JVM's class-init locking.
        return ShunbDySdkImpl.SingletonHolder.instance;
    }



    @Override
    public boolean isLogin()
    {
        // Delegates to loginResult, which changes here only through setLoginResult, handleLogout
        // and the resets in initSdk.
        return loginResult.isSeccuss();
    }

    @Override
    public LoginResult getLoginResult()
    {
        // Returns the same object the SDK keeps, not a clone, unlike handleLoginResult, which
        // hands listeners loginResult.clone().
        return loginResult;
    }

    @Override
    public InitResult getInitResult()
    {
        return initResult;
    }

    @Override
    public void initSdk(Activity activity, ShunbDySdkListener.InitListener listener)
    {
        // Runs the main-thread check before reading the ids, so a wrong-thread call fails here and
        // not inside the overload.
        checkMainThread();
        InitParams initParams = new InitParams();
        initParams.setCpId(UserAgentHelper.getCpId(activity));
        initParams.setAppId(UserAgentHelper.getAppId(activity));
        initSdk(activity, initParams, listener);
    }

    @Override
    public void initSdk(final Activity activity, final InitParams initParams, final ShunbDySdkListener.InitListener listener)
    {
        checkMainThread();
        if (activity == null)
        {
            throw new RuntimeException("the activity is null ");
        }
        if (initParams == null)
        {
            throw new RuntimeException("the initParams is null ");
        }
        if (listener == null)
        {
            throw new RuntimeException("the initListener is null");
        }
        // The settings ID is read first, so getDeviceId has a value even when the advertising-id
        // lookup later returns null or blank.
        androidId = android.provider.Settings.System.getString(activity.getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID);
        logInfo(initParams.toString());

        // checkValidity gives an empty string when the params are valid and a message otherwise. A
        // message marks initResult failed and throws, and this runs before the repeat-call check,
        // so it also overwrites an earlier success.
        String checkTips = initParams.checkValidity();
        if (!checkTips.isEmpty())
        {
            initResult.setFail().setErrorMsg("initParams参数非法  " + checkTips);
            throw new RuntimeException(initResult.getErrorMsg());
        }
        // A repeated call after a successful init, or while one is in progress, returns here. The
        // checks and validation above still run first, so bad params throw even then.
        if (initResult.isSeccuss() || initResult.getStatus() == InitResult.Status.ING)
        {
            logInfo(initResult.isSeccuss() ? "已初始化成功" : "正在初始化");
            return;
        }
        // Set up once: a retry after a failed init reuses the callbacks, plugins and crash handler.
        if (application == null)
        {
            ContextHelper.init(activity);
            apiService = BusinessProvider.getUploadService(activity.getApplication());
            application = activity.getApplication();
            application.registerActivityLifecycleCallbacks(lifecycleCallbacks);

            purchaseStore = DataProvider.getRecordStore(application);

            resourceHelper = new ResourceHelper(application);

            facebookPlugin = new FacebookPlugin(application);
            facebookPlugin.init(application);
            googlePlugin = new GooglePlugin(application);



            analyticsPlugin = new AnalyticsPlugin(application);
            installCrashHandler();
        }
        // The login state goes back to NONE on every init attempt that passes the checks,
        // including a retry after a failed init.
        loginResult.setStatus(LoginResult.Status.NONE);
        loginResult.setErrorMsg("未登录");
        // ING is set before the asynchronous advertising-id lookup, so a second initSdk during the
        // lookup returns early, and the dialog entry points only show a toast.
        initResult.setStatus(InitResult.Status.ING);
        googlePlugin.fetchAdvertId(application, new CallBack()
        {
            @Override
            public void onGetAdvertId(String google_advert_id)
            {
                LogHelper.e(tag, "google_advert_id====>>" + google_advert_id);
                // The id is trimmed, and null or blank keeps the settings ID. For example, " abc "
                // becomes "abc", while "" or "  " leaves androidId unchanged.
                androidId = (google_advert_id == null || google_advert_id.trim().isEmpty()) ? androidId : google_advert_id.trim();
                // The rest of init is posted to mainHandler because startInit shows a
                // LoadingDialog, and dialogs must be shown on the main thread.
                mainHandler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        fetchFacebookDeeplink(activity);
                        startInit(activity, initParams, listener);
                        FloatView view = floatView;
                    }
                });
            }
        });
    }

    /**
     * The checks run in order. Init in progress only shows a toast. A failed or missing init goes
     * to loginListener as a failed login. A login already in progress shows a toast. Only after
     * all three does LoginActivity open.
     */
    @Override
    public void showLoginDialog(final Activity activity, final boolean login)
    {
        checkMainThread();
        if (activity == null)
        {
            throw new RuntimeException("activity is null");
        }
        if (initResult.getStatus() == InitResult.Status.ING)
        {
            showToast(initResult.getStatus().desc());
            return;
        }
        if (!initResult.isSeccuss())
        {
            // finish is false because no SDK activity is open yet, so only the listener hears
            // about the failure.
            loginResult.setFail().setErrorMsg(initResult.getStatus().desc());
            handleLoginResult(activity, false);
            return;
        }
        if (loginResult.getStatus() == LoginResult.Status.ING)
        {
            showToast(activity.getResources().getString(resourceHelper.getStringId("shunbdy_sdk_msg_logining")));
            return;
        }
        Intent intent = new Intent(activity, LoginActivity.class);
        // The flag travels as the "login" extra. showExitDialog opens the same activity with
        // "exitLogin" instead.
        intent.putExtra("login", login);
        activity.startActivity(intent);
    }

    /**
     * Needs a successful init and a successful login. Otherwise exitListener at once gets a result
     * marked with setFail, and handleExit's finish flag is false here.
     */
    @Override
    public void showExitDialog(final Activity activity)
    {
        checkMainThread();
        if (activity == null)
        {
            throw new RuntimeException("activity is null");
        }
        if (initResult.getStatus() == InitResult.Status.ING)
        {
            showToast(initResult.getStatus().desc());
            return;
        }
        if (!initResult.isSeccuss())
        {
            // With a failed result, handleExit only calls the listener, so the app keeps running.
            handleExit(activity, new ExitResult().setFail().setErrorMsg(initResult.getStatus().desc()), false);
            return;
        }
        if (!loginResult.isSeccuss())
        {
            handleExit(activity, new ExitResult().setFail().setErrorMsg(loginResult.getStatus().desc()), false);
            return;
        }
        Intent intent = new Intent(activity, LoginActivity.class);
        intent.putExtra("exitLogin", true);
        activity.startActivity(intent);
    }


    /**
     * @param activity 上下文环境
     * @param params   支付参数
     * @param listener 支付返回值
     */
    @Override
    public void pay(Activity activity, PayParams params, ShunbDySdkListener.PayListener listener)
    {
        // Order: main thread, non-null arguments, logged in, and a role uploaded. Only then are
        // the order fields filled and ProcessDialog opened.
        checkMainThread();
        if (activity == null)
        {
            throw new RuntimeException("activity is null");
        }
        if (params == null)
        {
            throw new RuntimeException("params is null");
        }
        if (!loginResult.isSeccuss())
        {
            showToast(loginResult.getErrorMsg());
            return;
        }
        if (roleData == null)
        {
            showToast(activity.getResources().getString(resourceHelper.getStringId("shunbdy_sdk_tips_not_upload_roledata")));
            return;
        }
        // The timestamp is whole seconds as a decimal string, for example 12345678 ms gives
        // "12345". The role fields and roleUploadId come from the last successful uploadRoleInfo,
        // since a failed upload sets roleData to null.
        params.setToken(getLoginResult().getToken())
                .setCpId(initResult.getCpId())
                .setGameId(initResult.getAppId())
                .setTimestamp((System.currentTimeMillis() / 1000) + "")
                .setRoleId(roleData.getRoleId())
                .setRoleName(roleData.getRoleName())
                .setServerId(roleData.getServerId())
                .setServerName(roleData.getServerName())
                .setSdkServerId(roleUploadId);

        // Kept until handlePayResult or handlePayResultAndFinish delivers a result. A new pay call
        // replaces a listener that has not been called yet.
        payListener = listener;
        new ProcessDialog(activity, params).show();
    }

    /**
     * Unlike most entry points, this has no main-thread check. A null info is ignored once the
     * login check passes.
     */
    @Override
    public void uploadRoleInfo(final RoleData info)
    {
        if (!isLogin())
        {
            showToast(loginResult.getErrorMsg());
            return;
        }
        if (info != null)
        {
            apiService.uploadRoleInfo(info.toParamsMap(), new ResultCallback<RoleUploadResponse>()
            {
                @Override
                public void onResult(RoleUploadResponse response)
                {
                    // On success, both the returned id and info are stored. On failure, roleData
                    // is cleared but roleUploadId keeps its previous value, which starts as "-1".
                    roleUploadId = response.isSuccess() ? response.getRoleUploadId() : roleUploadId;
                    roleData = response.isSuccess() ? info : null;
                }
            });
        }
    }

    /**
     * 进入后台, 仅校验是否在主线程调用
     *
     * @param activity 上下文环境
     */
    @Override
    public void onPause(Activity activity)
    {
        checkMainThread();
    }

    /**
     * 进入前台, 仅校验是否在主线程调用
     *
     * @param activity 上下文环境
     */
    @Override
    public void onResume(Activity activity)
    {
        checkMainThread();
    }

    @Override
    public void setLoginListener(ShunbDySdkListener.LoginListener loginListener)
    {
        this.loginListener = loginListener;
    }

    @Override
    public void setLogoutListener(ShunbDySdkListener.LogoutListener logoutListener)
    {
        // Defaults clearOnLogout to true, so a later two-argument call is needed to turn it off.
        setLogoutListener(logoutListener, true);
    }

    @Override
    public void setLogoutListener(ShunbDySdkListener.LogoutListener logoutListener, boolean clearOnLogout)
    {
        this.logoutListener = logoutListener;
        this.clearOnLogout = clearOnLogout;
    }

    @Override
    public void setExitListener(ShunbDySdkListener.ExitListener exitListener)
    {
        this.exitListener = exitListener;
    }


    /**
     * 显示个人中心
     *
     * @param activity 上下文环境
     */
    public void showUserCenter(Activity activity)
    {
        // The activity must be non-null even when the method later returns without opening
        // anything.
        checkMainThread();
        if (activity == null)
        {
            throw new RuntimeException("activity is null");
        }
        // Only init in progress or never started shows a toast. A failed init falls through, and
        // without a SECCUSS login only a log line is written.
        if (initResult.getStatus() == InitResult.Status.ING || initResult.getStatus() == InitResult.Status.UNINIT)
        {
            showToast(initResult.getStatus().desc());
            return;
        }
        if (loginResult.getStatus() == LoginResult.Status.SECCUSS)
        {
            Intent intent = new Intent(activity, UserActivity.class);
            activity.startActivity(intent);
        }
        else
        {
            // Logs "未登录" when init succeeded and the init error message otherwise.
            LogHelper.e(tag, initResult.isSeccuss() ? "未登录" : initResult.getErrorMsg());
            return;
        }
    }

    /**
     * 分享对话框
     *
     * @param activity 上下文环境
     */
    @Override
    public void showShareDialog(Activity activity)
    {
        checkMainThread();
        if (activity == null)
        {
            throw new RuntimeException("activity is null");
        }
        // Unlike showLoginDialog, both failures here only show a toast, and no listener is told.
        if (!initResult.isSeccuss())
        {
            showToast(initResult.getStatus().desc());
            return;
        }
        if (!loginResult.isSeccuss())
        {
            showToast(loginResult.getStatus().desc());
            return;
        }
        activity.startActivity(new Intent(activity, ShareActivity.class));
    }

    /**
     * The Application-bound plugins are null before the first initSdk and are skipped then. The
     * tracker always gets the event, but without the arguments.
     */
    @Override
    public void uploadCompletedTutorial(String tutorialName, String channelId_NA, boolean success)
    {
        if (facebookPlugin != null)
        {
            facebookPlugin.uploadCompletedTutorial(tutorialName, channelId_NA, success);
        }
        if (googlePlugin != null)
        {
            googlePlugin.uploadCompletedTutorial(tutorialName, channelId_NA, success);
        }

        trackerPlugin.uploadCompletedTutorial();
        if (analyticsPlugin != null)
        {
            analyticsPlugin.uploadCompletedTutorial(tutorialName, channelId_NA, success);
        }
    }

    /**
     * Same fan-out as uploadCompletedTutorial, with the level passed to all four plugins.
     */
    @Override
    public void uploadAchievedLevel(String levelOfGame)
    {
        if (facebookPlugin != null)
        {
            facebookPlugin.uploadAchievedLevel(levelOfGame);
        }
        if (googlePlugin != null)
        {
            googlePlugin.uploadAchievedLevel(levelOfGame);
        }
        trackerPlugin.uploadAchievedLevel(levelOfGame);
        if (analyticsPlugin != null)
        {
            analyticsPlugin.uploadAchievedLevel(levelOfGame);
        }
    }

    /**
     * Same fan-out, and each plugin gets the item type, id, currency and amount unchanged.
     */
    @Override
    public void uploadSpentCredits(String itemType, String itemId, String currency, double amount)
    {
        if (facebookPlugin != null)
        {
            facebookPlugin.uploadSpentCredits(itemType, itemId, currency, amount);
        }
        if (googlePlugin != null)
        {
            googlePlugin.uploadSpentCredits(itemType, itemId, currency, amount);
        }
        trackerPlugin.uploadSpentCredits(itemType, itemId, currency, amount);
        if (analyticsPlugin != null)
        {
            analyticsPlugin.uploadSpentCredits(itemType, itemId, currency, amount);
        }
    }

    /**
     * Same fan-out with the achievement description.
     */
    @Override
    public void uploadUnlockedAchievement(String description)
    {
        if (facebookPlugin != null)
        {
            facebookPlugin.uploadUnlockedAchievement(description);
        }
        if (googlePlugin != null)
        {
            googlePlugin.uploadUnlockedAchievement(description);
        }
        trackerPlugin.uploadUnlockedAchievement(description);
        if (analyticsPlugin != null)
        {
            analyticsPlugin.uploadUnlockedAchievement(description);
        }
    }
    /**
     * Same fan-out, with the currency given as PayParams.Currency and not as a string.
     */
    @Override
    public void uploadViewedContent(String channelId_NA, String itemType, String contentData, PayParams.Currency payCurrency,double value)
    {
        if (facebookPlugin != null)
        {
            facebookPlugin.uploadViewedContent(channelId_NA, itemType, contentData, payCurrency, value);
        }
        if (googlePlugin != null)
        {
            googlePlugin.uploadViewedContent(channelId_NA, itemType, contentData, payCurrency, value);
        }
        trackerPlugin.uploadViewedContent(channelId_NA, itemType, contentData, payCurrency, value);
        if (analyticsPlugin != null)
        {
            analyticsPlugin.uploadViewedContent(channelId_NA, itemType, contentData, payCurrency, value);
        }
    }

    /**
     * Same fan-out, and the tracker gets the count as well.
     */
    @Override
    public void uploadPassNum(final int passNum)
    {
        if (facebookPlugin != null)
        {
            facebookPlugin.uploadPassNum(passNum);
        }
        if (googlePlugin != null)
        {
            googlePlugin.uploadPassNum(passNum);
        }
        trackerPlugin.uploadPassNum(passNum) ;
        if (analyticsPlugin != null) {
            analyticsPlugin.uploadPassNum(passNum);
        }
    }
    /**
     * Only the analytics plugin gets this event, and nothing is sent before the first init.
     */
    @Override
    public void uploadRole()
    {
        if (analyticsPlugin != null)
        {
            analyticsPlugin.uploadRole();
        }
    }

    /**
     * cafePlugin exists from construction but gets its keys and id only after a successful init in
     * startInit.
     */
    @Override
    public void showCafeUI(Activity activity)
    {
        cafePlugin.showCafe(activity);
    }

    public boolean isClearOnLogout()
    {
        return clearOnLogout;
    }

    /**
     * A null argument keeps the current result. Otherwise loginResult.clone() is stored in place
     * of the argument, and the stored object is returned.
     */
    public LoginResult setLoginResult(LoginResult loginResult)
    {
        this.loginResult = (loginResult == null ? this.loginResult : loginResult.clone());
        return this.loginResult;
    }

    public int getRetryCount()
    {
        return retryCount;
    }

    /**
     * Trims the value and maps null or blank to "". For example, " 12 " gives "12".
     */
    public String getChannelId()
    {
        return channelId == null || channelId.trim().isEmpty() ? "" : channelId.trim();
    }

    public String getGatCode()
    {
        // Writes the fallback back into the field. For example, null becomes "gat" and stays
        // "gat", while " x " is returned as is, without trimming.
        return gatCode = (gatCode == null || gatCode.trim().isEmpty() ? "gat" : gatCode);
    }

    /**
     * Closes the given activity first and then reports exitResult through handleExit.
     */
    public void finishExit(Activity activity, ExitResult exitResult)
    {
        handleExit(activity, exitResult, true);
    }


    /**
     * When finish is true, activity must be non-null, because finish() is called on it before
     * anything else.
     */
    public void handleExit(Activity activity, ExitResult exitResult, boolean finish)
    {
        if (finish)
        {
            activity.finish();
        }
        // With no exitListener, nothing beyond the optional finish happens, even for a successful
        // result, so the process keeps running.
        if (exitListener == null)
        {
            return;
        }
        // The listener runs before any teardown, so it still sees a live process and live
        // activities.
        exitListener.onExitCallBack(exitResult);
        if (exitResult.isSeccuss())
        {
            LogHelper.i(tag, "exitApp");
            // Removes every tracked activity, oldest first, and finishes those not already
            // finishing. Because the list is emptied here, onActivityDestroyed later finds nothing
            // to remove.
            while (activities.size() > 0)
            {
                Activity cur = activities.remove(0);
                if (cur != null && !cur.isFinishing())
                {
                    LogHelper.e("exitApp", cur.getComponentName().getShortClassName());
                    cur.finish();
                }
            }
            // The lifecycle callbacks are unregistered only when init succeeded, just before the
            // process is killed.
            if (initResult.isSeccuss())
            {
                if (application != null)
                {
                    application.unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
                }
            }
            // Ends the process once the listener has run and the activities have been told to
            // finish.
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(0);
        }
    }

    /**
     * Closes the activity and reports the current loginResult to loginListener.
     */
    public void finishLogin(Activity activity)
    {
        handleLoginResult(activity, true);
    }


    public void handleLoginResult(Activity activity, boolean finish)
    {
        if (finish)
        {
            activity.finish();
        }
        if (loginListener == null)
        {
            return;
        }
        // Listeners get loginResult.clone() and not the object the SDK keeps.
        loginListener.onLoginCallBack(loginResult.clone());
    }

    /**
     * Always finishes the activity. Only a successful logout sets the login status to LOGOUT, and
     * clearOnLogout is not read here.
     */
    public void handleLogout(Activity activity, LogoutResult logoutResult)
    {
        activity.finish();
        if (logoutResult.isSeccuss())
        {
            loginResult.setStatus(LoginResult.Status.LOGOUT);
        }
        if (logoutListener == null)
        {
            return;
        }
        logoutListener.onLogoutCallBack(logoutResult);
    }

    /**
     * Delivers one result and then drops the listener, so a second result for the same pay call is
     * ignored.
     */
    public void handlePayResult(PayResult result)
    {
        if (payListener == null)
        {
            return;
        }
        payListener.onPayCallBack(result);
        payListener = null;
    }

    /**
     * @param activity
     * @param result
     * @param finishAc true 表示结束当前的activity
     */
    public void handlePayResultAndFinish(Activity activity, PayResult result, boolean finishAc)
    {
        // The activity is finished before the listener check, so it closes even when no one is
        // listening.
        if (finishAc)
        {
            activity.finish();
        }
        if (payListener == null)
        {
            return;
        }
        payListener.onPayCallBack(result);
        payListener = null;
    }

    /**
     * Lifecycle fan-out like resumePlugins, stopPlugins, destroyPlugins and restartPlugins below.
     * The tracker is called without a null check because the constructor builds it.
     */
    public void pausePlugins()
    {
        if (facebookPlugin != null)
        {
            facebookPlugin.pause();
        }
        if (googlePlugin != null)
        {
            googlePlugin.pause();
        }
        trackerPlugin.pause();
        if (analyticsPlugin != null)
        {
            analyticsPlugin.pause();
        }
    }

    public void resumePlugins()
    {
        if (facebookPlugin != null)
        {
            facebookPlugin.resume();
        }
        if (googlePlugin != null)
        {
            googlePlugin.resume();
        }
        trackerPlugin.resume();
        if (analyticsPlugin != null)
        {
            analyticsPlugin.resume();
        }
    }

    public void stopPlugins()
    {
        if (facebookPlugin != null)
        {
            facebookPlugin.stop();
        }
        if (googlePlugin != null)
        {
            googlePlugin.stop();
        }
        trackerPlugin.stop();
        if (analyticsPlugin != null)
        {
            analyticsPlugin.stop();
        }
    }



    /**
     * Takes currency then revenue, the reverse order of the single-plugin revenue helpers below.
     */
    public void uploadRevenue(final PayParams.Currency currency, final double revenue)
    {
        if (facebookPlugin != null)
        {
            facebookPlugin.uploadRevenue(currency, revenue);
        }
        if (googlePlugin != null)
        {
            googlePlugin.uploadRevenue(currency, revenue);
        }
        trackerPlugin.uploadRevenue(currency, revenue);
        if (analyticsPlugin != null)
        {
            analyticsPlugin.uploadRevenue(currency, revenue);
        }
    }

    /**
     * Reaches only the Google plugin, and does nothing before the first init, while the plugin is
     * still null.
     */
    public void uploadGoogleRevenue(final double revenue, final PayParams.Currency currency)
    {
        if (googlePlugin != null)
        {
            googlePlugin.uploadPurchaseRevenue(revenue, currency);
        }
    }
    /**
     * Reaches only the Facebook plugin, and does nothing before the first init.
     */
    public void uploadFacebookRevenue(final double revenue, final PayParams.Currency currency)
    {
        if (facebookPlugin != null)
        {
            facebookPlugin.uploadPurchaseRevenue(revenue, currency);
        }
    }

    /**
     * Reaches only the analytics plugin, and does nothing before the first init.
     */
    public void uploadAnalyticsRevenue(final double revenue, final PayParams.Currency currency)
    {
        if (analyticsPlugin != null)
        {
            analyticsPlugin.uploadPurchaseRevenue(revenue, currency);
        }
    }
    /**
     * No null check is needed because trackerPlugin is assigned in the constructor.
     */
    public void uploadTrackerRevenue(final double revenue, final PayParams.Currency currency)
    {
        trackerPlugin.uploadPurchaseRevenue(revenue, currency);
    }
    /**
     * Calls the tracker's charge event, which is separate from its purchase-revenue event above.
     */
    public void uploadTrackerCharge(final double charge, final PayParams.Currency currency)
    {
        trackerPlugin.uploadCharge(charge, currency);
    }
    /**
     * Each Application-bound plugin is skipped while null, as in the other lifecycle fan-outs.
     */
    public void destroyPlugins()
    {
        if (facebookPlugin != null)
        {
            facebookPlugin.destroy();
        }
        if (googlePlugin != null)
        {
            googlePlugin.destroy();
        }
        trackerPlugin.destroy();
        if (analyticsPlugin != null)
        {
            analyticsPlugin.destroy();
        }
    }

    /**
     * The same four plugins as pausePlugins, in the same order.
     */
    public void restartPlugins()
    {
        if (facebookPlugin != null)
        {
            facebookPlugin.restart();
        }
        if (googlePlugin != null)
        {
            googlePlugin.restart();
        }
        trackerPlugin.restart();
        if (analyticsPlugin != null)
        {
            analyticsPlugin.restart();
        }
    }

    /**
     * Null before the first initSdk. After that it is the settings ID or the advertising id that
     * replaced it.
     */
    public String getDeviceId()
    {
        return androidId;
    }

    /**
     * Sends the stored deeplink, which may still be empty, together with the login token, the app
     * id and the device id.
     */
    public void uploadDeeplink()
    {
        // Login is checked through the public ShunbDySdk facade and not through this object's
        // isLogin.
        if (!ShunbDySdk.getInstance().isLogin())
        {
            return;
        }

        Map<String, String> cmap = new HashMap<>();
        cmap.put("game_id", initResult.getAppId());
        cmap.put("token", loginResult.getToken());
        cmap.put("deeplink", deeplink);
        cmap.put("deviceid", getDeviceId());
        apiService.uploadDeeplink(cmap, new ResultCallback<PayOrderResponse>()
        {
            @Override
            public void onResult(PayOrderResponse response)
            {
                response.isSuccess();
            }
        });
    }

    /**
     * Null until a role upload succeeds, and null again after one fails.
     */
    public RoleData getRoleData()
    {
        return roleData;
    }

    /**
     * Called only from initSdk's one-time setup, so the default handler is wrapped once per
     * process.
     */
    private void installCrashHandler()
    {
        // With no earlier handler, a crash is only printed and logged.
        if (Thread.getDefaultUncaughtExceptionHandler() == null)
        {
            Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler()
            {
                @Override
                public void uncaughtException(Thread thread, Throwable ex)
                {
                    if (ex != null)
                    {
                        ex.printStackTrace();
                    }
                    LogHelper.i(tag, ex == null ? "ex is null " : ex.toString());
                }
            });
        }
        else
        {
            // The earlier handler is captured and called after logging, so its own crash handling
            // still runs.
            final Thread.UncaughtExceptionHandler oldHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler()
            {
                @Override
                public void uncaughtException(Thread thread, Throwable ex)
                {
                    if (ex != null)
                    {
                        ex.printStackTrace();
                    }
                    LogHelper.i(tag, ex == null ? "ex is null " : ex.toString());
                    oldHandler.uncaughtException(thread, ex);
                }
            });
        }
    }

    /**
     * The install report is sent for every callback, even when the link is null, and it carries no
     * token. Only a non-null link is stored and then sent again through uploadDeeplink, which
     * needs a login.
     */
    private void fetchFacebookDeeplink(Activity activity)
    {
        facebookPlugin.fetchDeferredAppLink(activity, new com.talvavia.dysdk.plugins.facebook.CallBack()
        {
            @Override
            public void fetchDeferredAppLinkData_callBack(final String deeplink)
            {
                Map<String, String> cmap = new HashMap<>();
                cmap.put("game_id", initResult.getAppId());
                cmap.put("deeplink", deeplink);
                cmap.put("deviceid", getDeviceId());

                apiService.uploadFbLinkInstall(cmap, new ResultCallback<PayOrderResponse>()
                {
                    @Override
                    public void onResult(PayOrderResponse response)
                    {
                        LogHelper.e("uploadFBLinkInstall", response.toString());
                        response.isSuccess();
                    }
                });

                // A null link leaves the field at its earlier value and skips uploadDeeplink.
                if (deeplink == null)
                {
                    return;
                }
                ShunbDySdkImpl.this.deeplink = deeplink;
                uploadDeeplink();
            }
        });
    }


    private void logInfo(String msg)
    {
        LogHelper.e(tag, msg);
    }

    /**
     * application is the toast's context, so toasts asked for before the first initSdk are
     * dropped.
     */
    private void showToast(String msg)
    {
        if (application == null)
        {
            return;
        }
        Toast.makeText(application, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Throws instead of posting to the main thread, so a wrong-thread call fails at once.
     */
    private static void checkMainThread()
    {
        if (!isMainThread())
        {
            throw new RuntimeException("该方法只能在主线程调用");
        }
    }

    private static boolean isMainThread()
    {
        // True only when the current thread is the thread of the main looper.
        return Looper.getMainLooper().getThread() == Thread.currentThread();
    }

    public void flushFacebook()
    {
        if (facebookPlugin != null)
        {
            facebookPlugin.flush();
        }
    }

    public FacebookPlugin getFacebookPlugin()
    {
        return facebookPlugin;
    }

    public GooglePlugin getGooglePlugin()
    {
        return googlePlugin;
    }

    public TwitterPlugin getTwitterPlugin()
    {
        return twitterPlugin;
    }

    public LinePlugin getLinePlugin()
    {
        return linePlugin;
    }

    public void showCafe(Activity activity)
    {
        cafePlugin.showCafe(activity);
    }

    /**
     * Runs on the main thread after one-time setup. It shows a dialog that cannot be cancelled,
     * posts the cp id and game id to the init API, and on the response either configures the
     * plugins with keys from the server or marks init failed.
     */
    private void startInit(final Activity activity, final InitParams initParams, final ShunbDySdkListener.InitListener listener)
    {
        facebookPlugin.onInitStart();
        googlePlugin.onInitStart();
        // The ids are recorded before the request, so getAppId returns the requested value whether
        // or not the request succeeds.
        initResult.setCpId(initParams.getCpId()).setAppId(initParams.getAppId());
        loadingDialog = new LoadingDialog(activity);
        loadingDialog.setMessage(activity.getResources().getString(resourceHelper.getStringId("shunbdy_sdk_tips_initing")));
        loadingDialog.setCancelable(false);
        loadingDialog.show();
        // initSdk has already set ING, and it is set again here right before the request.
        initResult.setStatus(InitResult.Status.ING);
        Map<String, String> cmap = new HashMap<>();
        cmap.put("cpid", initParams.getCpId());
        cmap.put("cpgameid", initParams.getAppId());

        apiService.init(cmap, new ResultCallback<InitResponse>()
        {
            @Override
            public void onResult(final InitResponse response)
            {
                if (loadingDialog != null)
                {
                    loadingDialog.dismiss();
                }
                //列印返回参数
                logInfo(response.toString());
                logInfo(response.getData().toString());
                // The server message is stored on both paths, so getErrorMsg carries the server
                // text after a failure too.
                initResult.setErrorMsg(response.getMessage());
                if (response.isSuccess())
                {
                    facebookPlugin.onInitSuccess();
                    googlePlugin.onInitSuccess();
                    initResult.setStatus(InitResult.Status.SECCUSS);
                    retryCount = response.getRetryCount();
                    channelId = response.getChannelId();
                    gatCode = response.getGatCode();
                    // Broadcasts the server's float-view flag as the "floatViewShow" extra, using
                    // the action string as given.
                    Intent home = new Intent("com.talvavia.dysdk.ACTION_VIEW_FLOAT_REMOVE");
                    home.putExtra("floatViewShow", response.getFloatViewShow());
                    application.sendBroadcast(home);

                    trackerPlugin.getConfig().setAppKey(response.getTrackerKey());
                    trackerPlugin.init(application);

                    cafePlugin.init(activity, response.getCafeKey(), response.getCafeSecret(), response.getCafeId());

                    analyticsPlugin.init(application, response.getAnalyticsKey());
                    analyticsPlugin.start();

                    linePlugin.init(application,response.getLineChannelId());

                    twitterPlugin.init(activity,response.getTwitterKey(),response.getTwitterSecret());

                }
                else
                {
                    initResult.setFail();
                }
                if (listener != null)
                {
                    // The listener gets initResult.copy() and not the object the SDK keeps, and it
                    // is called on success and on failure.
                    listener.onInitCallBack(initResult.copy());
                }
            }
        });
    }

    /**
     * 恢复已经支付的订单， 主动请求Google
     *
     * @param activity   上下文环境
     * @param sdkPlugins
     */
    public void restorePurchases(Activity activity, GoogleLoginPlugin sdkPlugins)
    {
        // Null before the first initSdk, and then there is nothing to replay.
        if (purchaseStore == null)
        {
            return;
        }
        // Stored records are replayed first. The Google query below runs only when at least one
        // stored record exists.
        List<Map<String, String>> list = purchaseStore.getRecords();
        if (list != null && list.size() > 0)
        {
            for (Map<String, String> map : list)
            {
                if (map == null)
                {
                    continue;
                }
                // The signature of the record map is the dedupe key, and a record whose uploader
                // is still in purchasedItems is skipped.
                String sign = ParamSigner.sign(map);
                if (purchasedItems.containsKey(sign))
                {
                    continue;
                }
                final RetryUploader retryUploader = new RetryUploader(application, map);
                retryUploader.setCallback(new RetryUploader.UploadCallback()
                {
                    @Override
                    public void onFinish(RetryUploader uploader)
                    {
                        purchasedItems.remove(uploader.getSign());
                    }
                });
                // The entry goes in before run(), so even an onFinish fired inside run() finds it
                // to remove, by uploader.getSign().
                purchasedItems.put(sign, retryUploader);
                retryUploader.run();
            }
            // A null plugin skips the Google query, and the stored records are still replayed.
            if (sdkPlugins != null)
            {
                sdkPlugins.queryPurchases(GoogleItemType.ITEM_TYPE_INAPP, new PurchaseQueryCallback()
                {
                    @Override
                    public void onResult(String message, List<Map<String, String>> list)
                    {
                        // Uses the same map and the same signing as the stored records, so a
                        // reported purchase whose map signs the same as a running uploader is
                        // skipped.
                        if (list.size() > 0)
                        {
                            LogHelper.e("onGetPurchase", "" + list.size());
                            for (Map<String, String> map : list)
                            {
                                if (map == null)
                                {
                                    continue;
                                }
                                String sign = ParamSigner.sign(map);
                                if (purchasedItems.containsKey(sign))
                                {
                                    continue;
                                }

                                final RetryUploader retryUploader = new RetryUploader(application, map);
                                retryUploader.setCallback(new RetryUploader.UploadCallback()
                                {
                                    @Override
                                    public void onFinish(RetryUploader uploader)
                                    {
                                        purchasedItems.remove(uploader.getSign());
                                    }
                                });
                                purchasedItems.put(sign, retryUploader);
                                retryUploader.run();
                            }
                        }
                    }
                });
            }
        }

    }


    /**
     * Holder class, so the instance is built the first time getInstance touches it.
     */
    private static class SingletonHolder
    {
        public static ShunbDySdkImpl instance = new ShunbDySdkImpl();
    }
}

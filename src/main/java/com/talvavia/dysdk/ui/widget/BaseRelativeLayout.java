/*
 * Base for the SDK's panels. On construction it reads the concrete class's LayoutRes name,
 * resolves it to an id through ResourceHelper, inflates that layout into itself, injects the
 * annotated view fields, and then calls the onInitView hook. It then sizes the first child from
 * the screen size and orientation, and does so again on each configuration change. Subclasses find
 * views, strings and images by resource name rather than by generated ids. The class also owns one
 * LoadingDialog that is created on first use, cannot be cancelled by the user, and is dismissed
 * when the view is detached.
 */
package com.talvavia.dysdk.ui.widget;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.talvavia.dysdk.common.annotation.LayoutRes;
import com.talvavia.dysdk.common.res.ResourceHelper;
import com.talvavia.dysdk.common.ui.dialog.LoadingDialog;
import com.talvavia.dysdk.common.utils.LogHelper;
import com.talvavia.dysdk.common.utils.ToastHelper;
import com.talvavia.dysdk.common.utils.ViewInjector;
import com.talvavia.dysdk.data.DataProvider;
import com.talvavia.dysdk.data.store.RecordStore;
import com.talvavia.dysdk.ui.view.ProgressDialogHost;

public class BaseRelativeLayout extends RelativeLayout implements ProgressDialogHost {

    /**
     * init, and so the subclass's onInitView, runs inside this constructor, before the subclass's
     * own field initializers. A subclass field that onInitView fills must not have an initializer
     * at its declaration, or it is reset afterwards.
     */
    public BaseRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public BaseRelativeLayout(Context context) {
        this(context, null);
    }

    public BaseRelativeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    protected Context context;

    protected ResourceHelper resourceHelper;

    protected RecordStore accountStore;
    protected RecordStore sessionStore;

    protected Handler handler;

    protected boolean dismissed = false;

    /**
     * Turns a resource name into its id through ResourceHelper; layouts, view ids, strings and
     * images are all looked up this way.
     */
    protected int getResId(String resName){
        return resourceHelper.getIdentifier(resName);
    }

    private void init(Context context) {

        this.context = context;

        resourceHelper = new ResourceHelper(context);
        accountStore = DataProvider.getRecordStore(context);
        // Both stores come from the same DataProvider call with the same context.
        sessionStore = DataProvider.getRecordStore(context);
        handler = new Handler();

        // getAnnotation returns null when the class lacks @LayoutRes, so a subclass without it
        // fails here with a NullPointerException.
        LayoutRes layoutRes = getClass().getAnnotation(LayoutRes.class);
        int layoutResId = getResId(layoutRes.value());

        //加载layout
        View root = LayoutInflater.from(this.context).inflate(layoutResId, this);

        // inflate with a non-null root attaches the layout and returns that root, so root is this
        // view itself. These params make this layout fill its own parent and sit centered in it.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        params.addRule(CENTER_IN_PARENT);
        root.setLayoutParams(params);

        //注入view依赖
        ViewInjector.inject(this);
        // Runs after ViewInjector, so the @ViewInject fields are already set when the subclass
        // hook runs.
        onInitView(this.context);

        updateLayoutWidth();
    }

    /**
     * 子类重写此方法以初始化view
     * @param context
     */
    protected void onInitView(Context context) {}

    protected final View findViewByName(String name) {
        return findViewById(getResId(name));
    }

    protected void showToast(String message) {
        if (context!=null) {
            ToastHelper.show(context, message);
        }
    }

    protected void showToastByName(String keyName) {
        showToast(getStringByName(keyName));
    }

    protected String getStringByName(String keyName) {
        return context.getString(getResId(keyName));
    }

    /**
     * The longer or shorter screen side is scaled by an orientation-specific factor. In portrait a
     * 1080x2340 screen gives min(1080, 2340) * 1.0 = 1080. In landscape it gives max(1080, 2340) *
     * 0.61 = 1427.4, truncated to 1427.
     */
    protected int getMinWidth() {
        Resources res = context.getResources();
        Configuration cfg = res.getConfiguration();
        DisplayMetrics dm = res.getDisplayMetrics();

        float result;
        float widthScale;

        // orientation is compared with the portrait Configuration constant and three ActivityInfo
        // portrait constants; any other value takes the landscape branch.
        if (cfg.orientation == Configuration.ORIENTATION_PORTRAIT || cfg.orientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT
                || cfg.orientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT || cfg.orientation == ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT) {
            result =Math.min(dm.widthPixels, dm.heightPixels);
            widthScale = getMinWidthScaleV();
        } else {
            result = Math.max(dm.widthPixels, dm.heightPixels);
            widthScale = getMinWidthScaleH();
        }

        return (int) (result * widthScale);
    }

    /**
     * 横屏显示 占屏幕长边的61%
     * @return
     */
    protected float getMinWidthScaleH() {
        return 0.61F;
    }

    protected float getMinWidthScaleV() {
        return 1.0F;
    }

    protected void updateLayoutWidth() {
        int result = getMinWidth();
        // A result below 1 (for example zero display metrics) leaves the child's width untouched.
        if (result < 1) {
            return;
        }

        //这里设置子view的宽度
        getChildAt(0).getLayoutParams().width = result;
        getChildAt(0).requestLayout();
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Resizes the panel for the new orientation.
        updateLayoutWidth();
    }


    protected LoadingDialog progressDialog;

    @Override
    public LoadingDialog getSProgressDialog() {
        // Created lazily once and reused afterwards; back presses and touches outside cannot close
        // it, so only dismissProgress hides it.
        if (progressDialog == null) {
            progressDialog = new LoadingDialog(context);
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
        }
        return progressDialog;
    }

    @Override
    public void showProgress(String message) {
        progressDialog = getSProgressDialog();
        progressDialog.setMessage(message);
        progressDialog.show();
    }

    @Override
    public void dismissProgress() {
        // Skips the call when no dialog was ever created or it is not showing.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Closes any progress dialog still showing once this view leaves its window.
        dismissProgress();
    }

    protected void logError(String tag, String message) {
        LogHelper.e(tag, message);
    }

    protected void logClassError(String message) {
        // Tags the log entry with the concrete class's simple name.
        logError(getClass().getSimpleName(), message);
    }

    /**
     * Empty by default; subclasses override it to handle activity results.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {}
}

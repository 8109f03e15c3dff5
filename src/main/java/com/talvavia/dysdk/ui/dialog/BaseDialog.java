/*
 * Base for SDK dialogs, with helpers for looking up resources by name through ResourceHelper,
 * strings and toasts, the SDK's current login result, and logging. findViewByName depends on
 * rootView, so it works only after onCreate.
 */
package com.talvavia.dysdk.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

import com.talvavia.dysdk.ShunbDySdkImpl;
import com.talvavia.dysdk.common.annotation.LayoutRes;
import com.talvavia.dysdk.common.res.ResourceHelper;
import com.talvavia.dysdk.common.utils.LogHelper;
import com.talvavia.dysdk.common.utils.ToastHelper;
import com.talvavia.dysdk.common.utils.ViewInjector;
import com.talvavia.dysdk.entity.LoginResult;

/**
 * Base for the SDK dialogs. onCreate inflates the subclass's @LayoutRes layout into rootView and
 * fills its @ViewInject fields, so subclasses use them only after super.onCreate.
 */
public class BaseDialog extends Dialog {

    protected View rootView;

    /**
     * Created in the constructor, so the name-to-id helpers work even before onCreate.
     */
    private final ResourceHelper resourceHelper;

    public BaseDialog(Context context) {
        super(context);
        resourceHelper = new ResourceHelper(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires requestWindowFeature before setContentView, which is why it comes first
        // here.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The annotation is read from the runtime class, so every concrete subclass needs
        // @LayoutRes; without it layoutRes is null and the next line throws.
        LayoutRes layoutRes = getClass().getAnnotation(LayoutRes.class);
        // value is used when it is not empty, otherwise name is the layout's resource name.
        // Inflating with a null parent means the layout root's own layout params are not applied.
        rootView = LayoutInflater.from(getContext()).inflate(getResId(layoutRes.value().isEmpty() ? layoutRes.name() : layoutRes.value()), null);
        setContentView(rootView);
        //注入view依赖
        ViewInjector.inject(this);
    }

    protected View findViewByName(String name) {
        return rootView.findViewById(getResId(name));
    }

    protected int getResId(String name) {
        return resourceHelper.getIdentifier(name);
    }

    protected String getStringById(int resId) {
        return getContext().getString(resId);
    }

    protected String getStringByName(String name) {
        // Two lookups: the resource name to a string id, then that id to text in the dialog's
        // context.
        return getStringById(resourceHelper.getStringId(name));
    }

    protected LoginResult getLoginResult() {
        return ShunbDySdkImpl.getInstance().getLoginResult();
    }

    /**
     * 显示名为 resName 的字符串资源
     */
    protected void showToast(String resName) {
        ToastHelper.show(getContext(), getStringByName(resName));
    }

    protected void logInfo(String msg) {
        // Uses LogHelper.e, tagged with the concrete dialog's simple name.
        LogHelper.e(getClass().getSimpleName(), msg);
    }
}

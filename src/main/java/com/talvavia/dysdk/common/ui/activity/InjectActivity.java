/*
 * Base activity whose onCreate resolves the layout named by @LayoutRes, sets it, then runs
 * ViewInjector. As a result, subclass fields are already filled when their own code runs after
 * super.onCreate. The logging helpers go through LogHelper's debug flag and stay silent unless it
 * is on.
 */
package com.talvavia.dysdk.common.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.talvavia.dysdk.common.annotation.LayoutRes;
import com.talvavia.dysdk.common.utils.LogHelper;
import com.talvavia.dysdk.common.utils.ViewInjector;

/**
 * Sets the content view from the class's @LayoutRes (by name) in onCreate, then fills its
 * @ViewInject fields. A class without @LayoutRes sets no content view.
 */
public class InjectActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LayoutRes layoutRes = getClass().getAnnotation(LayoutRes.class);
        if (layoutRes != null) {
            // value wins when it is non-empty; otherwise name is used.
            String name = layoutRes.value().isEmpty() ? layoutRes.name() : layoutRes.value();
            int layoutId = getResources().getIdentifier(name, "layout", getPackageName());
            // A missing layout stops the activity with an exception rather than showing an empty
            // screen.
            if (layoutId == 0) {
                throw new IllegalStateException("layout not found: " + name);
            }
            setContentView(layoutId);
        }
        // Runs after setContentView so findViewById can reach the layout's views.
        ViewInjector.inject(this);
    }

    protected void logWithTag(String tag, String msg) {
        LogHelper.e(tag, msg);
    }

    protected void logInfo(String msg) {
        LogHelper.i(getClass().getSimpleName(), msg);
    }

    protected void logWarn(String msg) {
        if (LogHelper.debug) {
            Log.w(getClass().getSimpleName(), String.valueOf(msg));
        }
    }
}

package com.talvavia.dysdk.plugins.linesdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.talvavia.dysdk.plugins.ReflectivePlugin;

/**
 * Drives com.talvavia.dysdk.linesdk.LineSdk2 by name, so the LINE SDK may be absent; then every call
 * does nothing.
 */
public class LinePlugin extends ReflectivePlugin {

    @Override
    protected String getClassName() {
        return "com.talvavia.dysdk.linesdk.LineSdk2";
    }

    public void init(Context context, String channelId) {
        invoke("initSdk", new Class[]{Context.class, String.class}, context, channelId);
    }

    /**
     * Starts the LINE login (after init with a channel id); the result comes back through
     * onActivityResult.
     */
    public void login(Activity activity) {
        invoke("toLogin", new Class[]{Activity.class}, activity);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data, CallBack.LoginCallBack callBack) {
        invoke("onActivityResult", new Class[]{int.class, int.class, Intent.class, Object.class},
                requestCode, resultCode, data, callBack);
    }

    public void logout() {
        invoke("logout", new Class[]{});
    }
}

package com.talvavia.dysdk.plugins.twitter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.talvavia.dysdk.plugins.ReflectivePlugin;

/**
 * Drives com.talvavia.dysdk.twitter.TwitterSdk2 by name, so Twitter Kit may be absent; then every
 * call does nothing.
 */
public class TwitterPlugin extends ReflectivePlugin {

    @Override
    protected String getClassName() {
        return "com.talvavia.dysdk.twitter.TwitterSdk2";
    }

    /**
     * A blank key or secret leaves Twitter off, and login then does nothing.
     */
    public void init(Context context, String key, String secret) {
        invoke("initSdk", new Class[]{Context.class, String.class, String.class}, context, key, secret);
    }

    public void login(Activity activity, CallBack.LoginCallBack callBack) {
        invoke("toLogin", new Class[]{Activity.class, Object.class}, activity, callBack);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        invoke("onActivityResult", new Class[]{int.class, int.class, Intent.class}, requestCode, resultCode, data);
    }

    public void logout() {
        invoke("logout", new Class[]{});
    }
}

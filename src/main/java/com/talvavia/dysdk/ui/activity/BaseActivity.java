/*
 * Base Activity for the SDK screens. Its onCreate sets up resource lookup by name and the record
 * store, and it supplies toast helpers and one lazily created progress dialog that showProgress
 * and dismissProgress share.
 */
package com.talvavia.dysdk.ui.activity;

import android.os.Bundle;

import com.talvavia.dysdk.ShunbDySdkImpl;
import com.talvavia.dysdk.common.res.ResourceHelper;
import com.talvavia.dysdk.common.ui.activity.InjectActivity;
import com.talvavia.dysdk.common.ui.dialog.LoadingDialog;
import com.talvavia.dysdk.common.utils.ToastHelper;
import com.talvavia.dysdk.data.DataProvider;
import com.talvavia.dysdk.data.store.RecordStore;
import com.talvavia.dysdk.entity.LoginResult;
import com.talvavia.dysdk.ui.view.ProgressDialogHost;

public class BaseActivity extends InjectActivity implements ProgressDialogHost{
    /** 资源查找 */
    protected ResourceHelper resourceLookup;

    protected RecordStore dataProvider;

    protected LoadingDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // resourceLookup and dataProvider are set only after this call, so subclasses can use them
        // only after calling super.onCreate.
        super.onCreate(savedInstanceState);

        this.resourceLookup = new ResourceHelper(this);
        this.dataProvider = DataProvider.getRecordStore(this);
    }

    protected int getResId(String name){
        return resourceLookup.getIdentifier(name);
    }
    protected void showToast(String message) {
        ToastHelper.show(this,message);
    }

    protected void showToastByResName(String resName){
        showToast(getStringByName(resName));
    }

    protected String getStringByName(String resName){
        // Resolves the name to an id through resourceLookup, then reads the string for that id.
        return getResources().getString(getResId(resName));
    }

    protected void showToastById(int resid){
        showToast(getString(resid));
    }

    @Override
    public LoadingDialog getSProgressDialog() {
        // The dialog is built once per activity and ignores back presses and outside touches, so
        // only dismissProgress closes it.
        if(progressDialog==null){
            progressDialog=new LoadingDialog(this);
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
        // Does nothing if showProgress was never called.
        if(progressDialog!=null){
            progressDialog.dismiss();
        }
    }

    protected LoginResult getLoginResult(){
        return ShunbDySdkImpl.getInstance().getLoginResult();
    }
}

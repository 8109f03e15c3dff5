/*
 * Uploads a payment record, held as a string map, through the Google or OneStore upload call and
 * retries failures with growing delays. The class is both the Handler and the Runnable it posts to
 * itself. run() starts one upload, and the shared result callback either saves the params or posts
 * run() again. retryCount holds the retry state, and every final outcome resets it to 0; the
 * optional UploadCallback is told when the uploader succeeds or gives up.
 */
package com.talvavia.dysdk.model;

import android.content.Context;
import android.os.Handler;

import com.talvavia.dysdk.util.ParamSigner;
import com.talvavia.dysdk.business.BusinessProvider;
import com.talvavia.dysdk.business.ResultCallback;
import com.talvavia.dysdk.business.UploadService;
import com.talvavia.dysdk.business.net.response.PayOrderResponse;
import com.talvavia.dysdk.common.utils.ToastHelper;
import com.talvavia.dysdk.data.DataProvider;
import com.talvavia.dysdk.data.store.RecordStore;

import java.util.Map;

public class RetryUploader extends Handler implements Runnable {
    private int  retryCount  = 0;
    /**
     * Base retry delay in milliseconds; the n-th retry waits n times this.
     */
    private final long retryDelay = 5000;
    private ResultCallback<PayOrderResponse> resultCallback;
    private UploadService uploadService;
    private RecordStore recordStore;
    private Map<String, String> params;
    private Context appContext;
    private boolean showFailToast = false;
    /**
     * Reachable only through the public constructors, which call it first, so the result callback
     * exists before any upload can run.
     */
    private RetryUploader() {
        this.resultCallback = new ResultCallback<PayOrderResponse>() {
            @Override
            public void onResult(PayOrderResponse payOrderResponse) {
                if (payOrderResponse.isSuccess()) {
                    retryCount=0;
                    recordStore.save(params);
                    if(callback!=null){
                        callback.onFinish(RetryUploader.this);
                    }
                } else {
                    // retryCount starts at 0, so this check passes six times. That gives at most
                    // six retries after the first attempt, waiting 5, 10, 15, 20, 25 and 30
                    // seconds.
                    if (retryCount<=5) {
                        retryCount++;
                        RetryUploader.this.postDelayed(RetryUploader.this, retryDelay * retryCount);
                    } else {
                        retryCount = 0;
                        if( showFailToast){
                            ToastHelper.show(appContext,"upload fail");
                        }
                        if(callback!=null){
                            callback.onFinish(RetryUploader.this);
                        }
                    }
                }
            }
        };
    }
    public RetryUploader(Context context, Map<String, String> params) {
        this(context, params,false);
    }

    public RetryUploader(Context context, Map<String, String> params,boolean showFailToast) {
        this();
        if (context == null) {
            throw new RuntimeException("context is null");
        }
        // Only the application context is kept, for the failure toast; the context passed in is
        // not stored.
        appContext = context.getApplicationContext();
        this.uploadService = BusinessProvider.getUploadService(context);
        this.recordStore = DataProvider.getRecordStore(context);
        this.params = params;
        this.showFailToast=showFailToast;
    }
    @Override
    public void run() {
        // When neither store's classes are present, nothing is uploaded and the callback is told
        // at once.
        if (PayModelEnum.GOOGLE.isHasClass()) {
            uploadService.uploadGoogle(params, resultCallback);
        } else if (PayModelEnum.ONESTORE.isHasClass()) {
            uploadService.uploadOneStore(params, resultCallback);
        }else{
            if(callback!=null){
                callback.onFinish(RetryUploader.this);
            }
        }
    }


    /**
     * Removes a pending retry post and resets the counter, so a later run starts again from the
     * first delay.
     */
    public void cancel() {
        removeCallbacks(this);
        retryCount= 0;
    }

    private UploadCallback callback;
    public void setCallback(UploadCallback callback) {
        this.callback = callback;
    }

    public String getSign() {
        return ParamSigner.sign(params);
    }

    public interface UploadCallback {
        void onFinish(RetryUploader retryUploader);
    }
}

/*
 * Sends the gift-package requests and the share reports, each starting from a new SessionParams
 * map with its own fields added. Each callback result goes to the matching ShareListener method:
 * the package list to onShareResponse, a claim result to onGiftPackageLoaded and every share
 * report to onShareInfo. The three report methods all go through one private report call, which
 * differs only in the post id and the type value it sends.
 */
package com.talvavia.dysdk.presenter;

import android.content.Context;

import com.talvavia.dysdk.business.BusinessProvider;
import com.talvavia.dysdk.business.ResultCallback;
import com.talvavia.dysdk.business.UploadService;
import com.talvavia.dysdk.business.data.model.ShareInfo;
import com.talvavia.dysdk.business.data.model.ShareResponse;
import com.talvavia.dysdk.business.net.response.PayOrderResponse;
import com.talvavia.dysdk.ui.listener.ShareListener;

import java.util.Map;

/**
 * 分享礼包: 礼包列表, 领取礼包, 分享上报. 结果交给 ShareListener.
 */
public class ShareController implements ShareLoader {
    private final ShareListener listener;
    private final UploadService service;

    public ShareController(Context context, ShareListener listener) {
        this.listener = listener;
        this.service = BusinessProvider.getUploadService(context);
    }

    /**
     * Sends only the session fields, with nothing added.
     */
    public void loadGiftPackages() {
        service.loadGiftPackages(SessionParams.create(), new ResultCallback<ShareResponse>() {
            @Override
            public void onResult(ShareResponse response) {
                listener.onShareResponse(response);
            }
        });
    }

    /**
     * packageId and ext are stored as given; HashMap keeps a null value as null.
     */
    public void requestGiftPackage(String packageId, String ext) {
        Map<String, String> params = SessionParams.create();
        params.put("package_id", packageId);
        params.put("ext", ext);
        service.requestGiftPackage(params, new ResultCallback<PayOrderResponse>() {
            @Override
            public void onResult(PayOrderResponse response) {
                listener.onGiftPackageLoaded(response);
            }
        });
    }

    @Override
    public void reportLineShare(String giftId) {
        // A LINE share has no post id, so an empty string is sent in its place.
        report(giftId, "", "line");
    }

    @Override
    public void reportShareSuccess(String giftId, String postId) {
        report(giftId, postId, "facebook");
    }

    /**
     * Sends exactly the same request as reportShareSuccess: the same post id and the type
     * "facebook".
     */
    @Override
    public void reportShare(String giftId, String postId) {
        report(giftId, postId, "facebook");
    }

    /**
     * type tells the server the platform; callers in this class pass either "line" or "facebook".
     */
    private void report(String giftId, String postId, String type) {
        Map<String, String> params = SessionParams.create();
        params.put("gift_id", giftId);
        params.put("post_id", postId);
        params.put("type", type);
        service.reportShare(params, new ResultCallback<ShareInfo>() {
            @Override
            public void onResult(ShareInfo info) {
                listener.onShareInfo(info);
            }
        });
    }
}

/*
 * Receives the three share-related results; ShareController calls each method from the callback of
 * its matching request.
 */
package com.talvavia.dysdk.ui.listener;

import com.talvavia.dysdk.business.data.model.ShareInfo;
import com.talvavia.dysdk.business.data.model.ShareResponse;
import com.talvavia.dysdk.business.net.response.PayOrderResponse;

public interface ShareListener {
    /** 分享上报的结果 */
    void onShareInfo(ShareInfo shareInfo);

    /** 礼包列表 */
    void onShareResponse(ShareResponse shareResponse);

    /** 领取礼包的结果 */
    void onGiftPackageLoaded(PayOrderResponse response);
}

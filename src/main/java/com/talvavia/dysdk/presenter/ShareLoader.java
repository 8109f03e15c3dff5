/*
 * The share-report calls, one per share event; ShareController implements them.
 */
package com.talvavia.dysdk.presenter;

/**
 * 分享上报, 结果交给 ShareListener.onShareInfo.
 */
public interface ShareLoader {
    void reportLineShare(String giftId);

    void reportShareSuccess(String giftId, String postId);

    void reportShare(String giftId, String postId);
}

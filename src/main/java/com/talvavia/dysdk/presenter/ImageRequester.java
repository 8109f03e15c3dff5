/*
 * Contract for asking the server for one gift image by its id.
 */
package com.talvavia.dysdk.presenter;

public interface ImageRequester {
    /** 请求礼包图片, 结果交给 ImageLoadListener.onImageLoaded */
    void requestImage(String imageId);
}

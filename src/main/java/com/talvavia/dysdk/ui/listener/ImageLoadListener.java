/*
 * Contract that receives the response of an image load.
 */
package com.talvavia.dysdk.ui.listener;

import com.talvavia.dysdk.business.data.model.ImageResponse;

public interface ImageLoadListener {
    void onImageLoaded(ImageResponse response);
}

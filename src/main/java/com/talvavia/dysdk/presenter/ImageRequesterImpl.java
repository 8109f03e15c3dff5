/*
 * Sends an image request to the upload service, using the session parameters plus the image id.
 * The service's response is handed straight to the listener.
 */
package com.talvavia.dysdk.presenter;

import android.content.Context;

import com.talvavia.dysdk.business.BusinessProvider;
import com.talvavia.dysdk.business.ResultCallback;
import com.talvavia.dysdk.business.UploadService;
import com.talvavia.dysdk.business.data.model.ImageResponse;
import com.talvavia.dysdk.ui.listener.ImageLoadListener;

import java.util.Map;

public class ImageRequesterImpl implements ImageRequester {
    private final ImageLoadListener listener;
    private final UploadService service;

    public ImageRequesterImpl(Context context, ImageLoadListener listener) {
        this.listener = listener;
        // The service is fetched once for each instance, using the Context given here.
        this.service = BusinessProvider.getUploadService(context);
    }

    @Override
    public void requestImage(String imageId) {
        Map<String, String> params = SessionParams.create();
        params.put("image_id", imageId);
        service.loadGiftImage(params, new ResultCallback<ImageResponse>() {
            @Override
            public void onResult(ImageResponse response) {
                // The response is passed on as received, with no check for success.
                listener.onImageLoaded(response);
            }
        });
    }
}

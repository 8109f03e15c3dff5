/*
 * Holds a gift image body as raw bytes, and parses the body as JSON instead when the server
 * answers with an error object.
 */
package com.talvavia.dysdk.business.data.model;

import com.talvavia.dysdk.business.http.BaseResponse;

/**
 * 礼包图片: 应答体即图片数据; 服务端出错时应答为 JSON.
 */
public class ImageResponse extends BaseResponse {
    private byte[] imageBytes = new byte[0];

    public byte[] getImageBytes() {
        return imageBytes;
    }

    @Override
    protected void read(byte[] body) throws Exception {
        // A body starting with '{' is taken as a JSON error; an empty body keeps the empty array
        // and reports failure.
        if (body.length > 0 && body[0] == '{') {
            super.read(body);
            return;
        }
        imageBytes = body;
        success = body.length > 0;
    }
}

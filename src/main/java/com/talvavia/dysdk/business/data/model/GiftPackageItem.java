/*
 * Wraps one gift package JSON object and reads a field on each getter call rather than copying the
 * values up front. Because the constructor keeps the object itself, later changes to it show
 * through. Missing string fields give "" and missing numbers give 0.
 */
package com.talvavia.dysdk.business.data.model;

import org.json.JSONObject;

/**
 * 一个分享礼包. companyType: 1 评论, 2 Facebook 分享, 4 LINE 分享; status 0 表示尚未完成.
 */
public class GiftPackageItem {
    private final JSONObject json;

    public GiftPackageItem(JSONObject json) {
        this.json = json;
    }

    public String getGiftId() {
        return json.optString("gift_id");
    }

    public String getPackageId() {
        return json.optString("package_id");
    }

    public String getImageId() {
        return json.optString("image_id");
    }

    public String getTitle() {
        return json.optString("title");
    }

    public String getRemark() {
        return json.optString("remark");
    }

    public String getShareText() {
        return json.optString("share_text");
    }

    /**
     * 0 when status is absent, which reads the same as not yet completed.
     */
    public int getStatus() {
        return json.optInt("status");
    }

    public int getCompanyType() {
        return json.optInt("company_type");
    }

    @Override
    public String toString() {
        return "GiftPackageItem" + json;
    }
}

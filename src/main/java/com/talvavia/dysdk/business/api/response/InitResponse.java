/*
 * Typed view of the init answer: each getter reads one field from the inherited data object with
 * opt methods, so a missing field gives a default instead of throwing.
 */
package com.talvavia.dysdk.business.api.response;

import com.talvavia.dysdk.business.http.BaseResponse;

/**
 * 初始化应答: 登录重试次数, 渠道, gat code, 悬浮窗开关和各插件的 key.
 */
public class InitResponse extends BaseResponse {

    public Object getData() {
        return data;
    }

    public int getRetryCount() {
        // Defaults to 3 when retry_count is absent or not a number.
        return data.optInt("retry_count", 3);
    }

    public String getChannelId() {
        // A missing string field comes back as "" rather than null, here and in the getters below.
        return data.optString("channel_id");
    }

    public String getGatCode() {
        return data.optString("gat_code");
    }

    public boolean getFloatViewShow() {
        // False when absent; optBoolean also accepts the strings "true" and "false".
        return data.optBoolean("float_view_show");
    }

    public String getTrackerKey() {
        return data.optString("tracker_key");
    }

    public String getCafeKey() {
        return data.optString("cafe_key");
    }

    public String getCafeSecret() {
        return data.optString("cafe_secret");
    }

    public String getCafeId() {
        return data.optString("cafe_id");
    }

    public String getAnalyticsKey() {
        return data.optString("analytics_key");
    }

    public String getLineChannelId() {
        return data.optString("line_channel_id");
    }

    public String getTwitterKey() {
        return data.optString("twitter_key");
    }

    public String getTwitterSecret() {
        return data.optString("twitter_secret");
    }
}

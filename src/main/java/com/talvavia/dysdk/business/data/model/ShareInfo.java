package com.talvavia.dysdk.business.data.model;

import com.talvavia.dysdk.business.http.BaseResponse;

/**
 * 分享上报的应答.
 */
public class ShareInfo extends BaseResponse {
}

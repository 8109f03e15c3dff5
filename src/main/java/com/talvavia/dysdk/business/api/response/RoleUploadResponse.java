/*
 * Exposes the server's role upload id from the response data; an absent key gives an empty string.
 */
package com.talvavia.dysdk.business.api.response;

import com.talvavia.dysdk.business.http.BaseResponse;

/**
 * 角色上传应答: 服务端的角色编号, 支付时作为 sdk_server_id 发送.
 */
public class RoleUploadResponse extends BaseResponse {

    public String getRoleUploadId() {
        return data.optString("role_upload_id");
    }
}

/*
 * Base for every server reply. read parses the UTF-8 JSON envelope into code, message and data,
 * and fail overwrites the outcome with a local reason. The fields start as empty values, so a
 * response that was never read still has an empty code and data.
 */
package com.talvavia.dysdk.business.http;

import org.json.JSONObject;

/**
 * 服务端应答 {"code":0,"msg":"...","data":{...}}: code 为 0 即成功, 其它为错误码. 子类从 data 读取各自的字段.
 * 请求失败时 data 为空对象, message 为失败原因.
 */
public class BaseResponse {
    protected boolean success;
    protected String code = "";
    protected String message = "";
    protected JSONObject data = new JSONObject();

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public String getCode() {
        return code;
    }

    protected void read(byte[] body) throws Exception {
        JSONObject json = new JSONObject(new String(body, "UTF-8"));
        code = json.optString("code");
        message = json.optString("msg");
        JSONObject dataObject = json.optJSONObject("data");
        // A missing or non-object data becomes an empty object, so subclass getters can call
        // optString without null checks.
        data = dataObject == null ? new JSONObject() : dataObject;
        // Success is the string "0"; a numeric 0 also passes because optString turns it into "0".
        success = "0".equals(code);
    }

    /**
     * Keeps the code and data from any earlier read; only success and message change.
     */
    protected void fail(String reason) {
        success = false;
        message = reason;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{success=" + success + ", code='" + code + "', message='" + message
                + "', data=" + data + "}";
    }
}

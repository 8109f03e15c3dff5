/*
 * Describes the outcome of a login: a status that starts as NONE, an error message, the SDK token,
 * the server's return code, the platform and the user id. Setters return this for chaining, and
 * clone() gives an independent shallow copy.
 */
package com.talvavia.dysdk.entity;

import com.talvavia.dysdk.data.database.Platform;

/**
 * 登录结果
 */
public class LoginResult implements Cloneable {
    /**
     * NONE means no login has been attempted yet; ING, SECCUSS, FAIL, CANCEL and LOGOUT follow the
     * flow.
     */
    private Status status = Status.NONE;
    private String errorMsg = "";
    /**
     * sdk 登录凭证
     */
    private String token;
    /**
     * 服务器返回码
     */
    private String code;
    private Platform platform;
    private String uid;

    public Status getStatus() {
        return status;
    }

    public LoginResult setStatus(Status status) {
        this.status = status;
        return this;
    }

    public LoginResult setFail() {
        this.status = Status.FAIL;
        return this;
    }

    public LoginResult setCancel() {
        this.status = Status.CANCEL;
        return this;
    }

    /**
     * Only SECCUSS counts; LOGOUT and CANCEL are reported as not successful.
     */
    public boolean isSeccuss() {
        return status == Status.SECCUSS;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public LoginResult setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
        return this;
    }

    public String getToken() {
        return token;
    }

    public LoginResult setToken(String token) {
        this.token = token;
        return this;
    }

    public String getCode() {
        return code;
    }

    public LoginResult setCode(String code) {
        this.code = code;
        return this;
    }

    public Platform getPlatform() {
        return platform;
    }

    public LoginResult setPlatform(Platform platform) {
        this.platform = platform;
        return this;
    }

    public String getUid() {
        return uid;
    }

    public LoginResult setUid(String uid) {
        this.uid = uid;
        return this;
    }

    /**
     * super.clone() makes a shallow copy; every field is a string or an enum constant, so the copy
     * shares no changeable state with the original.
     */
    @Override
    public LoginResult clone() {
        try {
            return (LoginResult) super.clone();
        } catch (CloneNotSupportedException e) {
            // not reached: this class is Cloneable
            throw new AssertionError(e);
        }
    }

    @Override
    public String toString() {
        // The token is left out of the text, so logging a LoginResult does not print it.
        return "LoginResult{" +
                "status=" + status +
                ", errorMsg='" + errorMsg + '\'' +
                ", code='" + code + '\'' +
                ", platform=" + platform +
                ", uid='" + uid + '\'' +
                '}';
    }

    /**
     * Each status has a Chinese label returned by desc(), such as "登录成功" for SECCUSS.
     */
    public enum Status {
        NONE("未登录"),
        ING("正在登录"),
        SECCUSS("登录成功"),
        FAIL("登录失败"),
        CANCEL("取消登录"),
        LOGOUT("已注销");

        private final String desc;

        Status(String desc) {
            this.desc = desc;
        }

        public String desc() {
            return desc;
        }
    }
}

/*
 * Describes the SDK's initialization state: a status that starts as UNINIT, an error message that
 * starts empty and the two ids it was started with. Setters return this for chaining, and copy()
 * hands out a separate instance with the same values.
 */
package com.talvavia.dysdk.entity;

/**
 * 初始化结果
 */
public class InitResult {
    private Status status = Status.UNINIT;
    private String errorMsg = "";
    private String cpId;
    private String appId;

    public Status getStatus() {
        return status;
    }

    public InitResult setStatus(Status status) {
        this.status = status;
        return this;
    }

    public InitResult setFail() {
        this.status = Status.FAIL;
        return this;
    }

    public boolean isSeccuss() {
        return status == Status.SECCUSS;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public InitResult setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
        return this;
    }

    public String getCpId() {
        return cpId;
    }

    public InitResult setCpId(String cpId) {
        this.cpId = cpId;
        return this;
    }

    public String getAppId() {
        return appId;
    }

    public InitResult setAppId(String appId) {
        this.appId = appId;
        return this;
    }

    /**
     * @return a detached copy, so a listener cannot change the SDK's own state
     */
    public InitResult copy() {
        // All four fields are strings or an enum constant, so the copy shares nothing that a
        // setter on one object could change in the other.
        return new InitResult().setStatus(status).setErrorMsg(errorMsg).setCpId(cpId).setAppId(appId);
    }

    @Override
    public String toString() {
        return "InitResult{" +
                "status=" + status +
                ", errorMsg='" + errorMsg + '\'' +
                ", cpId='" + cpId + '\'' +
                ", appId='" + appId + '\'' +
                '}';
    }

    public enum Status {
        /**
         * Each status carries a Chinese label for display, returned by desc(); the UNINIT label
         * means "not initialized".
         */
        UNINIT("未初始化"),
        ING("正在初始化"),
        SECCUSS("初始化成功"),
        FAIL("初始化失败");

        private final String desc;

        Status(String desc) {
            this.desc = desc;
        }

        public String desc() {
            return desc;
        }
    }
}

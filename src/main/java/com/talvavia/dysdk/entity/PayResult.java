/*
 * Holds the outcome of a payment together with the game's ext data; status starts as FAIL and the
 * setters return this for chaining.
 */
package com.talvavia.dysdk.entity;

/**
 * 支付结果
 */
public class PayResult {
    /**
     * A result that is never explicitly marked counts as a failure.
     */
    private Status status = Status.FAIL;
    private String errorMsg = "";
    /**
     * 游戏的扩展数据 (PayParams.getExt())
     */
    private String extra;

    public PayResult setSeccuss() {
        this.status = Status.SECCUSS;
        return this;
    }

    public PayResult setFail() {
        this.status = Status.FAIL;
        return this;
    }

    public PayResult setCancel() {
        this.status = Status.CANCEL;
        return this;
    }

    public PayResult setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
        return this;
    }

    public PayResult setExtra(String extra) {
        this.extra = extra;
        return this;
    }

    /**
     * The class has no getters, so status, message and extra can only be read through this text.
     */
    @Override
    public String toString() {
        return "PayResult{" +
                "status=" + status +
                ", errorMsg='" + errorMsg + '\'' +
                ", extra='" + extra + '\'' +
                '}';
    }

    public enum Status {
        SECCUSS,
        FAIL,
        CANCEL
    }
}

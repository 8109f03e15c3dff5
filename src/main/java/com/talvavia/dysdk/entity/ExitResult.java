/*
 * Holds the outcome of an exit request: a status that starts as FAIL and an error message that
 * starts empty, with setters that return this so calls can be chained.
 */
package com.talvavia.dysdk.entity;

/**
 * 退出结果
 */
public class ExitResult {
    private Status status = Status.FAIL;
    private String errorMsg = "";

    public Status getStatus() {
        return status;
    }

    public ExitResult setStatus(Status status) {
        this.status = status;
        return this;
    }

    public ExitResult setFail() {
        this.status = Status.FAIL;
        return this;
    }

    /**
     * True only for SECCUSS; both FAIL and CANCEL count as not successful.
     */
    public boolean isSeccuss() {
        return status == Status.SECCUSS;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public ExitResult setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
        return this;
    }

    @Override
    public String toString() {
        return "ExitResult{status=" + status + ", errorMsg='" + errorMsg + "'}";
    }

    public enum Status {
        SECCUSS,
        FAIL,
        CANCEL
    }
}

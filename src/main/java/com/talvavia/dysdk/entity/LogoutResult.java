/*
 * Reports whether logout succeeded, plus an error message that starts empty.
 */
package com.talvavia.dysdk.entity;

/**
 * 注销结果
 */
public class LogoutResult {
    private boolean seccuss;
    private String errorMsg = "";

    /**
     * seccuss starts false, and no method sets it back to false, so a result marked successful
     * stays successful.
     */
    public LogoutResult setSeccuss() {
        this.seccuss = true;
        return this;
    }

    public boolean isSeccuss() {
        return seccuss;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public LogoutResult setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
        return this;
    }

    @Override
    public String toString() {
        return "LogoutResult{seccuss=" + seccuss + ", errorMsg='" + errorMsg + "'}";
    }
}

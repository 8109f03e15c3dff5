/*
 * Holds the two ids needed for initialization and reports the first one that is missing or blank.
 */
package com.talvavia.dysdk.entity;

/**
 * 初始化参数
 */
public class InitParams {
    /**
     * 游戏渠道号
     */
    private String cpId;
    /**
     * 游戏id
     */
    private String appId;

    public String getCpId() {
        return cpId;
    }

    public InitParams setCpId(String cpId) {
        this.cpId = cpId;
        return this;
    }

    public String getAppId() {
        return appId;
    }

    public InitParams setAppId(String appId) {
        this.appId = appId;
        return this;
    }

    /**
     * @return "" when the params are valid, else what is wrong
     */
    public String checkValidity() {
        // trim() makes a whitespace-only id count as empty. cpId is checked first, so when both
        // are empty only "cpId is empty" is returned.
        if (cpId == null || cpId.trim().isEmpty()) {
            return "cpId is empty";
        }
        if (appId == null || appId.trim().isEmpty()) {
            return "appId is empty";
        }
        return "";
    }

    @Override
    public String toString() {
        return "InitParams{" +
                "cpId='" + cpId + '\'' +
                ", appId='" + appId + '\'' +
                '}';
    }
}

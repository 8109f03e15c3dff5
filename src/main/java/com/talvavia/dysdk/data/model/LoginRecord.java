/*
 * Mutable account record built through chained setters that each return this. It keeps the
 * platform only as its numeric id. isValid decides from the platform, the auto-login flag and an
 * account name whether the record can log in by itself.
 */
package com.talvavia.dysdk.data.model;

import com.talvavia.dysdk.data.database.Platform;

/**
 * 已保存的登录账号
 */
public class LoginRecord {
    private String accountId;
    private String username;
    private String password;
    /**
     * Stored with the record; isValid does not look at it.
     */
    private boolean rememberPassword;
    private boolean autoLogin;
    /**
     * Platform.getId(), 0 when unset
     */
    private int platformId;
    private long loginTime;

    public String getAccountId() {
        return accountId;
    }

    /**
     * Setters return this so a record can be built in one chain, e.g. new
     * LoginRecord().setUsername(u).setAutoLogin(true).
     */
    public LoginRecord setAccountId(String accountId) {
        this.accountId = accountId;
        return this;
    }

    public String getUsername() {
        return username;
    }

    public LoginRecord setUsername(String username) {
        this.username = username;
        return this;
    }

    public String getPassword() {
        return password;
    }

    public LoginRecord setPassword(String password) {
        this.password = password;
        return this;
    }

    public boolean isRememberPassword() {
        return rememberPassword;
    }

    public LoginRecord setRememberPassword(boolean rememberPassword) {
        this.rememberPassword = rememberPassword;
        return this;
    }

    public boolean isAutoLogin() {
        return autoLogin;
    }

    public LoginRecord setAutoLogin(boolean autoLogin) {
        this.autoLogin = autoLogin;
        return this;
    }

    public int getPlatformId() {
        return platformId;
    }

    public LoginRecord setPlatform(Platform platform) {
        // Null clears the platform to 0, which makes isValid false; GOOGLE, for example, stores 3.
        this.platformId = platform == null ? 0 : platform.getId();
        return this;
    }

    public long getLoginTime() {
        return loginTime;
    }

    public LoginRecord setLoginTime(long loginTime) {
        this.loginTime = loginTime;
        return this;
    }

    /**
     * @return whether the record can log in by itself: it names its platform and account and has
     * auto login on
     */
    public boolean isValid() {
        // A non-empty username or a non-empty accountId is enough; e.g. platform 2, autoLogin on,
        // username empty and accountId "a1" passes.
        return platformId != 0 && autoLogin
                && ((username != null && !username.isEmpty()) || (accountId != null && !accountId.isEmpty()));
    }

    @Override
    public String toString() {
        // the password is left out of logs
        return "LoginRecord{" +
                "accountId='" + accountId + '\'' +
                ", username='" + username + '\'' +
                ", rememberPassword=" + rememberPassword +
                ", autoLogin=" + autoLogin +
                ", platformId=" + platformId +
                ", loginTime=" + loginTime +
                '}';
    }
}

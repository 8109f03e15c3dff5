/*
 * Login platforms with fixed numeric ids from 1 to 6; LoginRecord stores the id and uses 0 for
 * none.
 */
package com.talvavia.dysdk.data.database;

/**
 * 登录平台
 */
public enum Platform {
    TALVAVIA(1),
    FACEBOOK(2),
    GOOGLE(3),
    NAVER(4),
    LINE(5),
    TWITTER(6);

    private final int id;

    Platform(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }
}

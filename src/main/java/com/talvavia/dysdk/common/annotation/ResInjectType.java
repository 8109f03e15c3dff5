package com.talvavia.dysdk.common.annotation;

/**
 * 注入资源类型
 */
public enum ResInjectType {
    /**
     * a view id, filled from findViewById
     */
    VIEW
}

package com.talvavia.dysdk.common;

/**
 * Google Play billing item types, as the billing service names them.
 */
public enum GoogleItemType {
    ITEM_TYPE_INAPP("inapp"),
    ITEM_TYPE_SUBS("subs");

    private final String value;

    GoogleItemType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}

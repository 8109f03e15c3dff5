/*
 * Pairs a product's raw details JSON with its item type.
 */
package com.talvavia.dysdk.google.pay;

import com.talvavia.dysdk.common.GoogleItemType;

/**
 * 商品详情: one entry of the billing service's DETAILS_LIST.
 */
public class ProductDetails {
    private final GoogleItemType itemType;
    private final String json;

    public ProductDetails(GoogleItemType itemType, String skuDetailsJson) {
        this.itemType = itemType;
        this.json = skuDetailsJson;
    }

    @Override
    public String toString() {
        // itemType must not be null, since getValue() is called on it here.
        return "ProductDetails(type:" + itemType.getValue() + "):" + json;
    }
}

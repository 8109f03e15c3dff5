/*
 * Collects purchases in the order they are added.
 */
package com.talvavia.dysdk.google.pay;

import java.util.ArrayList;

/**
 * 已购买列表
 */
public class PurchaseList {
    private final ArrayList<Purchase> purchases = new ArrayList<>();

    public void addPurchase(Purchase purchase) {
        purchases.add(purchase);
    }

    /**
     * Returns the live list itself, so a caller's changes to it show up in this object.
     */
    public ArrayList<Purchase> getPurchases() {
        return purchases;
    }
}

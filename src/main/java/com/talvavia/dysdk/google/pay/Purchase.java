/*
 * Wraps one purchase as returned by the billing service. It keeps the raw JSON and signature, and
 * parses the product id and purchase token from that JSON once, when the object is built.
 */
package com.talvavia.dysdk.google.pay;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 一笔 Google 购买: the purchase JSON the billing service returns and its signature.
 */
public class Purchase {
    private final String itemType;
    private final String originalJson;
    private final String signature;
    private final String sku;
    private final String token;

    /**
     * @throws JSONException when purchaseJson is no JSON object
     */
    public Purchase(String itemType, String purchaseJson, String signature) throws JSONException {
        this.itemType = itemType;
        // The raw string is kept unchanged, because signature checking works on the exact bytes
        // that were signed.
        this.originalJson = purchaseJson;
        this.signature = signature;
        // Parsing happens in the constructor, so invalid JSON fails at construction; optString
        // yields "" when productId or purchaseToken is missing.
        JSONObject json = new JSONObject(purchaseJson);
        this.sku = json.optString("productId");
        this.token = json.optString("purchaseToken");
    }

    public String getSku() {
        return sku;
    }

    public String getToken() {
        return token;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }

    @Override
    public String toString() {
        return "Purchase(type:" + itemType + "):" + originalJson;
    }
}

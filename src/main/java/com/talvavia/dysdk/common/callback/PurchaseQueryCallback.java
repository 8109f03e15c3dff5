package com.talvavia.dysdk.common.callback;

import java.util.List;
import java.util.Map;

/**
 * 已购买商品查询回调
 */
public interface PurchaseQueryCallback {
    /**
     * @param message   "" on success, else the reason ("no data" when nothing is owned)
     * @param purchases maps with "inapp_purchase_data" and "inapp_data_signature"
     */
    void onResult(String message, List<Map<String, String>> purchases);
}

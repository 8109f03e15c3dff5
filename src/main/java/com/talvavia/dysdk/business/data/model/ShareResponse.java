/*
 * Builds a new list of GiftPackageItem from the data's items array on every call; a missing array
 * gives an empty list.
 */
package com.talvavia.dysdk.business.data.model;

import com.talvavia.dysdk.business.http.BaseResponse;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

/**
 * 礼包列表应答.
 */
public class ShareResponse extends BaseResponse {

    public List<GiftPackageItem> getGiftPackageItems() {
        List<GiftPackageItem> items = new ArrayList<>();
        JSONArray array = data.optJSONArray("items");
        for (int i = 0; array != null && i < array.length(); i++) {
            // Entries that are not JSON objects are skipped, so list positions can differ from
            // array positions.
            if (array.optJSONObject(i) != null) {
                items.add(new GiftPackageItem(array.optJSONObject(i)));
            }
        }
        return items;
    }
}

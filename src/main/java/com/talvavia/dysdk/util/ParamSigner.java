package com.talvavia.dysdk.util;

import com.talvavia.dysdk.common.codec.StringDigest;

import java.util.Map;
import java.util.TreeMap;

/**
 * 请求签名: MD5 hex of "k1=v1&k2=v2..." with the keys in ascending order. A null value is
 * written as an empty string; entries with a null key are left out.
 */
public final class ParamSigner {

    private ParamSigner() {
    }

    public static String sign(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        if (params != null) {
            TreeMap<String, String> sorted = new TreeMap<>();
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (entry.getKey() != null) {
                    sorted.put(entry.getKey(), entry.getValue());
                }
            }
            for (Map.Entry<String, String> entry : sorted.entrySet()) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(entry.getKey()).append('=').append(entry.getValue() == null ? "" : entry.getValue());
            }
        }
        return new StringDigest().digest(sb.toString());
    }
}

/*
 * Stand-in for the Google Play billing client (a billing service): the products a query found.
 */
package com.yw.hoa.ywsdk.google_billling_util;

import java.util.HashMap;
import java.util.Map;

/**
 * It holds no purchases, unlike the sample class.
 */
public class Inventory {
    private final Map<String, SkuDetails> skuMap = new HashMap<>();

    void addSkuDetails(SkuDetails details) {
        skuMap.put(details.getSku(), details);
    }

    public boolean hasDetails(String sku) {
        return skuMap.containsKey(sku);
    }

    public SkuDetails getSkuDetails(String sku) {
        return skuMap.get(sku);
    }
}

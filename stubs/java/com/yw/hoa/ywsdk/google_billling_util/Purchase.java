/*
 * Stand-in for the Google Play billing client (a billing service): a purchase as Google Play
 * delivers it, its JSON and signature kept as given.
 */
package com.yw.hoa.ywsdk.google_billling_util;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {
    private final String originalJson;
    private final String signature;
    private final String sku;
    private final String token;

    /**
     * This takes no item type and parses only productId and purchaseToken, unlike the sample
     * class.
     */
    public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
        JSONObject json = new JSONObject(jsonPurchaseInfo);
        this.originalJson = jsonPurchaseInfo;
        this.signature = signature;
        this.sku = json.getString("productId");
        this.token = json.getString("purchaseToken");
    }

    public String getSku() {
        return sku;
    }

    String getToken() {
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
        return "Purchase:" + originalJson;
    }
}

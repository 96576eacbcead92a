/*
 * Stand-in for Google Analytics (an analytics service): the action of an e-commerce hit.
 */
package com.google.android.gms.analytics.ecommerce;

import java.util.LinkedHashMap;
import java.util.Map;

public class ProductAction {
    public static final String ACTION_PURCHASE = "purchase";

    public final Map<String, String> fields = new LinkedHashMap<>();

    public ProductAction(String action) {
        set("action", action);
    }

    private ProductAction set(String name, Object value) {
        // Every key gets the "transaction." prefix, the action's too, where the library uses its
        // own parameter codes.
        fields.put("transaction." + name, String.valueOf(value));
        return this;
    }

    public ProductAction setTransactionId(String id) {
        return set("id", id);
    }

    public ProductAction setTransactionAffiliation(String affiliation) {
        return set("affiliation", affiliation);
    }

    public ProductAction setTransactionRevenue(double revenue) {
        return set("revenue", revenue);
    }

    public ProductAction setTransactionTax(double tax) {
        return set("tax", tax);
    }

    public ProductAction setTransactionShipping(double shipping) {
        return set("shipping", shipping);
    }

    public ProductAction setTransactionCouponCode(String couponCode) {
        return set("coupon", couponCode);
    }
}

/*
 * Stand-in for Google Analytics (an analytics service): a product of an e-commerce hit.
 */
package com.google.android.gms.analytics.ecommerce;

import java.util.LinkedHashMap;
import java.util.Map;

public class Product {
    /**
     * Unlike Google Analytics' Product, whose fields are not public, this stub exposes each set
     * value in this map.
     */
    public final Map<String, String> fields = new LinkedHashMap<>();

    private Product set(String name, Object value) {
        fields.put(name, String.valueOf(value));
        return this;
    }

    public Product setId(String id) {
        return set("id", id);
    }

    public Product setName(String name) {
        return set("name", name);
    }

    public Product setCategory(String category) {
        return set("category", category);
    }

    public Product setBrand(String brand) {
        return set("brand", brand);
    }

    public Product setVariant(String variant) {
        return set("variant", variant);
    }

    public Product setPrice(double price) {
        return set("price", price);
    }

    public Product setCouponCode(String couponCode) {
        return set("coupon", couponCode);
    }

    public Product setQuantity(int quantity) {
        return set("quantity", quantity);
    }
}

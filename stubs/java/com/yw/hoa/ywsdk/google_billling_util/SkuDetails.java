/*
 * Stand-in for the Google Play billing client (a billing service): a product and its price in VND,
 * shown as the currency sign and the grouped number, e.g. "\u20ab20,000".
 */
package com.yw.hoa.ywsdk.google_billling_util;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class SkuDetails {
    private final String sku;
    private final String price;

    /**
     * This takes a VND price, where the sample class parses Google Play's JSON.
     */
    public SkuDetails(String sku, long priceVnd) {
        this.sku = sku;
        this.price = "\u20ab" + new DecimalFormat("#,###", DecimalFormatSymbols.getInstance(Locale.US)).format(priceVnd);
    }

    public String getSku() {
        return sku;
    }

    public String getPrice() {
        return price;
    }
}

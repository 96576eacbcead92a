package com.yw.hoa.ywsdk;

public class TTProduct {

    /**
     * This single shared instance is read and changed wherever the current product is needed.
     */
    public static TTProduct currentProduct = new TTProduct();

    public String productId = "";
    public String productName = "";
    public Double amount = null;

    /**
     * An amount of zero still passes. Only a missing or empty id or a null amount fails.
     */
    public boolean isValid() {
        return this.productId != null && !this.productId.equals("") && this.amount != null;
    }

}

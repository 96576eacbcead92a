/*
 * Holds one in-game order in a shared static slot; isValid requires a non-empty orderId and
 * productId and a non-null amount.
 */
package com.yw.hoa.ywsdk;

public class InGameInvoice {
    public static InGameInvoice currentInvoice = new InGameInvoice();
    public String orderId, productId, productName;
    public Double amount;

    public InGameInvoice() {
        orderId = "";
        productId = "";
        productName = "";
        amount = null;
    }

    public boolean isValid() {
        return !this.orderId.equals("") && !this.productId.equals("") && this.amount != null;
    }
}

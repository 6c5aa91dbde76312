package com.yifants.sdk.purchase;

/**
 * Stand-in for the purchase helper's record of an order as its verification server sees it. The
 * purchase state reads -1 not verified yet, 0 valid, 2 accepted without an answer (timeout), any
 * other value invalid.
 */
public class GooglePurchase {

    private final String productId;
    private final String orderId;
    private final String purchaseToken;
    private final String developerPayload;
    private final int purchaseState;

    GooglePurchase(String productId, String orderId, String purchaseToken, String developerPayload, int purchaseState) {
        this.productId = productId;
        this.orderId = orderId;
        this.purchaseToken = purchaseToken;
        this.developerPayload = developerPayload;
        this.purchaseState = purchaseState;
    }

    public String getProductId() {
        return productId;
    }

    public int getPurchaseState() {
        return purchaseState;
    }
}

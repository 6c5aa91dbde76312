package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for a Play Billing purchase: a plain record of the order, its state, the products it
 * holds and the token that consumes it.
 */
public class Purchase {

    private final String orderId;
    private final int purchaseState;
    private final ArrayList<String> skus;
    private final String purchaseToken;

    public Purchase(String orderId, int purchaseState, List<String> skus, String purchaseToken) {
        this.orderId = orderId;
        this.purchaseState = purchaseState;
        this.skus = new ArrayList<>(skus);
        this.purchaseToken = purchaseToken;
    }

    public String getOrderId() {
        return orderId;
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    public ArrayList<String> getSkus() {
        return skus;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }
}

package com.android.billingclient.api;

/**
 * Stand-in for Play Billing's product details: a plain record of the product id, its formatted
 * price and its title.
 */
public class SkuDetails {

    private final String sku;
    private final String price;
    private final String title;

    public SkuDetails(String sku, String price, String title) {
        this.sku = sku;
        this.price = price;
        this.title = title;
    }

    public String getSku() {
        return sku;
    }

    public String getPrice() {
        return price;
    }

    public String getTitle() {
        return title;
    }
}

package com.yifants.sdk.purchase;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in for the purchase helper over Play Billing, configured as a builder. There is no Play
 * Store here and nobody pays: setup succeeds, and the product query that follows it answers the
 * in-app SKUs it was given, with price and title read from the SKU itself (its last part is the
 * price in cents, the part before it the title: "x.coin1000.99" is "coin1000" for $0.99; a SKU
 * without such a price is not in the store). A purchase ends cancelled, and the unconsumed-order
 * and history queries come back empty. Every answer arrives on the main thread.
 */
public class GoogleBillingUtil {

    public interface OnStartSetupFinishedListener {
        void onSetupSuccess();

        void onSetupFail(int responseCode);

        void onSetupError();
    }

    public interface OnQueryFinishedListener {
        void onQuerySuccess(String skuType, List<SkuDetails> skuDetailsList);

        void onQueryFail(int responseCode, String skuType, List<SkuDetails> skuDetailsList);

        void onQueryError();
    }

    public interface OnQueryUnConsumeOrderListener {
        void onQueryUnConsumeSuccess(int responseCode, List<GooglePurchase> purchases);

        void onQueryUnConsumeFail(int responseCode, String msg);

        /**
         * The token was consumed already, or never bought.
         */
        void onRepeatConsume(String purchaseToken);
    }

    public interface OnPurchaseFinishedListener {
        void onPurchaseCanceled();

        void onPurchaseCompleted(int responseCode, Purchase purchase);

        void onPurchaseError(String msg);

        void onPurchaseFailed(int responseCode);

        void onPurchasePending(int responseCode, Purchase purchase);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeSuccess(String purchaseToken);

        void onConsumeFail(int responseCode, String purchaseToken);
    }

    public interface OnQueryHistoryQurchaseListener {
        void onPurchaseHistoryResponse(String skuType, int responseCode, List<Purchase> purchasesList);
    }

    public interface OnQueryPurchasesAsyncListener {
        void onQueryPurchasesAsyncCallback(String skuType, List<Purchase> purchasesList);
    }

    private static final String TAG = "GoogleBillingUtil";
    private static final String TYPE_INAPP = "inapp";
    private static final int RESPONSE_OK = 0;

    private static GoogleBillingUtil instance;


    private boolean debugAble;
    private String[] inAppSKUS = new String[0];
    private OnStartSetupFinishedListener onStartSetupFinishedListener;
    private OnQueryFinishedListener onQueryFinishedListener;
    private OnQueryUnConsumeOrderListener onQueryUnConsumeOrderListener;
    private OnPurchaseFinishedListener onPurchaseFinishedListener;
    private OnConsumeFinishedListener onConsumeFinishedListener;
    private OnQueryHistoryQurchaseListener onQueryHistoryQurchaseListener;
    private OnQueryPurchasesAsyncListener onQueryPurchasesAsyncListener;

    public static synchronized GoogleBillingUtil getInstance() {
        if (instance == null) {
            instance = new GoogleBillingUtil();
        }
        return instance;
    }

    public GoogleBillingUtil setDebugAble(boolean debugAble) {
        this.debugAble = debugAble;
        return this;
    }

    /**
     * Nothing is ever bought here, so there is nothing to consume or verify.
     */
    public GoogleBillingUtil setAutoConsumeAsync(boolean autoConsume) {
        return this;
    }

    public GoogleBillingUtil setAutoVerifyPurchase(VerifyPurchaseUtil verifyPurchaseUtil) {
        return this;
    }

    public GoogleBillingUtil setInAppSKUS(String[] inAppSKUS) {
        this.inAppSKUS = inAppSKUS;
        return this;
    }

    public GoogleBillingUtil setOnStartSetupFinishedListener(OnStartSetupFinishedListener listener) {
        this.onStartSetupFinishedListener = listener;
        return this;
    }

    public GoogleBillingUtil setOnQueryFinishedListener(OnQueryFinishedListener listener) {
        this.onQueryFinishedListener = listener;
        return this;
    }

    public GoogleBillingUtil setOnQueryUnConsumeOrderListener(OnQueryUnConsumeOrderListener listener) {
        this.onQueryUnConsumeOrderListener = listener;
        return this;
    }

    public GoogleBillingUtil setOnPurchaseFinishedListener(OnPurchaseFinishedListener listener) {
        this.onPurchaseFinishedListener = listener;
        return this;
    }

    public GoogleBillingUtil setOnConsumeFinishedListener(OnConsumeFinishedListener listener) {
        this.onConsumeFinishedListener = listener;
        return this;
    }

    public GoogleBillingUtil setOnQueryHistoryQurchaseListener(OnQueryHistoryQurchaseListener listener) {
        this.onQueryHistoryQurchaseListener = listener;
        return this;
    }

    public GoogleBillingUtil setOnQueryPurchasesAsyncListener(OnQueryPurchasesAsyncListener listener) {
        this.onQueryPurchasesAsyncListener = listener;
        return this;
    }

    /**
     * Sets up billing, then queries the details of the in-app SKUs.
     */
    public GoogleBillingUtil build(Activity activity) {
        post(new Runnable() {
            @Override
            public void run() {
                onStartSetupFinishedListener.onSetupSuccess();
                List<SkuDetails> details = new ArrayList<>();
                for (String sku : inAppSKUS) {
                    SkuDetails item = skuDetails(sku);
                    if (item != null) {
                        details.add(item);
                    }
                }
                log("queried " + details.size() + " of " + inAppSKUS.length + " skus");
                onQueryFinishedListener.onQuerySuccess(TYPE_INAPP, details);
            }
        });
        return this;
    }

    /**
     * Nobody pays here: every purchase ends cancelled.
     */
    public void purchaseInApp(Activity activity, final String sku) {
        log("purchase " + sku + " cancelled");
        post(new Runnable() {
            @Override
            public void run() {
                onPurchaseFinishedListener.onPurchaseCanceled();
            }
        });
    }

    /**
     * Answers the in-app orders bought and not yet consumed: none.
     */
    public void queryPurchasesInApp() {
        post(new Runnable() {
            @Override
            public void run() {
                onQueryPurchasesAsyncListener.onQueryPurchasesAsyncCallback(TYPE_INAPP, new ArrayList<Purchase>());
            }
        });
    }

    /**
     * Answers every in-app order ever bought: none.
     */
    public void queryHistoryInApp() {
        post(new Runnable() {
            @Override
            public void run() {
                onQueryHistoryQurchaseListener.onPurchaseHistoryResponse(TYPE_INAPP, RESPONSE_OK, new ArrayList<Purchase>());
            }
        });
    }

    /**
     * No order was ever bought here, so every token is one that can't be consumed.
     */
    public void consumeAsync(final String purchaseToken) {
        post(new Runnable() {
            @Override
            public void run() {
                onQueryUnConsumeOrderListener.onRepeatConsume(purchaseToken);
            }
        });
    }

    /**
     * Logs the state the app reports for an order; nothing here reads it back.
     */
    public void updateStatus(String orderId, int purchaseState) {
        log("order " + orderId + " state " + purchaseState);
    }

    /**
     * A product's details as read from its SKU, or null when the SKU names no price.
     */
    private static SkuDetails skuDetails(String sku) {
        int dot = sku.lastIndexOf('.');
        String cents = sku.substring(dot + 1);
        if (dot < 0 || !cents.matches("\\d{1,9}")) {
            return null;
        }
        int value = Integer.parseInt(cents);
        String title = sku.substring(sku.lastIndexOf('.', dot - 1) + 1, dot);
        return new SkuDetails(sku, String.format(Locale.US, "$%d.%02d", value / 100, value % 100), title);
    }

    private void log(String msg) {
        if (debugAble) {
            Log.d(TAG, msg);
        }
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}

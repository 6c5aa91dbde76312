package com.yifants.sdk.purchase;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.android.billingclient.api.Purchase;

/**
 * Stand-in for the purchase helper's order verification. There is no verification server here,
 * and none accepts an order: every order is answered invalid, on the main thread. An answered
 * order is never retried, so the retry limit is only kept.
 */
public class VerifyPurchaseUtil {

    public interface OnVerifyPurchaseListener {
        void onVerifyFinish(GooglePurchase purchase);

        void onVerifyError(int responseCode, GooglePurchase purchase);
    }

    private static final int STATE_INVALID = 1;

    private static VerifyPurchaseUtil instance;

    private int maxVerifyTime;
    private OnVerifyPurchaseListener listener;

    public static synchronized VerifyPurchaseUtil getInstance() {
        if (instance == null) {
            instance = new VerifyPurchaseUtil();
        }
        return instance;
    }

    public VerifyPurchaseUtil setMaxVerifyTime(int maxVerifyTime) {
        this.maxVerifyTime = maxVerifyTime;
        return this;
    }

    public VerifyPurchaseUtil setOnVerifyPurchaseListener(OnVerifyPurchaseListener listener) {
        this.listener = listener;
        return this;
    }

    public VerifyPurchaseUtil build(Activity activity) {
        return this;
    }

    public void verifyPurchase(int responseCode, Purchase purchase) {
        verifyPurchase(responseCode, purchase, null);
    }

    public void verifyPurchase(int responseCode, Purchase purchase, String developerPayload) {
        final GooglePurchase answer = new GooglePurchase(purchase.getSkus().get(0), purchase.getOrderId(),
                purchase.getPurchaseToken(), developerPayload, STATE_INVALID);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onVerifyFinish(answer);
            }
        });
    }
}

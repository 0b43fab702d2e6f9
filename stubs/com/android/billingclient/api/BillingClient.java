/*
 * Keeps its store in static fields that every client shares, and answers from those lists instead
 * of asking Google Play.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Google Play Billing's client, a store service that is not rebuilt here (and the one
 * version a registry serves has no Purchase.getSku()). It answers unpaid: it connects, knows no
 * products and no purchases, and a purchase flow fails with ERROR. Only a test's own call to
 * setStoreForTest gives it products, purchases and the response a flow ends with. Its answers
 * arrive later on the main thread, as the store's do.
 */
public class BillingClient {

    public static class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ERROR = 6;
    }

    public static class SkuType {
        public static final String INAPP = "inapp";
    }

    private static final List<SkuDetails> products = new ArrayList<>();
    private static final List<Purchase> purchases = new ArrayList<>();
    private static int flowResponseCode = BillingResponseCode.ERROR;

    /**
     * For tests only. A flow that ends with OK hands over the given purchases of its product.
     */
    public static void setStoreForTest(List<SkuDetails> storeProducts, List<Purchase> storePurchases, int purchaseFlowResponseCode) {
        products.clear();
        products.addAll(storeProducts);
        purchases.clear();
        purchases.addAll(storePurchases);
        flowResponseCode = purchaseFlowResponseCode;
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        /**
         * Builds without a context, a listener or enablePendingPurchases, where the library's
         * build throws IllegalArgumentException if any is missing.
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean connected = false;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.purchasesUpdatedListener = listener;
    }

    private void post(final Runnable answer) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (connected) answer.run();
            }
        });
    }

    /**
     * Connects at once and never calls onBillingServiceDisconnected, which the library calls when
     * its link to the store drops.
     */
    public void startConnection(final BillingClientStateListener listener) {
        connected = true;
        post(new Runnable() {
            @Override
            public void run() {
                listener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK));
            }
        });
    }

    public void endConnection() {
        connected = false;
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener listener) {
        final List<SkuDetails> found = new ArrayList<>();
        for (SkuDetails product : products) {
            if (params.skus.contains(product.getSku())) found.add(product);
        }
        post(new Runnable() {
            @Override
            public void run() {
                listener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK), found);
            }
        });
    }

    /**
     * Ignores the type and answers OK with a copy of every stored purchase, where the library
     * lists only purchases of the given type.
     */
    public Purchase.PurchasesResult queryPurchases(String skuType) {
        return new Purchase.PurchasesResult(new BillingResult(BillingResponseCode.OK), new ArrayList<>(purchases));
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        final int code = flowResponseCode;
        if (code != BillingResponseCode.OK && code != BillingResponseCode.USER_CANCELED)
            return new BillingResult(code);

        final List<Purchase> bought = new ArrayList<>();
        for (Purchase purchase : purchases) {
            if (purchase.getSku().equals(params.skuDetails.getSku())) bought.add(purchase);
        }
        post(new Runnable() {
            @Override
            public void run() {
                purchasesUpdatedListener.onPurchasesUpdated(new BillingResult(code), code == BillingResponseCode.OK ? bought : null);
            }
        });
        return new BillingResult(BillingResponseCode.OK);
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, final AcknowledgePurchaseResponseListener listener) {
        for (Purchase purchase : purchases) {
            if (purchase.getPurchaseToken().equals(params.purchaseToken)) purchase.acknowledged = true;
        }
        post(new Runnable() {
            @Override
            public void run() {
                listener.onAcknowledgePurchaseResponse(new BillingResult(BillingResponseCode.OK));
            }
        });
    }
}

/*
 * Restores each purchasable's owned state from its preference flag first, so owned items stay
 * unlocked before the store answers. The constructor then builds the billing client with this
 * object as its purchase listener and connects. On a successful connection it asks for the item
 * details asynchronously and reads the current purchases directly; both results, and every later
 * purchase update, are passed to handlePurchases and then forwarded to the listener.
 * handlePurchases is where an item becomes owned: it sets the flag in memory and in the
 * preferences and acknowledges it. purchaseItem needs the SkuDetails that the details query
 * attached.
 */
package com.elrolia.wallpaper.base;

import android.app.Activity;
import android.content.SharedPreferences;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.badlogic.gdx.utils.Array;

import java.util.ArrayList;
import java.util.List;

/**
 * Connects to the store, loads the details of the purchasables and which of them are owned, and
 * keeps each owned state in its flag of the given preferences.
 */
public class BillingHelper implements PurchasesUpdatedListener {

    /**
     * isPurchased starts at defaultOwned, is replaced by the stored flag in the BillingHelper
     * constructor and is set to true by handlePurchases; skuDetails stays null until the store
     * returns details for this sku.
     */
    public static class Purchasable {
        public final String name;
        public final String key;
        public final String sku;
        private final String localStoreKey;
        private final Boolean defaultOwned;
        public SkuDetails skuDetails;
        public boolean isPurchased;
        /**
         * Set only by a pending purchase and cleared once the store reports it purchased; it is
         * never read from or written to the preferences.
         */
        public boolean isPendingPurchase;

        public Purchasable(String name, String key, String sku, String localStoreKey, Boolean defaultOwned) {
            this.name = name;
            this.key = key;
            this.sku = sku;
            this.localStoreKey = localStoreKey;
            this.defaultOwned = defaultOwned;
            this.isPurchased = defaultOwned;
        }

        public void setSkuDetails(SkuDetails skuDetails) {
            this.skuDetails = skuDetails;
        }
    }

    /**
     * onPurchasesInitiallyUpdated reports the query made right after connecting;
     * onPurchasesUpdated reports store updates and flows that could not start.
     */
    public interface BillingUpdatesListener {
        void onBillingClientSetupFinished();

        void onPurchasesUpdated(int responseCode, List<Purchase> purchases);

        void onPurchasesInitiallyUpdated(int responseCode, List<Purchase> purchases);

        void onSkuDetailsResponse(List<SkuDetails> skuDetailsList);
    }

    /**
     * Set once the store has connected.
     */
    public boolean hasLoaded = false;

    private final BillingClient billingClient;
    private final BillingUpdatesListener listener;
    private final Array<Purchasable> purchasables;
    private final SharedPreferences sharedPreferences;

    public BillingHelper(Activity activity, BillingUpdatesListener listener, Array<Purchasable> purchasables, SharedPreferences sharedPreferences) {
        this.listener = listener;
        this.purchasables = purchasables;
        this.sharedPreferences = sharedPreferences;

        for (Purchasable purchasable : purchasables) {
            // The stored flag wins over defaultOwned, which is used only when the flag was never
            // written.
            purchasable.isPurchased = sharedPreferences.getBoolean(purchasable.localStoreKey, purchasable.defaultOwned);
        }

        // Enabling pending purchases lets the store report purchases in the pending state that
        // handlePurchases keeps locked.
        billingClient = BillingClient.newBuilder(activity).setListener(this).enablePendingPurchases().build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // On failure nothing is queried and hasLoaded stays false.
                if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK)
                    return;

                hasLoaded = true;
                BillingHelper.this.listener.onBillingClientSetupFinished();
                querySkuDetails();
                // The details query is asynchronous while this one returns directly, so
                // onPurchasesInitiallyUpdated may reach the listener before onSkuDetailsResponse.
                queryPurchases();
            }

            @Override
            public void onBillingServiceDisconnected() {
                // A disconnect only clears hasLoaded; stored flags and details stay as they were.
                hasLoaded = false;
            }
        });
    }

    private void querySkuDetails() {
        List<String> skuList = new ArrayList<>();
        for (Purchasable purchasable : purchasables) {
            skuList.add(purchasable.sku);
        }
        SkuDetailsParams params = SkuDetailsParams.newBuilder().setSkusList(skuList).setType(BillingClient.SkuType.INAPP).build();
        billingClient.querySkuDetailsAsync(params, new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                // On failure the listener is not called and every purchasable keeps its previous
                // details.
                if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK || skuDetailsList == null)
                    return;

                for (SkuDetails skuDetails : skuDetailsList) {
                    // Details for a sku that no purchasable lists are skipped here but still
                    // appear in the list given to the listener.
                    Purchasable purchasable = getPurchasableBySku(skuDetails.getSku());
                    if (purchasable != null) purchasable.setSkuDetails(skuDetails);
                }
                listener.onSkuDetailsResponse(skuDetailsList);
            }
        });
    }

    private void queryPurchases() {
        Purchase.PurchasesResult result = billingClient.queryPurchases(BillingClient.SkuType.INAPP);
        if (result.getResponseCode() == BillingClient.BillingResponseCode.OK && result.getPurchasesList() != null) {
            handlePurchases(result.getPurchasesList());
        }
        // Called even when the query failed, with its response code and a list that may be null.
        listener.onPurchasesInitiallyUpdated(result.getResponseCode(), result.getPurchasesList());
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
            handlePurchases(purchases);
        }
        // Called after the flags are updated, so the listener already sees the new owned and
        // pending states.
        listener.onPurchasesUpdated(billingResult.getResponseCode(), purchases);
    }

    /**
     * A purchased item is marked owned, its flag stored and, when not yet acknowledged,
     * acknowledged. A pending one stays locked until the store reports it purchased.
     */
    private void handlePurchases(List<Purchase> purchases) {
        for (Purchase purchase : purchases) {
            Purchasable purchasable = getPurchasableBySku(purchase.getSku());
            // Purchases of skus not listed in purchasables are ignored.
            if (purchasable == null)
                continue;

            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                purchasable.isPurchased = true;
                purchasable.isPendingPurchase = false;
                // apply writes the flag in the background; the in-memory isPurchased is already
                // set for callers.
                sharedPreferences.edit().putBoolean(purchasable.localStoreKey, true).apply();

                // Only unacknowledged purchases are acknowledged, so a purchase that is reported
                // again is not acknowledged twice.
                if (!purchase.isAcknowledged()) {
                    AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
                    billingClient.acknowledgePurchase(params, new AcknowledgePurchaseResponseListener() {
                        @Override
                        public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                        }
                    });
                }
            } else if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
                // A pending purchase changes neither isPurchased nor the stored flag; other states
                // leave the purchasable as it was.
                purchasable.isPendingPurchase = true;
            }
        }
    }

    private Purchasable getPurchasableBySku(String sku) {
        for (Purchasable purchasable : purchasables) {
            // Returns the first purchasable whose sku equals the given one exactly, or null when
            // none does.
            if (purchasable.sku.equals(sku)) return purchasable;
        }
        return null;
    }

    /**
     * The result arrives through onPurchasesUpdated. A flow that cannot start is reported there
     * with its response code and no purchases.
     */
    public void purchaseItem(Activity activity, SkuDetails skuDetails) {
        BillingFlowParams params = BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build();
        BillingResult result = billingClient.launchBillingFlow(activity, params);
        if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            // The null list lets onPurchasesUpdated and the listener tell a failed launch from a
            // returned purchase.
            listener.onPurchasesUpdated(result.getResponseCode(), null);
        }
    }

    public void destroy() {
        billingClient.endConnection();
        // Cleared here directly rather than waiting for a disconnect callback.
        hasLoaded = false;
    }
}

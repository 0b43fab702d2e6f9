package com.android.billingclient.api;

import java.util.List;

/**
 * Part of the stand-in for Google Play Billing (see BillingClient): a store service that is not
 * rebuilt here.
 */
public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}

package com.android.billingclient.api;

/**
 * Part of the stand-in for Google Play Billing (see BillingClient): a store service that is not
 * rebuilt here.
 */
public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}

package com.android.billingclient.api;

import java.util.List;

/**
 * Part of the stand-in for Google Play Billing (see BillingClient): a store service that is not
 * rebuilt here.
 */
public interface SkuDetailsResponseListener {
    void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList);
}

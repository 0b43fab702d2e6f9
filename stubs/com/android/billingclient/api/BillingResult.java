package com.android.billingclient.api;

/**
 * Part of the stand-in for Google Play Billing (see BillingClient): a store service that is not
 * rebuilt here.
 */
public class BillingResult {
    private final int responseCode;

    BillingResult(int responseCode) {
        this.responseCode = responseCode;
    }

    public int getResponseCode() {
        return responseCode;
    }
}

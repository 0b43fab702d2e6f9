package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Part of the stand-in for Google Play Billing (see BillingClient): a store service that is not
 * rebuilt here.
 */
public class SkuDetails {
    private final JSONObject json;

    public SkuDetails(String jsonSkuDetails) throws JSONException {
        json = new JSONObject(jsonSkuDetails);
    }

    public String getSku() {
        return json.optString("productId");
    }

    public String getPrice() {
        return json.optString("price");
    }
}

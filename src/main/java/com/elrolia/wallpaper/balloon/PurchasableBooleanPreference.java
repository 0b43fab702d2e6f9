/*
 * Balloon option type that passes its five constructor values unchanged to
 * BillingHelper.Purchasable.
 */
package com.elrolia.wallpaper.balloon;

import com.elrolia.wallpaper.base.BillingHelper;

public class PurchasableBooleanPreference extends BillingHelper.Purchasable {
    public PurchasableBooleanPreference(String name, String key, String sku, String localStoreKey, Boolean defaultOwned){
        super(name, key, sku, localStoreKey, defaultOwned);
    }
}

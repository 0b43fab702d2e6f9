/*
 * Checks BillingHelper against a store set through BillingClient.setStoreForTest, which takes SKU
 * details, purchases and the response code that purchases get. The listener records each callback
 * as a string, so the order and arguments can be compared as a list. Owned flags from preferences
 * apply as soon as the helper is constructed. Store results arrive only after the main looper is
 * idled.
 */
package com.elrolia.wallpaper.base;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.badlogic.gdx.utils.Array;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BillingHelperTest {
    /**
     * Callback strings in arrival order; each one encodes the response code and list sizes it
     * received.
     */
    private final List<String> calls = new ArrayList<>();
    private final BillingHelper.BillingUpdatesListener listener = new BillingHelper.BillingUpdatesListener() {
        @Override
        public void onBillingClientSetupFinished() {
            calls.add("setup");
        }

        @Override
        public void onPurchasesUpdated(int responseCode, List<Purchase> purchases) {
            calls.add("updated " + responseCode);
        }

        @Override
        public void onPurchasesInitiallyUpdated(int responseCode, List<Purchase> purchases) {
            calls.add("initially " + responseCode + " " + purchases.size());
        }

        @Override
        public void onSkuDetailsResponse(List<SkuDetails> skuDetailsList) {
            calls.add("details " + skuDetailsList.size());
        }
    };

    /**
     * Resets the store to empty lists and ERROR after each test, so purchases set up in one test
     * are not seen by another.
     */
    @After
    public void emptyStore() {
        BillingClient.setStoreForTest(Collections.<SkuDetails>emptyList(), Collections.<Purchase>emptyList(), BillingClient.BillingResponseCode.ERROR);
    }

    /**
     * Builds an unacknowledged purchase whose token is "token-" plus the SKU, with an empty
     * signature. The test's assertions treat state 0 as purchased and 4 as pending.
     */
    private static Purchase purchase(String sku, int state) throws Exception {
        return new Purchase("{\"productId\":\"" + sku + "\",\"purchaseState\":" + state + ",\"acknowledged\":false,\"purchaseToken\":\"token-" + sku + "\"}", "");
    }

    @Test
    public void ownedStateComesFromTheFlagsAndTheStoreMarksPurchasedPendingAndAcknowledges() throws Exception {
        Activity activity = Robolectric.setupActivity(Activity.class);
        SharedPreferences preferences = activity.getSharedPreferences("preferences", Context.MODE_PRIVATE);
        // The a_owned flag is committed before construction, so a must be purchased without the
        // store; free is purchased because of its last constructor argument.
        preferences.edit().putBoolean("a_owned", true).commit();
        BillingHelper.Purchasable a = new BillingHelper.Purchasable("A", "a", "sku_a", "a_owned", false);
        BillingHelper.Purchasable b = new BillingHelper.Purchasable("B", "b", "sku_b", "b_owned", false);
        BillingHelper.Purchasable c = new BillingHelper.Purchasable("C", "c", "sku_c", "c_owned", false);
        BillingHelper.Purchasable free = new BillingHelper.Purchasable("D", "d", "sku_d", "d_owned", true);
        Purchase bought = purchase("sku_b", 0);
        // Only sku_c has details, priced "1". The store holds b as bought and c as pending. ERROR
        // is the code a purchase flow answers with, and it arrives as "updated 6" later in the
        // test.
        BillingClient.setStoreForTest(Collections.singletonList(new SkuDetails("{\"productId\":\"sku_c\",\"price\":\"1\"}")),
                Arrays.asList(bought, purchase("sku_c", 4)), BillingClient.BillingResponseCode.ERROR);

        BillingHelper helper = new BillingHelper(activity, listener, new Array<BillingHelper.Purchasable>(new BillingHelper.Purchasable[]{a, b, c, free}), preferences);
        assertTrue(a.isPurchased);
        assertFalse(b.isPurchased);
        assertTrue(free.isPurchased);
        assertFalse(helper.hasLoaded);

        // Idling runs setup, then the initial purchases with code 0 and two purchases, then one
        // details entry, in that order. b is marked owned in preferences and its purchase
        // acknowledged. c stays pending with no owned flag written, but still receives its
        // details.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(helper.hasLoaded);
        assertEquals(Arrays.asList("setup", "initially 0 2", "details 1"), calls);
        assertTrue(b.isPurchased);
        assertTrue(preferences.getBoolean("b_owned", false));
        assertTrue(bought.isAcknowledged());
        assertTrue(c.isPendingPurchase);
        assertFalse(c.isPurchased);
        assertFalse(preferences.contains("c_owned"));
        assertEquals("1", c.skuDetails.getPrice());

        helper.purchaseItem(activity, c.skuDetails);
        assertEquals("updated 6", calls.get(calls.size() - 1));
        // destroy clears hasLoaded, so a destroyed helper reads as not loaded.
        helper.destroy();
        assertFalse(helper.hasLoaded);
    }
}

/*
 * Turns app actions into Firebase Analytics events: settings changes arrive through the
 * SharedPreferences listener and become select-content events, link opens become view-item events,
 * and the purchase methods report a checkout flow. The flow state lives in static fields, so every
 * instance shares it. trackPurchaseStarted records the source, and later cancel, error, pending
 * and complete events append that source to their step text and clear it; complete does so only
 * while a flow is in progress. After destroy() the analytics reference is null, so every tracking
 * method returns without logging.
 */
package com.elrolia.wallpaper.balloon;

import android.content.SharedPreferences;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

public class TrackerHelper implements SharedPreferences.OnSharedPreferenceChangeListener {
    private FirebaseAnalytics mFirebaseAnalytics;
    private SharedPreferences mSharedPreferences;

    public TrackerHelper(FirebaseAnalytics firebaseAnalytics) {
        mFirebaseAnalytics = firebaseAnalytics;
    }

    /**
     * Registers this object as a preference listener at once, so every later preference write is
     * reported until destroy() unregisters it; a null sharedPreferences throws on the register
     * call.
     */
    public TrackerHelper(FirebaseAnalytics firebaseAnalytics, SharedPreferences sharedPreferences) {
        mFirebaseAnalytics = firebaseAnalytics;
        mSharedPreferences = sharedPreferences;
        sharedPreferences.registerOnSharedPreferenceChangeListener(this);
    }

    /**
     * Logs a select-content event whose content type is the group and whose item id joins group
     * and item with a colon, e.g. group "speed" and item "3" give item id "speed:3".
     */
    private void trackSettingsEvent(String group, String item) {
        if (mFirebaseAnalytics == null)
            return;
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, group);
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, group + ":" + item);
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
    }

    /**
     * Static, so a flow started through one instance is seen and ended through any other; the
     * source reads "n/a" whenever no flow is active.
     */
    private static boolean purchaseFlowInProgress = false;
    private static String purchaseFlowSource = "n/a";
    /**
     * Marks the flow as in progress before logging, which is what lets a later
     * trackPurchaseComplete log anything; if analytics is already gone the state is left
     * unchanged.
     */
    public void trackPurchaseStarted(String option, String source) {
        if (mFirebaseAnalytics == null)
            return;
        purchaseFlowInProgress = true;
        purchaseFlowSource = source;
        Bundle bundle = new Bundle();
        bundle.putString("checkout_step", "started src: " + source);
        bundle.putString("checkout_option", option);
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.BEGIN_CHECKOUT, bundle);
    }

    /**
     * Logs even when no flow was started, in which case the step reads "cancelled:n/a", then
     * clears the flow state.
     */
    public void trackPurchaseCancelled(String option) {
        if (mFirebaseAnalytics == null)
            return;
        Bundle bundle = new Bundle();
        bundle.putString("checkout_step", "cancelled:" + purchaseFlowSource);
        bundle.putString("checkout_option", option);
        mFirebaseAnalytics.logEvent("checkout_progress", bundle);
        resetPurchaseFlowProgress();
    }

    public void trackPurchaseError(String option, int errorCode) {
        if (mFirebaseAnalytics == null)
            return;
        Bundle bundle = new Bundle();
        // Step text carries both code and source, e.g. errorCode 7 with source "menu" gives "error
        // 7:menu".
        bundle.putString("checkout_step", "error " + errorCode + ":" + purchaseFlowSource);
        bundle.putString("checkout_option", option);
        mFirebaseAnalytics.logEvent("checkout_progress", bundle);
        resetPurchaseFlowProgress();
    }

    /**
     * A pending purchase also ends the flow, so a completion arriving afterwards is not logged.
     */
    public void trackPurchasePending(String option) {
        if (mFirebaseAnalytics == null)
            return;
        Bundle bundle = new Bundle();
        bundle.putString("checkout_step", "pending:" + purchaseFlowSource);
        bundle.putString("checkout_option", option);
        mFirebaseAnalytics.logEvent("checkout_progress", bundle);
        resetPurchaseFlowProgress();
    }

    public void trackPurchaseComplete(String option) {
        if (mFirebaseAnalytics == null)
            return;

        // A completion is logged only between trackPurchaseStarted and the next cancel, error,
        // pending or complete, so repeated or unrelated completions are dropped. An option of "n/a"
        // ends the flow without logging.
        if (purchaseFlowInProgress) {
            if (!option.equals("n/a")) {
                Bundle bundle = new Bundle();
                bundle.putString("checkout_step", "complete:" + purchaseFlowSource);
                bundle.putString("checkout_option", option);
                mFirebaseAnalytics.logEvent("checkout_progress", bundle);
            }
            resetPurchaseFlowProgress();
        }
    }

    /**
     * Restores the idle state: no flow in progress and source "n/a".
     */
    private void resetPurchaseFlowProgress() {
        purchaseFlowInProgress = false;
        purchaseFlowSource = "n/a";
    }

    /**
     * Logs a view-item event that uses the link as both item id and item name, under category
     * "link".
     */
    public void trackLinkOpened(String link) {
        if (mFirebaseAnalytics == null)
            return;
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, link);
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, link);
        bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "link");
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, bundle);
    }

    /**
     * Reports each changed key as a settings event whose item is the stored value passed through
     * String.valueOf, so a key that has been removed is reported as "null".
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if (mFirebaseAnalytics == null)
            return;
        // Keys containing "_owned" are reported only when their new value is true, so ownership
        // being set to false is not logged.
        if (key.contains("_owned") && !sharedPreferences.getBoolean(key, false)) // skip non-owned purchases update
            return;
        trackSettingsEvent(key, String.valueOf(sharedPreferences.getAll().get(key)));
    }

    /**
     * Nulls analytics first so that calls made afterwards become no-ops, then detaches the
     * listener; a second call does nothing more, because the preferences reference is checked and
     * already null.
     */
    public void destroy() {
        mFirebaseAnalytics = null;
        if (mSharedPreferences != null) {
            mSharedPreferences.unregisterOnSharedPreferenceChangeListener(this);
            mSharedPreferences = null;
        }
    }
}

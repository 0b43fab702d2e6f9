/*
 * Builds the wallpaper settings screen from an XML resource kept in the private "preferences"
 * file, and ties each CustomBooleanPreference whose key matches an entry in the static
 * purchasables list to billing state. afterOnCreate loads the resource, sets up tracking and a
 * BillingHelper over that list, and wires preview and purchase listeners through every nested
 * preference group, then attaches the link and about handlers. Each billing callback and each
 * onResume walks the screen again, redrawing lock state and price from the shared purchasable
 * objects. Purchase clicks go through BillingHelper.purchaseItem, and preview clicks open
 * PreviewPurchaseDialogActivity, which looks up the same static list by key. activePurchaseSku
 * holds the last started or reported SKU so later results are tracked against it.
 */
package com.elrolia.wallpaper.balloon;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceGroup;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.Array;
import com.elrolia.wallpaper.base.BillingHelper;
import com.elrolia.wallpaper.base.CustomBooleanPreference;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.HashMap;
import java.util.List;

public class PreferencesFragment extends PreferenceFragment  implements Preference.OnPreferenceClickListener {
    /**
     * Static and public, so PreviewPurchaseDialogActivity reads the same objects: the skuDetails,
     * isPurchased and isPendingPurchase values on an entry are seen by both screens while the
     * process lives. The arguments are name, key, sku, local store key and default owned. The key
     * is what preference keys and the preview's "balloonImage" override are matched against.
     */
    public static Array<BillingHelper.Purchasable> purchasables = new Array<BillingHelper.Purchasable>() {{
        add(new PurchasableBooleanPreference("Milky Way", "t2", "balloon_milkyway_sku", "balloon_milkyway_owned", false));
        add(new PurchasableBooleanPreference("Tartan", "t3", "balloon_tartan_sku", "balloon_tartan_owned", false));
        add(new PurchasableBooleanPreference("Pirate", "t4", "balloon_pirate_sku", "balloon_pirate_owned", false));
        add(new PurchasableBooleanPreference("Silver", "silver", "balloon_silver_sku", "balloon_silver_owned", false));
        add(new PurchasableBooleanPreference("Blue Marble", "t7", "balloon_bluemarble_sku", "balloon_bluemarble_owned", false));
        add(new PurchasableBooleanPreference("Marble", "t16", "balloon_marble_sku", "balloon_marble_owned", false));

    }};

    /**
     * Created in initializePurchasableOptions and released in onDestroy.
     */
    protected BillingHelper billingHelper;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment attaches the returned view itself;
        // onViewCreated expects this layout to hold a ListView with android.R.id.list.
        return inflater.inflate(R.layout.preference_fragment_layout, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Name and mode must be set before afterOnCreate calls addPreferencesFromResource, so the
        // preferences bind to the "preferences" file that the preview activity also opens for its
        // BillingHelper.
        getPreferenceManager().setSharedPreferencesName("preferences");
        getPreferenceManager().setSharedPreferencesMode(Context.MODE_PRIVATE);

        afterOnCreate();
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // Returning false leaves the preference's default click handling in place.
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Redraws on every resume, so a purchase made in the preview activity shows as unlocked
        // when the user comes back here.
        refreshPurchasablePreferences();
    }

    protected void afterOnCreate() {
        addPreferencesFromResource(R.xml.preferences);

        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
        // Built with the shared preferences here, while the preview activity uses the one-argument
        // constructor.
        this.trackerHelper = new TrackerHelper(mFirebaseAnalytics, getPreferenceManager().getSharedPreferences());

        // The preference screen must already be loaded, because this walks getPreferenceScreen,
        // and trackerHelper must exist before any purchase listener can fire.
        initializePurchasableOptions();
        makeLinksClickable();

        // The XML must define the keys "about" and "balloonImageScreen", because findPreference
        // returns null for a missing key and the call on it would then throw.
        findPreference("about").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                showAboutPreferenceDialog(preference);
                return true;
            }
        });

        findPreference("balloonImageScreen").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent launchIntent = new Intent(getActivity(), BalloonsPreferences.class);
                // NEW_TASK is added because the launch goes through the activity from a preference
                // callback rather than through the fragment.
                launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getActivity().startActivity(launchIntent);

                return true;
            }
        });
    }

    private void showAboutPreferenceDialog(Preference pref) {
        // setup alert builder
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // The message comes from a string resource and the title is reused from the clicked
        // preference; the single button only dismisses the dialog.
        builder.setMessage(R.string.about).setTitle(pref.getTitle()).setPositiveButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int i) {
                // go back
                dialog.dismiss();
            }
        });

        // create alert dialog
        builder.create().show();
    }


    @Override
    public void onDestroy(){
        // Either helper can still be null if afterOnCreate did not reach the line that creates it.
        if (billingHelper != null){
            billingHelper.destroy();
        }
        if (trackerHelper != null){
            trackerHelper.destroy();
        }
        super.onDestroy();
    }

    private CustomBooleanPreference.OnCustomPreferenceClickListener onUseClickListener;

    /**
     * Each of the four callbacks redraws the purchasable preferences; only onPurchasesUpdated adds
     * a toast and tracking.
     */
    private BillingHelper.BillingUpdatesListener billingUpdatesListener = new BillingHelper.BillingUpdatesListener(){
        @Override
        public void onBillingClientSetupFinished() {
            log("Preferences Billing", "onBillingClientSetupFinished");

            refreshPurchasablePreferences();
        }

        @Override
        public void onPurchasesUpdated(int responseCode, List<Purchase> purchases) {
            log("Preferences Billing", "onPurchasesUpdated");
            refreshPurchasablePreferences();

            // Code 0 is the billing OK code. Each purchase overwrites activePurchaseSku, so with
            // several purchases the last one is what a later cancel or error gets tracked against.
            // Pending and completed purchases are told apart only by purchase state.
            if (responseCode == 0 && purchases != null) {
                for (Purchase purchase : purchases) {
                    if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING){
                        showToast("Purchase is pending and will activate as soon as transaction has been completed");
                        activePurchaseSku = purchase.getSku();

                        trackerHelper.trackPurchasePending(activePurchaseSku);
                    }
                    else {
                        showToast("Purchase completed! Thank you for your support!");
                        activePurchaseSku = purchase.getSku();

                        trackerHelper.trackPurchaseComplete(activePurchaseSku);
                    }
                }
            } else if (responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
                showToast("Purchase cancelled by user");
                trackerHelper.trackPurchaseCancelled(activePurchaseSku);
            } else {
                showToast("Error " + responseCode + ", If you have any issues please contact support@mail.example");
                trackerHelper.trackPurchaseError(activePurchaseSku, responseCode);
            }
        }

        @Override
        public void onPurchasesInitiallyUpdated(int responseCode, List<Purchase> purchases) {
            log("Preferences Billing", "onPurchasesInitiallyUpdated");

            refreshPurchasablePreferences();
        }

        @Override
        public void onSkuDetailsResponse(List<SkuDetails> skuDetailsList) {
            log("Preferences Billing", "onSkuDetailsResponse");

            refreshPurchasablePreferences();
        }
    };

    /**
     * Order matters: the helper must exist before listeners can call purchaseItem, and the first
     * refresh shows whatever state the shared purchasables already hold.
     */
    protected void initializePurchasableOptions(){
        this.billingHelper = new BillingHelper(getActivity(), this.billingUpdatesListener, purchasables, getPreferenceManager().getSharedPreferences());
        initializePurchasablePreferences(getPreferenceScreen());

        refreshPurchasablePreferences();
    }

    private CustomBooleanPreference.OnCustomPreferenceClickListener onPreviewClickListener = new CustomBooleanPreference.OnCustomPreferenceClickListener() {
        @Override
        public void onClick(String key, String sourcePage) {
            togglePreview(key, sourcePage);
        }
    };

    private CustomBooleanPreference.OnCustomPreferenceClickListener onPurchaseClickListener = new CustomBooleanPreference.OnCustomPreferenceClickListener() {
        @Override
        public void onClick(String key, String sourcePage) {
            // getPurchasableByKey also returns null while SKU details are not loaded, so an
            // unknown key and a not-yet-connected store both end up at the "connection" toast.
            BillingHelper.Purchasable p = getPurchasableByKey(key);
            if (p != null && p.skuDetails != null){
                // The dialog is only informational; the purchase flow below still starts after it
                // is shown.
                if (p.isPendingPurchase) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

                    builder.setMessage("You have a pending purchase that has not yet been completed. Option will activate as soon as the payment is validated. Thank you for your support, if you need any help please contact me at: support@mail.example")
                            .setNegativeButton("Okay", null);

                    builder.create().show();
                }

                activePurchaseSku = p.skuDetails.getSku();
                trackerHelper.trackPurchaseStarted(activePurchaseSku, sourcePage);
                billingHelper.purchaseItem(getActivity(), p.skuDetails);
            }
            else {
                showToast("Connection not established, please try again later.");
                // Tracked with the preference key rather than a SKU, and with -123 as the code;
                // the preview activity uses -124 in its matching branch.
                trackerHelper.trackPurchaseError(key, -123);
            }
        }
    };

    /**
     * Keys are preference keys; makeLinksClickable skips any key the XML does not define.
     */
    protected HashMap<String, String> preferenceLinks = new HashMap<String, String>() {{
        put("url_tardis", "https://play.google.com/store/apps/details?id=com.elrolia.wallpaper.tardis&utm_source=balloonotherapps");
        put("url_space", "https://play.google.com/store/apps/details?id=com.elrolia.wallpaper.space&utm_source=balloonotherapps");
        put("url_santa", "https://play.google.com/store/apps/details?id=com.elrolia.santa&utm_source=balloonotherapps");
    }};

    /**
     * Stays "n/a" until a purchase is started or a purchase result arrives.
     */
    protected String activePurchaseSku = "n/a";

    /**
     * Linear scan returning the first entry with this key whose SKU details are loaded; an entry
     * without details counts as not found.
     */
    private BillingHelper.Purchasable getPurchasableByKey(String key){
        for (BillingHelper.Purchasable p : purchasables){
            if (p.key.equals(key) && p.skuDetails != null){
                return p;
            }
        }

        return null;
    }

    /**
     * Depth-first walk: a nested PreferenceGroup such as a category or sub-screen is descended
     * into, so custom preferences at any depth get the listeners.
     */
    private void initializePurchasablePreferences(PreferenceGroup preferenceGroup) {
        for (int i = 0; i < preferenceGroup.getPreferenceCount(); i++) {
            Preference preference = preferenceGroup.getPreference(i);

            if (preference instanceof CustomBooleanPreference){
                CustomBooleanPreference customPreference = (CustomBooleanPreference)preference;
                customPreference.setOnPreviewClickListener(onPreviewClickListener);
                customPreference.setOnPurchaseClickListener(onPurchaseClickListener);
                customPreference.setOnUseClickListener(onUseClickListener);
            }

            if (preference instanceof PreferenceGroup) {
                this.initializePurchasablePreferences((PreferenceGroup) preference);
            }
        }
    }

    private void refreshPurchasablePreferences() {
        refreshPurchasablePreferences(getPreferenceScreen());
    }

    /**
     * Same depth-first walk as initializePurchasablePreferences. A custom preference whose key
     * matches no purchasable is left unchanged. The cast to PurchasableBooleanPreference holds for
     * every entry added in the static initializer.
     */
    private void refreshPurchasablePreferences(PreferenceGroup preferenceGroup) {
        for (int i = 0; i < preferenceGroup.getPreferenceCount(); i++) {
            Preference preference = preferenceGroup.getPreference(i);

            if (preference instanceof CustomBooleanPreference) {
                for (BillingHelper.Purchasable purchasable : purchasables) {
                    if (purchasable.key.equals(preference.getKey())) {
                        refreshPurchasablePreference((CustomBooleanPreference) preference, (PurchasableBooleanPreference) purchasable);
                    }
                }
            }

            if (preference instanceof PreferenceGroup) {
                refreshPurchasablePreferences((PreferenceGroup) preference);
            }
        }
    }

    /**
     * Unlocked only when purchased. For the price, "Pending" is set first and then replaced by the
     * store price whenever details are loaded and the item is not owned. Example: pending with
     * details loaded shows the store price, pending without details shows "Pending", and a
     * purchased item keeps its previous price text.
     */
    private void refreshPurchasablePreference(CustomBooleanPreference preference, PurchasableBooleanPreference purchasablePreference) {
        preference.setLocked(!purchasablePreference.isPurchased);

        if (purchasablePreference.isPendingPurchase){
            preference.setPrice("Pending");
        }

        if (purchasablePreference.skuDetails != null && !purchasablePreference.isPurchased) {
            preference.setPrice(purchasablePreference.skuDetails.getPrice());
        }

        preference.updateActiveState();
        preference.updateSummary();
    }

    protected void makeLinksClickable(){
        // key is final so each click listener captures its own map key.
        for (final String key : preferenceLinks.keySet()){
            Preference preference = findPreference(key);
            if(preference != null) {
                preference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        openUrl(preferenceLinks.get(key));
                        trackLinkOpened(key);
                        return true;
                    }
                });
            }
        }
    }

    private void openUrl(String url){
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(intent);
        }
        catch (Exception ex){
            showToast(R.string.settings_toast_unavailable);
        }
    }

    /**
     * Falls back to getContext only on API 23 and above, where Fragment.getContext exists; with
     * neither available the message is silently dropped.
     */
    private void showToast(String text){
        if (getActivity() != null) {
            Toast.makeText(getActivity(), text, Toast.LENGTH_LONG).show();
        }
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && getContext() != null) {
            Toast.makeText(getContext(), text, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Same fallback as the String overload, but the text comes from a string resource.
     */
    private void showToast(int textId){
        if (getActivity() != null) {
            Toast.makeText(getActivity(), textId, Toast.LENGTH_LONG).show();
        }
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && getContext() != null) {
            Toast.makeText(getContext(), textId, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The extra names "OPTION_KEY" and "SOURCE" are the ones the preview activity reads; it throws
     * if the key matches no purchasable.
     */
    private void togglePreview(String key, String sourcePage) {
        Intent launchIntent = new Intent(getActivity(), PreviewPurchaseDialogActivity.class);
        launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        launchIntent.putExtra("OPTION_KEY", key);
        launchIntent.putExtra("SOURCE", sourcePage);
        startActivity(launchIntent);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        if (view != null)
        {
            // Padding is in raw pixels and is applied before the superclass sets up the list.
            ListView list = (ListView) view.findViewById(android.R.id.list);
            if (list != null) {
                list.setPadding(10, 10, 10, 10);
            }
        }
        super.onViewCreated(view, savedInstanceState);
    }

    private String getSelectedBalloonImage(){
        // Reads the selected image key, defaulting to "t1", which is not one of the purchasable
        // keys.
        return getPreferenceManager().getSharedPreferences().getString("balloonImage", "t1");
    }

    // firebase
    protected TrackerHelper trackerHelper;
    protected FirebaseAnalytics mFirebaseAnalytics;

    private void trackLinkOpened(String link){
        if (trackerHelper != null){
            trackerHelper.trackLinkOpened(link);
        }
    }

    /**
     * Gdx.app is a static field of libGDX that is only set while a libGDX application is running
     * in the process, so the code falls back to Android's Log when it is null.
     */
    private void log(String tag, String message){
        if (Gdx.app != null){
            Gdx.app.log(tag, message);
        }
        else{
            Log.i(tag, message);
        }
    }
}

/*
 * Shows a live render of one purchasable balloon option filling the screen, with a buy button,
 * launched with "OPTION_KEY" and "SOURCE" extras. onCreate finds the matching entry in
 * PreferencesFragment.purchasables and runs MainWallpaper with a Configuration that forces
 * "balloonImage" to that key. It then starts its own BillingHelper over the same list and
 * "preferences" file. The SKU details callback fills in the button price and stores the details on
 * the shared entry. The buy button starts a purchase only when details exist and the helper has
 * loaded, and a successful result for this SKU closes the activity.
 */
package com.elrolia.wallpaper.balloon;

import android.content.Context;
import android.os.Bundle;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.elrolia.wallpaper.base.BillingHelper;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

public class PreviewPurchaseDialogActivity extends AndroidApplication {
    private BillingHelper billingHelper;
    private FirebaseAnalytics mFirebaseAnalytics;
    private TrackerHelper trackerHelper;

    private BillingHelper.Purchasable purchasable;
    /**
     * Replaced by the "SOURCE" extra in onCreate, which is null if the intent lacks it.
     */
    private String viewSource = "n/a";
    /**
     * Set only when the buy button starts a purchase, so results that arrive without a click are
     * tracked as "n/a".
     */
    private String activePurchaseSku = "n/a";

    private void echo(String s){
        Toast.makeText(getApplicationContext(), s, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview_purchase_dialog);

        String key = getIntent().getStringExtra("OPTION_KEY");
        viewSource = getIntent().getStringExtra("SOURCE");

        // Takes the first entry whose key matches; with no match the activity throws, so callers
        // must pass a key from the static list.
        for (BillingHelper.Purchasable p : PreferencesFragment.purchasables){
            if (p.key.equals(key)){
                this.purchasable = p;
                break;
            }
        }

        if (purchasable == null){
            throw new RuntimeException("Scene must be purchasable");
        }

        // Only the gyroscope is enabled, and touch events are not forwarded to the scene.
        AndroidApplicationConfiguration configuration = new AndroidApplicationConfiguration();
        configuration.useCompass = false;
        configuration.useWakelock = false;
        configuration.useAccelerometer = false;
        configuration.useGyroscope = true;
        configuration.getTouchEventsForLiveWallpaper = false;
        configuration.hideStatusBar = false;

        View view = initializeForView(new MainWallpaper(){
            @Override
            public void create() {
                // The configuration is replaced before super.create so the scene reads the
                // previewed key for "balloonImage"; every other key falls through to the normal
                // lookup.
                this.configuration = new Configuration(){
                    @Override
                    public String getString(String key){
                        if (key.equals("balloonImage")){
                            return purchasable.key;
                        }

                        return super.getString(key);
                    }
                };

                super.create();
            }
        }, configuration);

        ((SurfaceView) view).setZOrderOnTop(true);

        // Let the dialog window fill the screen
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        // copyFrom keeps the window's other attributes and changes only the size.
        params.copyFrom(this.getWindow().getAttributes());
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        this.getWindow().setAttributes(params);

        ((ConstraintLayout) findViewById(R.id.sceneContainer)).addView(view, createLayoutParams());

        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        this.trackerHelper = new TrackerHelper(mFirebaseAnalytics);

        TextView nameLabel = (TextView) findViewById(R.id.sceneNameLabel);
        List<String> skuList = new ArrayList<>();
        skuList.add(purchasable.sku);

        nameLabel.setText(String.format("%s Preview", purchasable.name));
        // Uses the same static list and the same "preferences" file as the settings fragment, so
        // ownership updates are shared between the two screens.
        billingHelper = new BillingHelper(this, this.billingUpdatesListener, PreferencesFragment.purchasables, this.getSharedPreferences("preferences", Context.MODE_PRIVATE));

        Button buyBtn = (Button) findViewById(R.id.scenePreviewBuyButton);
        buyBtn.setOnClickListener(buyPlanetClickListener);

        // ".." stays on the button until onSkuDetailsResponse supplies a price.
        this.updatePrices("..");

        Button btnCancel = (Button) this.findViewById(R.id.cancelButton);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * Example: name "Tartan" and price ".." give the text "BUY Tartan Option" followed by a
     * newline and "..".
     */
    private void updatePrices(String price){
        ((Button) findViewById(R.id.scenePreviewBuyButton)).setText(MessageFormat.format("BUY {0} Option\n{1}", purchasable.name, price));
    }

    @Override
    protected void onDestroy(){
        billingHelper.destroy();

        super.onDestroy();
    }

    private BillingHelper.BillingUpdatesListener billingUpdatesListener = new BillingHelper.BillingUpdatesListener(){
        @Override
        public void onBillingClientSetupFinished() { }

        @Override
        public void onPurchasesUpdated(int responseCode, List<Purchase> purchases) {
            // Only a purchase matching this activity's SKU closes the activity; the purchase state
            // is not checked, so a pending purchase also closes it.
            if (responseCode == 0 && purchases != null) {
                for (Purchase purchase : purchases) {
                    if (purchase.getSku().equals(purchasable.sku)) {
                        trackerHelper.trackPurchaseComplete(activePurchaseSku);

                        finish();
                    }
                }
            } else if (responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
                echo("Purchase cancelled");
                trackerHelper.trackPurchaseCancelled(activePurchaseSku);
            } else {
                echo("Error " + responseCode + ", If you have any issues please contact us at support@mail.example");
                trackerHelper.trackPurchaseError(activePurchaseSku, responseCode);
            }
        }

        @Override
        public void onPurchasesInitiallyUpdated(int responseCode, List<Purchase> purchases) { }

        @Override
        public void onSkuDetailsResponse(List<SkuDetails> skuDetailsList) {
            // Shows "N/A" if the list does not contain this SKU; if the SKU appears more than
            // once, the last match sets the price and details.
            String price = "N/A";
            for (SkuDetails sd : skuDetailsList){
                if (sd.getSku().equals(purchasable.sku)){
                    price = sd.getPrice();
                    purchasable.setSkuDetails(sd);
                }
            }

            updatePrices(price);
        }
    };

    View.OnClickListener buyPlanetClickListener = new View.OnClickListener(){
        @Override
        public void onClick(View view){
            // Both conditions must hold; otherwise the error is tracked with the option key and
            // the code -124.
            if (purchasable.skuDetails == null || !billingHelper.hasLoaded) {
                Toast.makeText(PreviewPurchaseDialogActivity.this, "Connection not established, please try again later.", Toast.LENGTH_LONG).show();

                trackerHelper.trackPurchaseError(purchasable.key, -124);
            }
            else {
                activePurchaseSku = purchasable.sku;
                trackerHelper.trackPurchaseStarted(purchasable.sku, viewSource);
                billingHelper.purchaseItem(PreviewPurchaseDialogActivity.this, purchasable.skuDetails);
            }
        }
    };
}

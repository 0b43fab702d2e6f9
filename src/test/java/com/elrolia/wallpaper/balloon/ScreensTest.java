/*
 * Tests the settings screen, the balloon picker, the purchase preview and both preview launchers
 * under Robolectric. The helpers act like a user: they find a row through the list adapter, click
 * it or a button inside it, then run the main looper so posted work, dialogs and billing callbacks
 * finish before the asserts. Results are checked in the shared "preferences" file, toasts, started
 * intents and analytics log lines. The billing client's responses are set per test with
 * setStoreForTest, and emptyStore resets them after each test together with the static
 * purchasables, which outlive each activity.
 */
package com.elrolia.wallpaper.balloon;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.DataSetObserver;
import android.net.Uri;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.view.View;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.badlogic.gdx.graphics.g3d.Material;
import com.badlogic.gdx.math.Matrix3;
import com.elrolia.wallpaper.balloon.entities.BalloonEntity;
import com.elrolia.wallpaper.base.BaseConfiguration;
import com.elrolia.wallpaper.base.BillingHelper;
import com.elrolia.wallpaper.base.CustomBooleanPreference;
import com.elrolia.wallpaper.base.WallpaperHost;
import com.elrolia.wallpaper.base.shaders.TextureTransformAttribute;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.getField;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    /**
     * Keys of the balloons the picker shows locked, with a buy button; every other key of
     * balloonImageMap is free to use.
     */
    private static final String[] PAID = {"t2", "t3", "t4", "silver", "t7", "t16"};

    @After
    public void emptyStore() {
        // After each test the store answers with an error and lists nothing, and the static
        // purchasables lose their details and pending state, so one test cannot leak them into the
        // next.
        BillingClient.setStoreForTest(Collections.<SkuDetails>emptyList(), Collections.<Purchase>emptyList(), BillingClient.BillingResponseCode.ERROR);
        for (BillingHelper.Purchasable purchasable : PreferencesFragment.purchasables) {
            purchasable.setSkuDetails(null);
            purchasable.isPendingPurchase = false;
        }
    }

    private static SharedPreferences preferences() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("preferences", Context.MODE_PRIVATE);
    }

    private static void idle() {
        // Runs every task queued on the main looper, such as posted clicks, dialog actions and
        // billing callbacks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A line matches when it starts with the event name and a space and contains each parameter as
     * a substring; for example item_id=t1 would also match a line holding item_id=t16.
     */
    private static boolean logged(String event, String... params) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(FirebaseAnalytics.TAG)) {
            boolean all = item.msg.startsWith(event + " ");
            for (String param : params) all &= item.msg.contains(param);
            if (all) return true;
        }
        return false;
    }

    private static PreferenceFragment fragment(Activity activity, Class<?> type) {
        // Idles first so the fragment transaction is committed before the lookup by class name.
        idle();
        return (PreferenceFragment) activity.getFragmentManager().findFragmentByTag(type.getName());
    }

    private static int position(PreferenceFragment fragment, String key) {
        ListAdapter adapter = ((ListView) fragment.getView().findViewById(android.R.id.list)).getAdapter();
        // Positions count every adapter item, not only preferences, so they line up with the
        // list's item ids.
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof Preference && key.equals(((Preference) adapter.getItem(i)).getKey())) return i;
        }
        // Fails the test with the missing key as its message; the return after it only satisfies
        // the compiler.
        fail(key);
        return -1;
    }

    /**
     * Taps a row of the list, as a person does.
     */
    private static void click(PreferenceFragment fragment, String key) {
        ListView list = fragment.getView().findViewById(android.R.id.list);
        int i = position(fragment, key);
        // Clicks with a freshly bound row, the adapter position and that position's item id, as
        // the list does for a touch.
        list.performItemClick(row(fragment, key), i, list.getAdapter().getItemId(i));
        idle();
    }

    private static View row(PreferenceFragment fragment, String key) {
        ListView list = fragment.getView().findViewById(android.R.id.list);
        // A null convertView makes the adapter bind a new row on each call, so the returned view
        // shows the preference's current state.
        return list.getAdapter().getView(position(fragment, key), null, list);
    }

    private static void tap(PreferenceFragment fragment, String key, int button) {
        // Clicks a button inside the row rather than the row itself.
        row(fragment, key).findViewById(button).performClick();
        idle();
    }

    private static Intent nextStarted(Activity activity) {
        // Each call consumes the intent, so the next call returns the activity started after it.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void settingsScreenListsEverySettingAndStoresAChoiceWhereTheWallpaperReadsIt() {
        Activity activity = Robolectric.buildActivity(Preferences.class).setup().get();
        PreferenceFragment fragment = fragment(activity, PreferencesFragment.class);
        for (String key : new String[]{"balloonImageScreen", "scene", "distance", "background", "cameraRotationSpeed",
                "idleBalloonRotation", "idleCameraRotation", "balloonPosition", "balloonRiseSpeed", "balloonFallSpeed",
                "infiniteScroll", "balloonSwipeDown", "gyro", "url_tardis", "url_space", "url_santa", "about"}) {
            assertNotNull(key, fragment.findPreference(key));
        }

        click(fragment, "distance");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView choices = dialog.getListView();
        // The first choice is expected to store "near", so the first entry of the distance list
        // has that value.
        choices.performItemClick(choices.getChildAt(0), 0, 0);
        idle();
        assertEquals("near", preferences().getString("distance", null));
        // The selection is logged with the setting as content type and setting:value as item id.
        assertTrue(logged("select_content", "content_type=distance", "item_id=distance:near"));

        click(fragment, "gyro");
        // A single click on the checkbox row leaves gyro stored as true.
        assertTrue(preferences().getBoolean("gyro", false));
    }

    @Test
    public void aboutShowsTheAboutTextInADialogThatItsButtonCloses() {
        Activity activity = Robolectric.buildActivity(Preferences.class).setup().get();
        click(fragment(activity, PreferencesFragment.class), "about");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.about), shadowOf(dialog).getMessage().toString());
        // The positive button alone is expected to close the dialog.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void theBalloonEntryOpensTheBalloonPicker() {
        Activity activity = Robolectric.buildActivity(Preferences.class).setup().get();
        click(fragment(activity, PreferencesFragment.class), "balloonImageScreen");
        assertEquals(new ComponentName(activity, BalloonsPreferences.class), nextStarted(activity).getComponent());
    }

    @Test
    public void eachLinkOpensItsStoreAddressAndAToastSaysSoWhenNothingCanOpenIt() {
        Activity activity = Robolectric.buildActivity(Preferences.class).setup().get();
        PreferenceFragment fragment = fragment(activity, PreferencesFragment.class);
        for (String key : new String[]{"url_tardis", "url_space", "url_santa"}) {
            click(fragment, key);
            Intent intent = nextStarted(activity);
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            // preferenceLinks on the fragment maps each link key to the address its intent must
            // carry.
            assertEquals(Uri.parse(((PreferencesFragment) fragment).preferenceLinks.get(key)), intent.getData());
            assertTrue(logged("view_item", "item_id=" + key));
        }

        // From here startActivity fails when no activity can handle the intent, which makes the
        // fragment show the unavailable toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        click(fragment, "url_space");
        assertEquals(activity.getString(R.string.settings_toast_unavailable), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pickerListsEveryBalloonAFreeOneBecomesTheOnlyActiveAndPaidOnesOpenTheirPreview() {
        Activity activity = Robolectric.buildActivity(BalloonsPreferences.class).setup().get();
        PreferenceFragment fragment = fragment(activity, BalloonsPreferencesFragment.class);
        for (String key : Configuration.balloonImageMap.keySet()) {
            // Every balloon key is listed as a CustomBooleanPreference row.
            assertTrue(key, fragment.findPreference(key) instanceof CustomBooleanPreference);
        }

        // Using a free balloon stores its key as balloonImage.
        tap(fragment, "t5", R.id.scenePreferenceUseBtn);
        assertEquals("t5", preferences().getString("balloonImage", null));
        List<String> paid = Arrays.asList(PAID);
        for (String key : Configuration.balloonImageMap.keySet()) {
            View row = row(fragment, key);
            Button use = row.findViewById(R.id.scenePreferenceUseBtn);
            Button buy = row.findViewById(R.id.scenePreferenceBuyBtn);
            // With no store details a paid row shows ".." on its buy button, a preview button and
            // the purchase summary, and no use button.
            if (paid.contains(key)) {
                assertEquals(View.VISIBLE, buy.getVisibility());
                assertEquals("..", buy.getText().toString());
                assertEquals(View.VISIBLE, row.findViewById(R.id.scenePreferencePreviewBtn).getVisibility());
                assertEquals(activity.getString(R.string.purchase_summary), ((TextView) row.findViewById(android.R.id.summary)).getText().toString());
                assertEquals(View.GONE, use.getVisibility());
            } else {
                // Only the stored balloon shows the active label; every other free row shows the
                // use label.
                assertEquals(key, activity.getString(key.equals("t5") ? R.string.active_button : R.string.use_button), use.getText().toString());
            }
        }

        // Binding a row whose state has not changed tells the list nothing, so it is not bound again.
        final int[] changes = {0};
        ((ListView) fragment.getView().findViewById(android.R.id.list)).getAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                changes[0]++;
            }
        });
        row(fragment, "t5");
        row(fragment, "t1");
        // Rebinding rows whose state did not change must leave the counter at zero.
        assertEquals(0, changes[0]);

        // The preview intent names the previewed key and the button that opened it.
        tap(fragment, "t3", R.id.scenePreferencePreviewBtn);
        Intent preview = nextStarted(activity);
        assertEquals(new ComponentName(activity, PreviewPurchaseDialogActivity.class), preview.getComponent());
        assertEquals("t3", preview.getStringExtra("OPTION_KEY"));
        assertEquals("scenePreferencePreviewBtn", preview.getStringExtra("SOURCE"));
        // Use on a locked paid balloon also opens its preview and leaves balloonImage at t5.
        tap(fragment, "silver", R.id.scenePreferenceUseBtn);
        assertEquals("silver", nextStarted(activity).getStringExtra("OPTION_KEY"));
        assertEquals("t5", preferences().getString("balloonImage", null));
    }

    private static SkuDetails product(String sku, String price) throws Exception {
        // The smallest details JSON the rows need: the product id to match a purchasable and the
        // price the buy button shows.
        return new SkuDetails("{\"productId\":\"" + sku + "\",\"price\":\"" + price + "\"}");
    }

    private static Purchase purchase(String sku, int state) throws Exception {
        // The state number becomes the JSON purchaseState; each purchase starts unacknowledged
        // with a token built from its sku, and the signature is empty.
        return new Purchase("{\"productId\":\"" + sku + "\",\"purchaseState\":" + state + ",\"acknowledged\":false,\"purchaseToken\":\"token-" + sku + "\"}", "");
    }

    @Test
    public void buyingWithoutStoreProductsShowsConnectionErrorAndTheBalloonStaysLocked() {
        Activity activity = Robolectric.buildActivity(BalloonsPreferences.class).setup().get();
        PreferenceFragment fragment = fragment(activity, BalloonsPreferencesFragment.class);
        tap(fragment, "t4", R.id.scenePreferenceBuyBtn);
        // Without store details the buy tap reports a connection error, logs checkout_progress
        // with the error step and keeps t4 locked.
        assertEquals("Connection not established, please try again later.", ShadowToast.getTextOfLatestToast());
        assertTrue(logged("checkout_progress", "checkout_step=error -123", "checkout_option=t4"));
        assertTrue(((CustomBooleanPreference) fragment.findPreference("t4")).isLocked);
    }

    @Test
    public void buyingThroughTheStoreUnlocksAPurchaseKeepsAPendingOneLockedAndReportsACancelOrFailure() throws Exception {
        List<SkuDetails> products = Arrays.asList(product("balloon_tartan_sku", "1,99 €"), product("balloon_pirate_sku", "2,99 €"));
        // Two products have prices, and the initial purchase query returns silver's purchase in
        // state 4, which the picker shows as Pending.
        BillingClient.setStoreForTest(products, Collections.singletonList(purchase("balloon_silver_sku", 4)), BillingClient.BillingResponseCode.OK);
        Activity activity = Robolectric.buildActivity(BalloonsPreferences.class).setup().get();
        PreferenceFragment fragment = fragment(activity, BalloonsPreferencesFragment.class);
        // t3's buy button shows the tartan price, so t3 is sold under balloon_tartan_sku.
        assertEquals("1,99 €", ((Button) row(fragment, "t3").findViewById(R.id.scenePreferenceBuyBtn)).getText().toString());
        assertEquals("Pending", ((Button) row(fragment, "silver").findViewById(R.id.scenePreferenceBuyBtn)).getText().toString());

        // The next flow returns tartan in state 0 and pirate in state 4; only tartan becomes owned
        // and gets its balloon_tartan_owned flag.
        BillingClient.setStoreForTest(products, Arrays.asList(purchase("balloon_tartan_sku", 0), purchase("balloon_pirate_sku", 4)), BillingClient.BillingResponseCode.OK);
        tap(fragment, "t3", R.id.scenePreferenceBuyBtn);
        assertEquals("Purchase completed! Thank you for your support!", ShadowToast.getTextOfLatestToast());
        assertFalse(((CustomBooleanPreference) fragment.findPreference("t3")).isLocked);
        assertTrue(preferences().getBoolean("balloon_tartan_owned", false));
        assertEquals(View.VISIBLE, row(fragment, "t3").findViewById(R.id.scenePreferenceUseBtn).getVisibility());

        // t4 is sold under balloon_pirate_sku; its pending purchase shows the pending toast, stays
        // locked and leaves its owned flag unset.
        tap(fragment, "t4", R.id.scenePreferenceBuyBtn);
        assertEquals("Purchase is pending and will activate as soon as transaction has been completed", ShadowToast.getTextOfLatestToast());
        assertTrue(((CustomBooleanPreference) fragment.findPreference("t4")).isLocked);
        assertFalse(preferences().getBoolean("balloon_pirate_owned", false));

        // A flow cancelled by the user shows the cancel toast; a flow that fails shows an error
        // toast carrying the response code, and t4 stays locked either way.
        BillingClient.setStoreForTest(products, Collections.<Purchase>emptyList(), BillingClient.BillingResponseCode.USER_CANCELED);
        tap(fragment, "t4", R.id.scenePreferenceBuyBtn);
        assertEquals("Purchase cancelled by user", ShadowToast.getTextOfLatestToast());
        BillingClient.setStoreForTest(products, Collections.<Purchase>emptyList(), BillingClient.BillingResponseCode.ERROR);
        tap(fragment, "t4", R.id.scenePreferenceBuyBtn);
        assertEquals("Error 6, If you have any issues please contact support@mail.example", ShadowToast.getTextOfLatestToast());
        assertTrue(((CustomBooleanPreference) fragment.findPreference("t4")).isLocked);
    }

    @Test
    public void purchasePreviewDrawsThePreviewedBalloonOffersItAndCancelCloses() {
        // commit writes at once, so the preview starts with t5 stored as the active balloon.
        preferences().edit().putString("balloonImage", "t5").commit();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PreviewPurchaseDialogActivity.class)
                .putExtra("OPTION_KEY", "t3").putExtra("SOURCE", "scenePreferencePreviewBtn");
        PreviewPurchaseDialogActivity activity = Robolectric.buildActivity(PreviewPurchaseDialogActivity.class, intent).setup().get();
        assertEquals("Tartan Preview", ((TextView) activity.findViewById(R.id.sceneNameLabel)).getText().toString());
        // With no store details the buy button shows the option name and N/A instead of a price.
        assertEquals("BUY Tartan Option\nN/A", ((Button) activity.findViewById(R.id.scenePreviewBuyButton)).getText().toString());

        WallpaperHost host = new WallpaperHost().surface(activity);
        // Once assets load and the recorded calls are cleared, three frames of 0.016 s must issue
        // at least one glDrawElements.
        assertTrue(host.loadAssets());
        host.gpu.reset();
        host.frames(3, 0.016f);
        assertTrue(host.gpu.count("glDrawElements") > 0);
        // The private fields are read by reflection: the previewed wallpaper is set to t3 while t5
        // stays stored.
        assertEquals("t3", ((BaseConfiguration) getField(host.wallpaper(), "configuration")).getString("balloonImage"));
        Material balloon = ((BalloonEntity) getField(host.scene(), "balloon")).modelInstance.materials.get(0);
        Matrix3 tiling = ((TextureTransformAttribute) balloon.get(TextureTransformAttribute.Type)).transform;
        // The first diagonal entry of the balloon's texture transform is expected to be 1.5 for
        // t3.
        assertEquals(1.5f, tiling.val[Matrix3.M00], 0.0001f);

        activity.findViewById(R.id.cancelButton).performClick();
        // Cancel finishes the preview activity.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void purchasePreviewOfAKeyThatIsNotPurchasableStops() {
        // t1 is not in PAID, so starting the preview with it must throw with this message.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PreviewPurchaseDialogActivity.class).putExtra("OPTION_KEY", "t1");
        try {
            Robolectric.buildActivity(PreviewPurchaseDialogActivity.class, intent).setup();
            fail();
        } catch (RuntimeException e) {
            assertEquals("Scene must be purchasable", e.getMessage());
        }
    }

    @Test
    public void eachPreviewOpensTheLiveWallpaperPreviewOfItsOwnLauncherAndFinishes() {
        // Both Preview classes come from different Java packages and each must point at the
        // AndroidLauncher of its own package.
        for (Class<? extends Activity> preview : Arrays.asList(Preview.class, com.elrolia.wallpaper.sample.Preview.class)) {
            Activity activity = Robolectric.buildActivity(preview).setup().get();
            Intent intent = nextStarted(activity);
            assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, intent.getAction());
            ComponentName launcher = intent.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT);
            assertEquals(preview.getPackage().getName() + ".AndroidLauncher", launcher.getClassName());
            // The component's package is the application's package, while its class name is built
            // from the Java package of the preview.
            assertEquals(activity.getPackageName(), launcher.getPackageName());
            assertTrue(activity.isFinishing());
        }
    }
}

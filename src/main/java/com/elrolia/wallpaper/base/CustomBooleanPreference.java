/*
 * A settings row that stores an on/off choice, either as its own boolean under its key or, when a
 * group name is given, as the one selected key stored under that group name, so rows sharing a
 * group act like radio buttons. onBindView reads the stored value into the active state, wires the
 * buttons, and shows either a buy button with price and a preview image or a use button coloured
 * by that state. Clicking use writes the toggled value, tells the use listener, then re-reads
 * storage; a locked row forwards the click to preview instead. The setters call notifyChanged so
 * the row is bound again.
 */
package com.elrolia.wallpaper.base;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.elrolia.wallpaper.balloon.R;

public class CustomBooleanPreference extends Preference {

    public interface OnCustomPreferenceClickListener {
        void onClick(String key, String id);
    }

    /**
     * Set from the "purchasable" XML attribute; assigning it directly skips the notifyChanged that
     * setLocked performs.
     */
    public boolean isLocked = false;
    private boolean hasSettings = false;
    
    private OnCustomPreferenceClickListener onPurchaseClickListener = null;
    private OnCustomPreferenceClickListener onPreviewClickListener = null;
    private OnCustomPreferenceClickListener onUseClickListener = null;

    /**
     * Text shown on the buy button of a locked row until setPrice replaces it.
     */
    private String price = "..";
    private boolean isActive = false;
    
    private String groupName = null;
    /**
     * Decides whether this row counts as selected while its group has no stored string yet.
     */
    private Boolean groupDefault = false;

    public CustomBooleanPreference(Context context) {
        super(context);
    }

    /**
     * Reads the custom attributes by name from the XML, so attrs must not be null here; a boolean
     * attribute that cannot be parsed falls back to true.
     */
    public CustomBooleanPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        for (int i = 0; i < attrs.getAttributeCount(); i++) {
            String name = attrs.getAttributeName(i);
            if( name.equals("groupName"))
                groupName = attrs.getAttributeValue(i);
            if( name.equals("groupDefault"))
                groupDefault = attrs.getAttributeBooleanValue(i, true);
            if( name.equals("purchasable"))
                isLocked = attrs.getAttributeBooleanValue(i, true);
        }
    }

    public CustomBooleanPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Example: key "snow" in group "scene": a stored "rain" gives false; with nothing stored,
     * groupDefault true makes the default "snow" and so true, while groupDefault false makes it ""
     * and so false.
     */
    protected boolean getValue() {
        if(groupName == null) {
            return getSharedPreferences().getBoolean(getKey(), false);
        } else {
            String defaultValue = groupDefault ? getKey() : "";
            String name = getSharedPreferences().getString(groupName, defaultValue);
            return name.equals(getKey());
        }
    }
    
    protected void setValue(boolean value) {
        // In a group only the selected key is stored
        if(groupName == null) {
            SharedPreferences.Editor prefsEditor = getSharedPreferences().edit();
            prefsEditor.putBoolean(getKey(), value);
            prefsEditor.commit();
        } else {
            // Writing false to a grouped row stores nothing, so toggling the selected row leaves
            // it selected; other rows in the group see a new selection only when they read storage
            // again, as on rebind or updateActiveState.
            if(value) {
                SharedPreferences.Editor prefsEditor = getSharedPreferences().edit();
                prefsEditor.putString(groupName, getKey());
                prefsEditor.commit();
            }
        }
    }

    /**
     * The value is written before the listener runs so the listener can read the new stored state,
     * and the active state is then taken from storage rather than from the toggled value, because
     * a grouped row cannot be turned off.
     */
    private View.OnClickListener onUse = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if(isLocked) {
                onPreview.onClick(view);
                return;
            }
            
            setValue( !getValue() );

            if(onUseClickListener != null)
                onUseClickListener.onClick(getKey(), "scenePreferenceUseBtn");

            setActive(getValue());
        }
    };
    
    private View.OnClickListener onBuy = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if(onPurchaseClickListener != null)
                onPurchaseClickListener.onClick(getKey(), "scenePreferenceBuyBtn");
        }
    };

    private View.OnClickListener onPreview = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if(onPreviewClickListener != null)
                onPreviewClickListener.onClick(getKey(), "scenePreferencePreviewBtn");
        }
    };

    /**
     * The bound layout must contain the use and buy buttons and the preview image, or the lookups
     * fail when their listeners are set.
     */
    private void bindClickEvents(View view) {
        Button button = (Button)view.findViewById(R.id.scenePreferenceUseBtn);
        button.setOnClickListener(onUse);

        button = (Button)view.findViewById(R.id.scenePreferenceBuyBtn);
        button.setOnClickListener(onBuy);

        ImageView previewImage = (ImageView)view.findViewById(R.id.scenePreferencePreviewBtn);
        previewImage.setOnClickListener(onPreview);
        
        // Clicking the whole view also acts as use
        view.setOnClickListener(onUse);
    }

    @Override
    protected void onClick() {
        super.onClick();
    }
    
    @Override
    protected void onBindView(View view) {
        super.onBindView(view);

        // If storage differs from isActive, setActive calls notifyChanged, which asks for another
        // bind; on that bind the state already matches, so binding does not repeat endlessly.
        setActive(getValue());
        
        // Bind the click events that we handle
        bindClickEvents(view);

        // Manage the visibility of the preview/buy/use controls
        ImageView previewImg = (ImageView)view.findViewById(R.id.scenePreferencePreviewBtn);
        Button btnBuy = (Button)view.findViewById(R.id.scenePreferenceBuyBtn);
        Button btnUse = (Button)view.findViewById(R.id.scenePreferenceUseBtn);

        // A locked row hides use and offers buy and preview, so nothing can be stored until it is
        // unlocked.
        if(isLocked) {
            btnBuy.setVisibility(View.VISIBLE);
            btnBuy.setText(price);
            previewImg.setVisibility(View.VISIBLE);
            btnUse.setVisibility(View.GONE);
        } else {
            btnBuy.setVisibility(View.GONE);
            previewImg.setVisibility(View.GONE);
            btnUse.setVisibility(View.VISIBLE);

            if(isActive) {
                btnUse.setText(R.string.active_button);
                btnUse.setBackgroundColor(getContext().getResources().getColor(R.color.GrayActive));
            } else {
                btnUse.setText(R.string.use_button);
                btnUse.setBackgroundColor(getContext().getResources().getColor(R.color.BlueUse));
            }
        }
        
        // Update the summary
        updateSummary();
    }

    public void setOnPreviewClickListener(OnCustomPreferenceClickListener onPreviewClickListener) {
        this.onPreviewClickListener = onPreviewClickListener;
    }

    public void setOnPurchaseClickListener(OnCustomPreferenceClickListener onPurchaseClickListener) {
        this.onPurchaseClickListener = onPurchaseClickListener;
    }

    public void setOnUseClickListener(OnCustomPreferenceClickListener onUseClickListener) {
        this.onUseClickListener = onUseClickListener;
    }

    /**
     * Each setter calls notifyChanged so the bound view is redrawn with the new state. setActive
     * does so only when the state changes, because onBindView calls it on every bind.
     */
    public void setLocked(boolean isLocked) {
        this.isLocked = isLocked;
        notifyChanged();
    }

    public void setActive(boolean isActive) {
        if(this.isActive == isActive)
            return;
        this.isActive = isActive;
        notifyChanged();
    }

    public void setPrice(String price) {
        this.price = price;
        notifyChanged();
    }

    /**
     * Lets a caller refresh this row after another row in the same group changed the stored
     * selection.
     */
    public void updateActiveState() {
        setActive(getValue());
    }

    /**
     * Runs on every bind, so the summary follows the locked flag without a separate call.
     */
    public void updateSummary() {
        if(isLocked) {
            setSummary(R.string.purchase_summary);
        } else {
            setSummary("");
        }
    }
}

/*
 * Holds each registered setting as a default plus a current value, both filled at registration so
 * the getters answer before any reload. The default maps also serve as the list of known keys. A
 * reload reads each known key from libGDX Preferences, falling back to its default, stores the
 * result and passes it to every listener through the overload that matches the value's type. A new
 * listener gets onListenerAdded at once, so it can read the current values without waiting for the
 * next reload.
 */
package com.elrolia.wallpaper.base;

import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.utils.Array;

import java.util.HashMap;

/**
 * Named string and boolean settings with their defaults. Reloading reads them from the
 * preferences and tells every listener the new value.
 */
public class BaseConfiguration {

    /**
     * onListenerAdded runs once, at registration and with this configuration; the change overload
     * that is called depends on whether the key was registered as a string or a boolean.
     */
    public interface ConfigurationChangeListener {
        void onConfigurationChange(String key, Boolean value);

        void onConfigurationChange(String key, String value);

        void onListenerAdded(BaseConfiguration configuration);
    }

    /**
     * Only keys found in these two maps are reloaded, so they act as the registry of known
     * settings.
     */
    private final HashMap<String, String> stringDefaults = new HashMap<String, String>();
    private final HashMap<String, Boolean> booleanDefaults = new HashMap<String, Boolean>();
    /**
     * Current values start equal to the defaults and are replaced on each reload.
     */
    private final HashMap<String, String> stringValues = new HashMap<String, String>();
    private final HashMap<String, Boolean> booleanValues = new HashMap<String, Boolean>();
    private final Array<ConfigurationChangeListener> listeners = new Array<ConfigurationChangeListener>();

    /**
     * Registering a key again overwrites its default and resets its current value to that default.
     */
    public void addStringSetting(String key, String defaultValue) {
        stringDefaults.put(key, defaultValue);
        stringValues.put(key, defaultValue);
    }

    public void addBooleanSetting(String key, Boolean defaultValue) {
        booleanDefaults.put(key, defaultValue);
        booleanValues.put(key, defaultValue);
    }

    public void reloadConfiguration(Preferences preferences) {
        for (String key : stringDefaults.keySet()) {
            reloadConfiguration(preferences, key);
        }
        for (String key : booleanDefaults.keySet()) {
            reloadConfiguration(preferences, key);
        }
    }

    /**
     * A key that is not registered, such as the purchase flags kept in the same file, is ignored.
     */
    public void reloadConfiguration(Preferences preferences, String key) {
        // A key registered both as a string and as a boolean only takes this string branch.
        if (stringDefaults.containsKey(key)) {
            // A key missing from the preferences yields the registered default, so a cleared
            // setting returns to it on reload.
            String value = preferences.getString(key, stringDefaults.get(key));
            stringValues.put(key, value);
            // Listeners are told on every reload, even when the value did not change.
            for (ConfigurationChangeListener listener : listeners) {
                listener.onConfigurationChange(key, value);
            }
        } else if (booleanDefaults.containsKey(key)) {
            Boolean value = preferences.getBoolean(key, booleanDefaults.get(key));
            booleanValues.put(key, value);
            for (ConfigurationChangeListener listener : listeners) {
                listener.onConfigurationChange(key, value);
            }
        }
    }

    public String getString(String key) {
        // An unregistered key gives null.
        return stringValues.get(key);
    }

    public boolean getBool(String key) {
        // The key must be registered with addBooleanSetting, since the stored Boolean is unboxed
        // here.
        return booleanValues.get(key);
    }

    public void addConfigurationChangeListener(ConfigurationChangeListener listener) {
        // The listener is added before its callback, so a reload started inside onListenerAdded
        // already reaches it.
        listeners.add(listener);
        listener.onListenerAdded(this);
    }
}

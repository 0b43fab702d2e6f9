/*
 * Settings activity that inflates the preference layout and, on a fresh start only, puts a plain
 * PreferencesFragment, tagged with its class name, into the settings container. Its
 * preference-change callback is empty.
 */
package com.elrolia.wallpaper.balloon;

import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

public class Preferences extends FragmentActivity  implements SharedPreferences.OnSharedPreferenceChangeListener {
	
	@Override 
	protected void onCreate(Bundle savedInstanceState) 
	{ 
		super.onCreate(savedInstanceState); 
		setContentView(R.layout.preference_layout); 

		// Skipped when state is restored, since the fragment manager brings back the fragment it
		// held.
		if (savedInstanceState == null) { 
			getFragmentManager().beginTransaction()
			.replace(R.id.settings_fragment_container, new PreferencesFragment(),
					PreferencesFragment.class.getName()) 
			.commit(); 
		} 
	}
	   
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {

	}
}

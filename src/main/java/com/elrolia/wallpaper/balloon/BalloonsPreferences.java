/*
 * Settings activity that inflates the preference layout and puts a BalloonsPreferencesFragment,
 * tagged with its class name, into the settings container. Its preference-change callback does
 * nothing.
 */
package com.elrolia.wallpaper.balloon;

import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

public class BalloonsPreferences extends FragmentActivity  implements SharedPreferences.OnSharedPreferenceChangeListener {
	
	@Override 
	protected void onCreate(Bundle savedInstanceState) 
	{ 
		super.onCreate(savedInstanceState); 
		setContentView(R.layout.preference_layout); 

		// Only on a fresh start: after recreation the fragment manager restores the fragment it
		// held, and adding another here would stack a second copy.
		if (savedInstanceState == null) { 
			getFragmentManager().beginTransaction()
			.replace(R.id.settings_fragment_container, new BalloonsPreferencesFragment(),
					BalloonsPreferencesFragment.class.getName()) 
					.commit(); 
		} 
	}
	   
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {

	}
}

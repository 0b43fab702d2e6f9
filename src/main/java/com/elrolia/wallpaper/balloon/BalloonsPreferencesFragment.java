/*
 * Fills the shared preferences fragment with the balloon settings, then sets up analytics
 * tracking, purchasable options and clickable links.
 */
package com.elrolia.wallpaper.balloon;

import com.google.firebase.analytics.FirebaseAnalytics;

public class BalloonsPreferencesFragment extends PreferencesFragment{
	
	@Override
	protected void afterOnCreate() {

		addPreferencesFromResource(R.xml.balloonspreferences); 
		mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
		// Built after the analytics instance it takes, together with the fragment's shared
		// preferences.
		trackerHelper =new TrackerHelper(mFirebaseAnalytics, getPreferenceManager().getSharedPreferences());
		initializePurchasableOptions();
		makeLinksClickable();
	}
	
	
}

/*
 * Opened from the list screens' settings menu item; it rebuilds its preference screen from the XML
 * resource on every creation.
 */
package com.garvalor.tvapp;

import android.os.Bundle;

/**
 * The settings screen, on R.xml.prefs.
 */
public class PreferenceActivity extends android.preference.PreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.prefs);
	}
}

package de.belvevik;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import de.belvevik.Objects.WPHelper;

/**
 * The settings screen (res/xml/preferences.xml); the main screen starts it by class name and is
 * recreated when it returns.
 */
public class Preferences extends PreferenceActivity {

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		WPHelper.getAndSetTheme(this);
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
	}
}

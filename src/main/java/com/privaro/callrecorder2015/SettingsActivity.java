package com.privaro.callrecorder2015;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.rallenor.calreco.R;

public class SettingsActivity extends PreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Builds the screen from the preferences XML resource.
		addPreferencesFromResource(R.xml.preferences);
	}
}

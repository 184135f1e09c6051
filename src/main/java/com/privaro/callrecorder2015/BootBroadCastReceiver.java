package com.privaro.callrecorder2015;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.privaro.callrecorder2015.data.CallRecordingSettings;
import com.google.gson.Gson;

public class BootBroadCastReceiver extends BroadcastReceiver {

	public static SharedPreferences preferences;

	@Override
	public void onReceive(Context context, Intent intent) {

		// Recording is switched back on after boot only if the saved settings JSON parses and its
		// recordingFlag is set.
		preferences = context.getSharedPreferences(CallRecordingAppActivity.SharedPrefName,
				Context.MODE_PRIVATE);
		String settings = preferences.getString(CallRecordingAppActivity.CallSettings, null);
		Gson gson = new Gson();
		CallRecordingSettings callRecordingSettings = gson.fromJson(settings,
				CallRecordingSettings.class);

		// Gson returns null for a null string, so on a first boot with no saved settings nothing
		// is started.
		if (callRecordingSettings != null) {

			if (callRecordingSettings.recordingFlag) {
				// Setting recordFlag before the service starts lets its off-hook handler record
				// the first call after boot.
				CallRecordingAppActivity.recordFlag = true;
				Intent intentService = new Intent(context,
						MyCallRecordingService.class);
				context.startService(intentService);
			}

		}
	}
}

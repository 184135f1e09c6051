package com.privaro.callrecorder2015;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.rallenor.calreco.R;

// Asks the user to rate the app once it has been launched often enough over enough days
public class Appirater {

	private static final int DAYS_UNTIL_PROMPT = 3;
	private static final int LAUNCHES_UNTIL_PROMPT = 7;

	private static final String PREF_NAME = "appirater";
	private static final String PREF_LAUNCH_COUNT = "launch_count";
	private static final String PREF_DATE_FIRST_LAUNCHED = "date_firstlaunch";
	private static final String PREF_DONT_SHOW = "dontshowagain";

	private Context context;
	private SharedPreferences preferences;

	public Appirater(Context context) {
		this.context = context;
		preferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * Counts this launch and shows the prompt once there have been at least 7 launches and 3 days
	 * since the first. canPromptForRating gates only the dialog, so the launch is counted either
	 * way.
	 */
	public void appLaunched(boolean canPromptForRating) {
		// Once the user has rated or declined, launches are no longer counted.
		if (preferences.getBoolean(PREF_DONT_SHOW, false)) {
			return;
		}

		long launchCount = preferences.getLong(PREF_LAUNCH_COUNT, 0) + 1;
		long firstLaunch = preferences.getLong(PREF_DATE_FIRST_LAUNCHED, 0);
		// A stored 0 means no first launch was recorded, so this launch starts the wait.
		if (firstLaunch == 0) {
			firstLaunch = System.currentTimeMillis();
		}
		SharedPreferences.Editor editor = preferences.edit();
		editor.putLong(PREF_LAUNCH_COUNT, launchCount);
		editor.putLong(PREF_DATE_FIRST_LAUNCHED, firstLaunch);
		editor.commit();

		if (canPromptForRating && launchCount >= LAUNCHES_UNTIL_PROMPT
				&& System.currentTimeMillis() >= firstLaunch + DAYS_UNTIL_PROMPT * 24 * 60 * 60 * 1000L) {
			showRateDialog();
		}
	}

	private void showRateDialog() {
		String appName = context.getString(R.string.app_name);
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(context.getString(R.string.rate_title, appName));
		builder.setMessage(context.getString(R.string.rate_message, appName));
		builder.setPositiveButton(context.getString(R.string.rate_title, appName), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName())));
				preferences.edit().putBoolean(PREF_DONT_SHOW, true).commit();
			}
		});
		// Later restarts both the count and the wait, so the prompt returns only after 7 more
		// launches and 3 more days.
		builder.setNeutralButton(context.getString(R.string.rate_later), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				SharedPreferences.Editor editor = preferences.edit();
				editor.putLong(PREF_LAUNCH_COUNT, 0);
				editor.putLong(PREF_DATE_FIRST_LAUNCHED, System.currentTimeMillis());
				editor.commit();
			}
		});
		builder.setNegativeButton(context.getString(R.string.rate_cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				preferences.edit().putBoolean(PREF_DONT_SHOW, true).commit();
			}
		});
		builder.show();
	}
}

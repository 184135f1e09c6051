package com.privaro.callrecorder2015;

import static com.privaro.callrecorder2015.Recordings.recording;
import static com.privaro.callrecorder2015.Recordings.save;
import static com.privaro.callrecorder2015.Recordings.saved;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.privaro.callrecorder2015.data.CallRecordingDetail;
import com.rallenor.calreco.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.util.Date;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class CallRecordingAppActivityTest {

	@Before
	public void setUp() {
		// Statics outlive a single test, so they are cleared before each test, as in a new
		// process.
		Recordings.reset();
	}

	/**
	 * setup() takes the activity through create, start and resume.
	 */
	private CallRecordingAppActivity launch() {
		return Robolectric.buildActivity(CallRecordingAppActivity.class).setup().get();
	}

	@Test
	public void launchListsSavedRecordingsOrShowsTheEmptyFrame() {
		CallRecordingAppActivity empty = launch();
		// With nothing saved, the empty frame shows and the CallRecording folder exists on
		// external storage.
		assertEquals(View.VISIBLE, empty.findViewById(R.id.frameMiddleLayout).getVisibility());
		assertTrue(new File(Environment.getExternalStorageDirectory(), "CallRecording").isDirectory());

		save(recording(0, "5551234", true, false, new Date()), recording(1, "5559876", false, true, new Date()));
		Recordings.saveRecorderSwitch(true);
		CallRecordingAppActivity activity = launch();
		assertEquals(activity.getString(R.string.Recorder_On_Message), ((TextView) activity.findViewById(R.id.txtTitle)).getText().toString());
		ListView list = (ListView) activity.findViewById(R.id.lstRecorderList);
		assertEquals(View.GONE, activity.findViewById(R.id.frameMiddleLayout).getVisibility());
		assertEquals(2, list.getAdapter().getCount());
		View row = list.getAdapter().getView(1, null, list);
		// A recording with no name is listed as "xxx".
		assertEquals("xxx", ((TextView) row.findViewById(R.id.txtTitle)).getText().toString());
		assertEquals("5559876", ((TextView) row.findViewById(R.id.txtNumber)).getText().toString());
		assertEquals(View.VISIBLE, row.findViewById(R.id.imgFavourite).getVisibility());

		// Idling 8 seconds runs delayed messages. By then the interstitial stub must have logged,
		// which it does only after loadAd.
		shadowOf(Looper.getMainLooper()).idleFor(8, TimeUnit.SECONDS);
		assertTrue(ShadowLog.getLogsForTag("Ads").toString().contains("interstitial"));
	}

	@Test
	public void recorderSwitchStartsAndStopsTheServiceAndAFreshServiceHearsCalls() throws Exception {
		CallRecordingAppActivity activity = launch();
		Button btnOnOff = (Button) activity.findViewById(R.id.btnOnOff);
		TextView txtTitle = (TextView) activity.findViewById(R.id.txtTitle);

		btnOnOff.performClick();
		assertTrue(CallRecordingAppActivity.recordFlag);
		assertEquals(R.drawable.on, shadowOf(btnOnOff.getBackground()).getCreatedFromResId());
		assertEquals(activity.getString(R.string.Recorder_On_Message), txtTitle.getText().toString());
		// The service is built from the intent the activity started, so it runs as it would in the
		// app.
		ServiceController<MyCallRecordingService> first = Robolectric.buildService(MyCallRecordingService.class, Recordings.nextStartedService()).create();

		btnOnOff.performClick();
		assertFalse(CallRecordingAppActivity.recordFlag);
		assertEquals(R.drawable.off, shadowOf(btnOnOff.getBackground()).getCreatedFromResId());
		assertEquals(activity.getString(R.string.Recorder_Off_Message), txtTitle.getText().toString());
		assertEquals(MyCallRecordingService.class.getName(), shadowOf(activity.getApplication()).getNextStoppedService().getComponent().getClassName());
		// The switch is stored as JSON under CallSettings, so a later launch or boot sees it.
		assertTrue(activity.getSharedPreferences(CallRecordingAppActivity.SharedPrefName, 0).getString(CallRecordingAppActivity.CallSettings, "").contains("false"));
		// The first service is destroyed so that only the service started next can hear the call.
		first.destroy();

		btnOnOff.performClick();
		assertTrue(activity.getSharedPreferences(CallRecordingAppActivity.SharedPrefName, 0).getString(CallRecordingAppActivity.CallSettings, "").contains("true"));
		Robolectric.buildService(MyCallRecordingService.class, Recordings.nextStartedService()).create();
		Recordings.call("5550001");
		assertEquals("5550001", saved().get(0).phoneNumber);
	}

	@Test
	public void filterTabsListTheirOwnRecordings() {
		save(recording(0, "5550000", true, false, new Date()), recording(1, "5550001", false, false, new Date()), recording(2, "5550002", true, true, new Date()));
		CallRecordingAppActivity activity = launch();
		// Outgoing means not incoming. Incoming includes favourites. Each tab keeps the saved
		// order.
		assertTab(activity, R.id.txtOutgoing, "5550001");
		assertTab(activity, R.id.txtFavourite, "5550002");
		assertTab(activity, R.id.txtIncoming, "5550000", "5550002");
		assertTab(activity, R.id.txtAll, "5550000", "5550001", "5550002");
	}

	private void assertTab(CallRecordingAppActivity activity, int tab, String... numbers) {
		activity.findViewById(tab).performClick();
		ListView list = (ListView) activity.findViewById(R.id.lstRecorderList);
		assertEquals(numbers.length, list.getAdapter().getCount());
		for (int i = 0; i < numbers.length; i++) {
			assertEquals(numbers[i], ((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.txtNumber)).getText().toString());
		}
		assertEquals(activity.getResources().getColor(R.color.buttonSelect), ((ColorDrawable) activity.findViewById(tab).getBackground()).getColor());
	}

	private void chooseOption(CallRecordingAppActivity activity, int row, int option) {
		ListView list = (ListView) activity.findViewById(R.id.lstRecorderList);
		// The row opens a list of options. The tests use 0 play, 1 email, 2 rename, 3 delete and 4
		// favourite.
		list.performItemClick(null, row, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(option);
	}

	@Test
	public void rowOptionsPlayEmailRenameAndMarkFavourite() {
		save(recording(0, "5551234", true, false, new Date()));
		CallRecordingAppActivity activity = launch();
		ShadowActivity shadow = shadowOf(activity);
		String path = saved().get(0).path;

		chooseOption(activity, 0, 0);
		Intent play = shadow.getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, play.getAction());
		assertEquals(Uri.fromFile(new File(path)), play.getData());
		assertEquals("audio/*", play.getType());

		chooseOption(activity, 0, 1);
		Intent chooser = shadow.getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals(Intent.ACTION_SEND, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());

		chooseOption(activity, 0, 2);
		ShadowActivity.IntentForResult edit = shadow.getNextStartedActivityForResult();
		assertEquals(EditActivity.class.getName(), edit.intent.getComponent().getClassName());
		// Hands back the result that EditActivity would give after Done.
		shadow.receiveResult(edit.intent, Activity.RESULT_OK, new Intent().putExtra(EditActivity.NAME, "Alice"));
		assertEquals("Alice", saved().get(0).name);

		chooseOption(activity, 0, 4);
		assertTrue(saved().get(0).isFav);
		// Choosing favourite again toggles it back off.
		chooseOption(activity, 0, 4);
		assertFalse(saved().get(0).isFav);
	}

	@Test
	public void aNewRecordingBesideSavedOnesIsDeletedAloneFromListSavedListAndDisk() throws Exception {
		save(recording(0, "5550000", true, false, new Date()), recording(1, "5550001", true, false, new Date()));
		Recordings.startRecording();
		Recordings.call("5550002");
		assertEquals(3, saved().size());

		CallRecordingAppActivity activity = launch();
		File file = new File(saved().get(2).path);
		// The file must exist so that its deletion from disk can be checked. Its folder may not
		// exist yet.
		file.getParentFile().mkdirs();
		assertTrue(file.createNewFile());
		// Row 2 is the newly recorded call. The other two must stay in order.
		chooseOption(activity, 2, 3);
		assertEquals(2, ((ListView) activity.findViewById(R.id.lstRecorderList)).getAdapter().getCount());
		assertEquals("5550000", saved().get(0).phoneNumber);
		assertEquals("5550001", saved().get(1).phoneNumber);
		assertEquals(2, saved().size());
		assertFalse(file.exists());
	}

	@Test
	public void settingsButtonOpensTheThreeSettings() {
		CallRecordingAppActivity activity = launch();
		activity.findViewById(R.id.btnSettings).performClick();
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
		ListPreference autocleaning = (ListPreference) settings.findPreference("autocleaning");
		// The stored value "2" is the number of days, shown as "Older than 2 days".
		assertEquals("Older than 2 days", autocleaning.getEntries()[autocleaning.findIndexOfValue("2")]);
		assertTrue(settings.findPreference("FileFormat") instanceof ListPreference);
		assertTrue(settings.findPreference("notification") instanceof CheckBoxPreference);
	}

	@Test
	public void autoCleaningRemovesRecordingsOlderThanTheChosenAge() throws Exception {
		// The app reads autocleaning as a string from the default shared preferences.
		PreferenceManager.getDefaultSharedPreferences(Recordings.context()).edit().putString("autocleaning", "2").commit();
		// Three days old is past the 2-day limit. Today's recording must survive.
		CallRecordingDetail old = recording(0, "5550000", true, false, new Date(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(3)));
		CallRecordingDetail today = recording(1, "5550001", true, false, new Date());
		assertTrue(new File(old.path).createNewFile());
		assertTrue(new File(today.path).createNewFile());
		save(old, today);
		launch();
		assertEquals(1, saved().size());
		assertEquals("5550001", saved().get(0).phoneNumber);
		assertFalse(new File(old.path).exists());
		assertTrue(new File(today.path).exists());
	}

	@Test
	public void privacyPolicyShowsAtLaunchAndVisitOpensIt() {
		CallRecordingAppActivity activity = launch();
		AlertDialog policy = (AlertDialog) Recordings.shownDialog(activity.getString(R.string.privacy_policy_title));
		policy.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Dialog button clicks reach their listeners through the main looper, so it is idled
		// before the intent is checked.
		shadowOf(Looper.getMainLooper()).idle();
		Intent visit = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, visit.getAction());
		assertEquals(activity.getString(R.string.privacy_policy_url), visit.getDataString());
	}

	@Test
	public void ratePromptShowsPastTheThresholdsUntilDeclined() {
		String title = Recordings.context().getString(R.string.rate_title, Recordings.context().getString(R.string.app_name));
		// Six launches stay below the 7-launch threshold, and the first launch is still recent.
		for (int i = 0; i < 6; i++) {
			launch();
		}
		assertNull(Recordings.shownDialog(title));
		// The file and key names must match Appirater's. Backdating by 4 days passes the 3-day
		// wait.
		Recordings.context().getSharedPreferences("appirater", 0).edit()
				.putLong("date_firstlaunch", System.currentTimeMillis() - TimeUnit.DAYS.toMillis(4)).commit();
		launch();
		AlertDialog prompt = (AlertDialog) Recordings.shownDialog(title);
		// The negative button is the decline, which stops all later prompts.
		prompt.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		launch();
		assertNull(Recordings.shownDialog(title));
	}
}

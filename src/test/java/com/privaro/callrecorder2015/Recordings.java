package com.privaro.callrecorder2015;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.privaro.callrecorder2015.data.CallRecordingDetail;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** Saved recordings, calls and dialogs for the tests; each test starts as a new process would. */
final class Recordings {

	/**
	 * Without this, a flag, preferences or listener left by an earlier test would still be active.
	 */
	static void reset() {
		CallRecordingAppActivity.recordFlag = false;
		CallRecordingAppActivity.preferences = null;
		// Resets the counter so every test sees the same starting value.
		CallRecordingDetail.increment = 0;
		ReflectionHelpers.setStaticField(MyCallRecordingService.class, "phoneListener", null);
		ReflectionHelpers.setStaticField(CallReceiver.class, "phoneListener", null);
	}

	static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	static CallRecordingDetail recording(int index, String number, boolean incoming, boolean fav, Date date) {
		CallRecordingDetail detail = new CallRecordingDetail();
		detail.index = index;
		detail.phoneNumber = number;
		detail.isIncoming = incoming;
		detail.isFav = fav;
		detail.dateTime = MyCallRecordingService.simpleDateFormat.format(date);
		detail.time = "00:10";
		// The index keeps file names apart when two recordings share a timestamp.
		detail.path = context().getFilesDir() + "/" + detail.dateTime + "_" + index + ".mp4";
		return detail;
	}

	static void save(CallRecordingDetail... details) {
		context().getSharedPreferences(CallRecordingAppActivity.SharedPrefName, 0).edit()
				.putString(CallRecordingAppActivity.CallDetails, new Gson().toJson(Arrays.asList(details))).commit();
	}

	static List<CallRecordingDetail> saved() {
		String json = context().getSharedPreferences(CallRecordingAppActivity.SharedPrefName, 0)
				.getString(CallRecordingAppActivity.CallDetails, "[]");
		return new Gson().fromJson(json, new TypeToken<ArrayList<CallRecordingDetail>>() {
		}.getType());
	}

	static void saveRecorderSwitch(boolean on) {
		context().getSharedPreferences(CallRecordingAppActivity.SharedPrefName, 0).edit()
				.putString(CallRecordingAppActivity.CallSettings, "{\"recordingFlag\":" + on + "}").commit();
	}

	/** Rings with the number, answers, waits for the recorder thread and hangs up. */
	static void call(String number) throws InterruptedException {
		// Rings first so the listener has the number before the call goes off hook.
		telephony().setCallState(TelephonyManager.CALL_STATE_RINGING, number);
		answer();
		hangUp();
	}

	static void hangUp() {
		telephony().setCallState(TelephonyManager.CALL_STATE_IDLE);
	}

	static void answer() throws InterruptedException {
		// Going off hook starts recording on a new thread. Waiting for it means the recording
		// exists before the hang-up.
		awaitNewThreads(new Runnable() {
			public void run() {
				telephony().setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
			}
		});
	}

	static ShadowTelephonyManager telephony() {
		return shadowOf((TelephonyManager) context().getSystemService(Context.TELEPHONY_SERVICE));
	}

	/** Starts the service as the app does when recording was left on. */
	static void startRecording() {
		saveRecorderSwitch(true);
		Robolectric.buildActivity(CallRecordingAppActivity.class).setup();
		Robolectric.buildService(MyCallRecordingService.class, nextStartedService()).create();
	}

	/** Runs the action and waits for the recorder threads that it starts. */
	static void awaitNewThreads(Runnable action) throws InterruptedException {
		Set<Thread> before = new HashSet<Thread>(Thread.getAllStackTraces().keySet());
		action.run();
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			// Timer threads run until cancelled and would hold the join for its full timeout, so
			// they are skipped.
			if (!before.contains(thread) && !thread.getName().startsWith("Timer")) {
				// Each join waits at most 5 seconds.
				thread.join(5000);
			}
		}
	}

	static Dialog shownDialog(String title) {
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			ShadowAlertDialog shadow = (ShadowAlertDialog) shadowOf(dialog);
			// The shown list keeps dismissed dialogs too, so only ones still showing count. A null
			// title reads as "null".
			if (dialog.isShowing() && title.equals(String.valueOf(shadow.getTitle()))) {
				return dialog;
			}
		}
		return null;
	}

	static Intent nextStartedService() {
		// Takes the next started service intent off the queue, or gives null when there is none.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
	}
}

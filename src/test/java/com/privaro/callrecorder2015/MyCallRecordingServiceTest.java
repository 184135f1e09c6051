package com.privaro.callrecorder2015;

import static com.privaro.callrecorder2015.Recordings.saved;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

import com.privaro.callrecorder2015.data.CallRecordingDetail;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyCallRecordingServiceTest {

	@Before
	public void setUp() {
		Recordings.reset();
	}

	@Test
	public void incomingCallIsSavedWithItsNumberDurationAndFileAndNotifies() throws Exception {
		// With notification on, the saved call must post exactly one notification.
		PreferenceManager.getDefaultSharedPreferences(Recordings.context()).edit().putBoolean("notification", true).commit();
		Recordings.startRecording();
		// The ringing broadcast carries the number. Idling delivers it before the call states
		// change.
		Recordings.context().sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
				.putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING)
				.putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, "5551234"));
		shadowOf(Looper.getMainLooper()).idle();
		Recordings.call("5551234");

		CallRecordingDetail detail = saved().get(0);
		assertEquals("5551234", detail.phoneNumber);
		assertTrue(detail.isIncoming);
		// The duration is stored as two digits, a colon and two digits.
		assertTrue(detail.time.matches("\\d\\d:\\d\\d"));
		// The file is named by four digits and then five underscore-separated pairs of digits, and
		// is mp4 by default.
		assertTrue(detail.path, detail.path.matches(".*/CallRecording/\\d{4}(_\\d\\d){5}\\.mp4"));
		NotificationManager notifications = (NotificationManager) Recordings.context().getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(1, shadowOf(notifications).size());
	}

	@Test
	public void outgoingCallIsSavedAsNotIncomingIn3gp() throws Exception {
		// FileFormat "1" selects 3gp instead of the default mp4.
		PreferenceManager.getDefaultSharedPreferences(Recordings.context()).edit().putString("FileFormat", "1").commit();
		Recordings.startRecording();
		// An outgoing call has no ringing state, so its number comes only from this broadcast.
		Recordings.context().sendBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, "5559876"));
		shadowOf(Looper.getMainLooper()).idle();
		Recordings.answer();
		Recordings.hangUp();

		CallRecordingDetail detail = saved().get(0);
		assertEquals("5559876", detail.phoneNumber);
		assertFalse(detail.isIncoming);
		assertTrue(detail.path.endsWith(".3gp"));
	}

	@Test
	public void bootStartsRecordingAgainWhenItWasOn() throws Exception {
		Recordings.saveRecorderSwitch(true);
		// With the switch saved on, boot must start the recording service again.
		Recordings.context().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		Robolectric.buildService(MyCallRecordingService.class, Recordings.nextStartedService()).create();
		Recordings.call("5550001");
		assertEquals("5550001", saved().get(0).phoneNumber);
	}
}

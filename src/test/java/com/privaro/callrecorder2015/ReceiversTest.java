package com.privaro.callrecorder2015;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.rallenor.calreco.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {

	private final Context context = Recordings.context();
	private final ShadowNotificationManager notifications = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));

	@Before
	public void setUp() {
		Recordings.reset();
	}

	@Test
	public void launchSchedulesTheNotUsedReminderFiveDaysAhead() throws Exception {
		Robolectric.buildActivity(CallRecordingAppActivity.class).setup();
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
		long hours = TimeUnit.MILLISECONDS.toHours(alarm.getTriggerAtMs() - System.currentTimeMillis());
		// toHours truncates and time passes after scheduling, so 5 days can read as 119 or 120
		// hours.
		assertTrue(hours >= 5 * 24 - 1 && hours <= 5 * 24);
		assertEquals(MyAlarmReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

		// Fires the pending intent as AlarmManager would at the trigger time.
		alarm.operation.send();
		shadowOf(Looper.getMainLooper()).idle();
		Notification reminder = notifications.getNotification(MyAlarmReceiver.NOTIFICATION_ID_RECEIVED);
		assertEquals(context.getString(R.string.Application_not_used), reminder.tickerText.toString());
		assertEquals(CallRecordingAppActivity.class.getName(), shadowOf(reminder.contentIntent).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void callReceiverStartsTheRecordingServiceWhichStopsWithANotification() throws Exception {
		sendPhoneState(TelephonyManager.EXTRA_STATE_RINGING);
		Recordings.telephony().setCallState(TelephonyManager.CALL_STATE_RINGING, "5551234");
		// The service starts only after the call goes off hook, with the ringing number in
		// "number".
		Recordings.telephony().setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
		final Intent started = Recordings.nextStartedService();
		assertEquals(CallRecordingService.class.getName(), started.getComponent().getClassName());
		assertEquals("5551234", started.getStringExtra("number"));

		final ServiceController<CallRecordingService> service = Robolectric.buildService(CallRecordingService.class, started);
		// Starting the command starts a recorder thread, which is joined so the states below are
		// settled.
		Recordings.awaitNewThreads(new Runnable() {
			public void run() {
				service.create().startCommand(0, 1);
			}
		});
		sendPhoneState(TelephonyManager.EXTRA_STATE_IDLE);
		Recordings.hangUp();
		assertTrue(notifications.getNotification(CallRecordingService.NOTIFICATION_ID_RECEIVED) != null);
		// Hanging up must not start the service again.
		assertNull(Recordings.nextStartedService());

		// the running service records the next call too, and a restart of the service hands on no intent
		Recordings.awaitNewThreads(new Runnable() {
			public void run() {
				// A null intent is what a restarted service receives.
				service.get().onStartCommand(null, 0, 2);
			}
		});
		assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadowOf(service.get().recorder).getState());
	}

	private void sendPhoneState(String state) {
		context.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, state));
		shadowOf(Looper.getMainLooper()).idle();
	}
}

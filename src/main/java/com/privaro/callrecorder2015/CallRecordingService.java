package com.privaro.callrecorder2015;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.rallenor.calreco.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Records one call per start command on its own thread and stops when the call state returns to
 * idle.
 */
public class CallRecordingService extends Service implements Runnable {

	private static boolean recording = false;
	public static final int NOTIFICATION_ID_RECEIVED = 4641;

	String phoneNumber;

	MediaRecorder recorder;

	private SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
			"yyyy_MM_dd_HH_mm_ss");

	private final Handler mHandler = new Handler();

	/**
	 * Registered for PHONE_STATE in onCreate; the first broadcast attaches a call-state listener
	 * and later ones reuse it.
	 */
	private final BroadcastReceiver myCallStateReceiver = new BroadcastReceiver() {
		private MyPhoneStateListener phoneListener;

		@Override
		public void onReceive(Context context, Intent intent) {
			if (phoneListener == null) {
				phoneListener = new MyPhoneStateListener(context);
				TelephonyManager telephony = (TelephonyManager) context
						.getSystemService(Context.TELEPHONY_SERVICE);
				telephony.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
			}
		}

		class MyPhoneStateListener extends PhoneStateListener {
			private Context context;

			MyPhoneStateListener(Context c) {
				context = c;
			}

			@Override
			public void onCallStateChanged(int state, String incomingNumber) {
				switch (state) {
				case TelephonyManager.CALL_STATE_IDLE:
					// Idle is also reported when nothing was recorded, so the recording flag keeps
					// stop from running on a recorder that never started.
					if (recording) {
						NotificationManager mNotificationManager = (NotificationManager) context
								.getSystemService(Context.NOTIFICATION_SERVICE);
						Notification not = new Notification(R.drawable.icon,
								"Phone call being processed",
								System.currentTimeMillis());
						Intent notIntent = new Intent();
						PendingIntent contentIntent = PendingIntent
								.getActivity(context, 0, notIntent, 0);
						not.setLatestEventInfo(context,
								"CallRecordingService",
								"Notification from idle", contentIntent);
						// A fixed id means each new notification replaces the last one.
						mNotificationManager.notify(NOTIFICATION_ID_RECEIVED,
								not);
						stopRecording();
					}
					break;
				}
			}
		}
	};

	private String INCOMING_CALL_ACTION = "android.intent.action.PHONE_STATE";

	@Override
	public void onCreate() {
		super.onCreate();

		IntentFilter intentToReceiveFilter = new IntentFilter();
		intentToReceiveFilter.addAction(INCOMING_CALL_ACTION);
		registerReceiver(myCallStateReceiver, intentToReceiveFilter, null,
				mHandler);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStart(intent, startId);

		// A sticky restart delivers a null intent, so the number is null in that case.
		phoneNumber = intent == null ? null : intent.getStringExtra("number");
		// Each start command opens a new thread and a new recorder.
		Thread aThread = new Thread(this);
		aThread.start();

		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public void run() {

		Looper.prepare();
		recorder = new MediaRecorder();
		recorder.reset();
		recorder.setAudioSource(MediaRecorder.AudioSource.VOICE_CALL);
		recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
		recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);

		// The file name is the start time to the second, such as yyyy_MM_dd_HH_mm_ss.3gp, so two
		// starts within one second write the same path.
		recorder.setOutputFile(Environment.getExternalStorageDirectory()
				.getAbsolutePath()
				+ "/"
				+ simpleDateFormat.format(new Date(System.currentTimeMillis()))
				+ ".3gp");

		try {
			recorder.prepare();
			recorder.start();
			// The flag turns true only after start succeeds; if prepare or start throws it stays
			// false and idle will not try to stop.
			recording = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	void stopRecording() {
		try {
			// stop throws a RuntimeException when no valid audio was captured; release still runs
			// after it.
			recorder.stop();
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
		recorder.release();
		recording = false;
	}

}

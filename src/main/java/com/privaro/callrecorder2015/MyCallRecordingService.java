package com.privaro.callrecorder2015;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.privaro.callrecorder2015.data.CallRecordingDetail;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.rallenor.calreco.R;

import java.io.File;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Long-lived service that watches call state: it starts recording on off-hook when recordFlag is
 * set, stops on idle, and appends each finished call to the JSON list saved under CallDetails.
 */
public class MyCallRecordingService extends Service implements Runnable {

	private static boolean recording = false;
	public static final int NOTIFICATION_ID_RECEIVED = 4642;

	String phoneNumber;
	private String filePath = "";

	public static String storagePath = Environment
			.getExternalStorageDirectory().getAbsolutePath() + "/CallRecording";

	public static SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
			"yyyy_MM_dd_HH_mm_ss");

	MediaRecorder recorder;

	private int callTime = 0;

	private String phone_number;

	/**
	 * Static so only one listener is registered across service instances; onDestroy clears it so
	 * the next onCreate registers again.
	 */
	private static MyPhoneStateListener phoneListener;
	private TelephonyManager telephony;

	private CallRecordingDetail callRecordingDetail;

	private ArrayList<CallRecordingDetail> callRecordingDetails;

	private Timer timerRecording;

	/**
	 * Set by the broadcast receiver, true when ringing and false on a new outgoing call, then
	 * copied into the detail when recording starts.
	 */
	private static boolean isIncoming;

	private String INCOMING_CALL_ACTION = "android.intent.action.PHONE_STATE";
	private String OUTGOING_CALL_ACTION = "android.intent.action.NEW_OUTGOING_CALL";

	private SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat(
			"dd MMM,EEE,HH:mm:ss");

	private final Handler mHandler = new Handler();

	/**
	 * Captures the other party's number, from EXTRA_PHONE_NUMBER for outgoing calls or
	 * EXTRA_INCOMING_NUMBER while ringing, into phone_number, which the recording thread reads.
	 */
	private final BroadcastReceiver myCallStateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			Log.e("Action for Receiver:- ", "" + action);
			if (action.equalsIgnoreCase(OUTGOING_CALL_ACTION)) {
				phone_number = intent
						.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
				Log.e("Outgoing Number: ", "" + phone_number);
				isIncoming = false;
			} else if (action.equalsIgnoreCase(INCOMING_CALL_ACTION)) {
				String stateStr = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
				// Only the ringing state sets the direction; other PHONE_STATE states are left to
				// the call-state listener.
				if (stateStr.equals(TelephonyManager.EXTRA_STATE_RINGING)) {
					isIncoming = true;
					String number = intent
							.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
					phone_number = number;
					Log.e("Incoming Number: ", "" + number);
					Log.e("Intent Field: ", "" + intent);
				}
			}

		}

	};

	@Override
	public void onCreate() {
		super.onCreate();

		IntentFilter intentToReceiveFilter = new IntentFilter();
		intentToReceiveFilter.addAction(INCOMING_CALL_ACTION);
		intentToReceiveFilter.addAction(OUTGOING_CALL_ACTION);
		registerReceiver(myCallStateReceiver, intentToReceiveFilter, null,
				mHandler);

		telephony = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		if (phoneListener == null) {
			phoneListener = new MyPhoneStateListener(this);
			telephony.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
		}
	}

	private void startServiceToRecordPhone() {
		Thread aThread = new Thread(this);
		aThread.start();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStart(intent, startId);

		// START_STICKY has the system restart the service, so call monitoring resumes after the
		// process is killed.
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public void run() {
		Looper.prepare();
		// FileFormat "1" selects 3GP; any other value, including the "-1" default when unset,
		// selects MPEG-4. Both use the AMR-NB encoder.
		String currValue = PreferenceManager.getDefaultSharedPreferences(this)
				.getString("FileFormat", "-1");
		recorder = new MediaRecorder();
		recorder.reset();
		// The two listed device names record from the microphone instead of the voice-call source.
		if (!CallRecordingAppActivity.deviceName.equalsIgnoreCase("samsung GT-I9082")
				&& !CallRecordingAppActivity.deviceName.equalsIgnoreCase("sony ST26i"))
			recorder.setAudioSource(MediaRecorder.AudioSource.VOICE_CALL);
		else
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		if (currValue.equals("1")) {
			recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
		} else {
			recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
		}
		recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		Log.e("Phone Number:- ", "" + phone_number);
		try {
			File storageFolder = new File(storagePath);
			if (!storageFolder.exists()) {
				storageFolder.mkdirs();
			}
			String dateTime = simpleDateFormat.format(new Date(System
					.currentTimeMillis()));
			if (currValue.equals("1"))
				filePath = storagePath + "/" + dateTime + ".3gp";
			else
				filePath = storagePath + "/" + dateTime + ".mp4";
			recorder.setOutputFile(filePath);
			recorder.prepare();
			recorder.start();
			recording = true;

			// callTime counts whole seconds with a timer that first fires after one second and
			// then every second; stopRecording turns it into the duration.
			callTime = 0;
			// A timer left from an earlier call is cancelled so two timers never increment
			// callTime together.
			if (timerRecording != null) {
				try {
					timerRecording.cancel();
				} catch (Exception e) {
				}

				timerRecording = null;
			}

			timerRecording = new Timer();
			TimerTask timerTask = new TimerTask() {
				@Override
				public void run() {
					callTime = callTime + 1;
				}
			};
			timerRecording.schedule(timerTask, 1 * 1000, 1 * 1000);
			callRecordingDetail = new CallRecordingDetail();
			callRecordingDetail.phoneNumber = phone_number;
			callRecordingDetail.dateTime = dateTime;
			callRecordingDetail.dateTime2 = simpleDateFormat2.format(new Date(
					System.currentTimeMillis()));
			callRecordingDetail.path = filePath;
			// contactExists writes the name and photo URI into callRecordingDetail, so the detail
			// must be created first; its return value is not used.
			contactExists(this, phone_number);
			callRecordingDetail.isIncoming = isIncoming;
		} catch (Exception e) {
			Log.e("Issue While Recording:- ", "" + e.toString());
			// Fall back to the microphone when the call audio source fails
			recorder = new MediaRecorder();
			recorder.reset();
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			try {
				if (currValue.equals("1")) {
					recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
				} else {
					recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
				}
				recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
				Log.e("Phone Number:- ", "" + phone_number);
				File storageFolder = new File(storagePath);
				if (!storageFolder.exists()) {
					storageFolder.mkdirs();
				}
				// The fallback takes a fresh timestamp, so it never reuses the path of the failed
				// attempt.
				String dateTime = simpleDateFormat.format(new Date(System
						.currentTimeMillis()));
				if (currValue.equals("1"))
					filePath = storagePath + "/" + dateTime + ".3gp";
				else
					filePath = storagePath + "/" + dateTime + ".mp4";
				recorder.setOutputFile(filePath);
				recorder.prepare();
				recorder.start();
				recording = true;
				if (timerRecording != null) {
					try {
						timerRecording.cancel();
					} catch (Exception e2) {
					}

					timerRecording = null;
				}

				timerRecording = new Timer();
				TimerTask timerTask = new TimerTask() {
					@Override
					public void run() {
						callTime = callTime + 1;
					}
				};
				timerRecording.schedule(timerTask, 1 * 1000, 1 * 1000);
				callRecordingDetail = new CallRecordingDetail();
				callRecordingDetail.phoneNumber = phone_number;
				callRecordingDetail.dateTime = dateTime;
				callRecordingDetail.dateTime2 = simpleDateFormat2
						.format(new Date(System.currentTimeMillis()));
				callRecordingDetail.path = filePath;
				contactExists(this, phone_number);
				callRecordingDetail.isIncoming = isIncoming;
			} catch (Exception e3) {
				Log.e("Again Error:- ", e3.toString());
			}
		}
	}

	void stopRecording() {
		try {
			recorder.stop();
			recorder.reset();
			recording = false;
			// preferences is still null when the activity has not run in this process, such as
			// after boot, so it is loaded here.
			if (CallRecordingAppActivity.preferences == null)
				CallRecordingAppActivity.preferences = getSharedPreferences(
						CallRecordingAppActivity.SharedPrefName, Context.MODE_PRIVATE);
			Gson gson = new Gson();
			Type testType = new TypeToken<ArrayList<CallRecordingDetail>>() {
			}.getType();
			String out = CallRecordingAppActivity.preferences.getString(
					CallRecordingAppActivity.CallDetails, null);
			// A missing or empty string keeps any list already held in memory, or else starts a
			// new empty one.
			if (out != null && out.length() > 0)
				callRecordingDetails = gson.fromJson(out, testType);
			if (callRecordingDetails == null)
				callRecordingDetails = new ArrayList<CallRecordingDetail>();
			// increment is raised to one past the highest saved index so a new entry never repeats
			// one; saved indexes 0, 3 and 5 give 6.
			for (CallRecordingDetail detail : callRecordingDetails)
				CallRecordingDetail.increment = Math.max(CallRecordingDetail.increment, detail.index + 1);
			// Duration is mm:ss with zero padding: 75 seconds gives "01:15", 605 gives "10:05",
			// and 6000 gives "100:00".
			int minute = callTime / 60;
			int seconds = callTime % 60;
			if (minute < 10)
				callRecordingDetail.time = "0" + minute;
			else
				callRecordingDetail.time = minute + "";

			if (seconds < 10)
				callRecordingDetail.time = callRecordingDetail.time + ":0"
						+ seconds;
			else
				callRecordingDetail.time = callRecordingDetail.time + ":"
						+ seconds;
			callRecordingDetail.index = CallRecordingDetail.increment;
			CallRecordingDetail.increment++;
			callRecordingDetails.add(callRecordingDetail);
			String json = gson.toJson(callRecordingDetails);
			SharedPreferences.Editor edit = CallRecordingAppActivity.preferences.edit();
			edit.putString(CallRecordingAppActivity.CallDetails, json);
			// commit writes the list to disk before returning.
			edit.commit();
		} catch (Exception e) {
			// Any failure is only logged, and this call's entry is not saved.
			Log.e("Recorder Stop and save Error:- ", "" + e.toString());
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		try {
			unregisterReceiver(myCallStateReceiver);
			// The static listener is removed and cleared so it does not outlive this service.
			telephony.listen(phoneListener, PhoneStateListener.LISTEN_NONE);
			phoneListener = null;
			telephony = null;
		} catch (Exception e) {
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
				// Registering the listener reports the current idle state right away, so the flag
				// keeps that first callback from stopping anything.
				if (recording) {
					NotifyAndStop(context);
				}
				break;
			case TelephonyManager.CALL_STATE_OFFHOOK:
				// recordFlag gates recording; when it is off, calls are watched but never
				// recorded.
				if (CallRecordingAppActivity.recordFlag) {
					startServiceToRecordPhone();
				}
				break;
			case TelephonyManager.CALL_STATE_RINGING:
				// The incoming number from the listener; the broadcast receiver may also overwrite
				// it.
				phone_number = incomingNumber;
				break;
			default:
				break;
			}
		}
	}

	private void NotifyAndStop(Context context) {
		// A notification is shown only when the "notification" preference is true; recording stops
		// either way.
		if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean(
				"notification", false)) {
			NotificationManager mNotificationManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			Notification not = new Notification(
					R.drawable.icon,
					context.getString(R.string.phone_call_being_processed),
					System.currentTimeMillis());
			not.flags = Notification.FLAG_AUTO_CANCEL;

			Intent intent = new Intent(context,
					CallRecordingAppActivity.class);
			PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
					intent, 0);
			not.setLatestEventInfo(context,
					context.getString(R.string.app_name),
					context.getString(R.string.phone_call_being_processed),
					contentIntent);
			mNotificationManager.notify(NOTIFICATION_ID_RECEIVED, not);
		}
		stopRecording();
	}

	/**
	 * Looks up the contact for the number and, on a match, stores its display name and photo URI
	 * in callRecordingDetail, which must not be null. Returns "xxx" when nothing matches.
	 */
	public String contactExists(Context context, String number) {
		String name = "xxx";
		// number is the phone number
		Uri lookupUri = Uri.withAppendedPath(
				ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
				Uri.encode(number));
		String[] mPhoneNumberProjection = new String[] { ContactsContract.Contacts._ID,
				ContactsContract.PhoneLookup.NUMBER, ContactsContract.Contacts.DISPLAY_NAME };
		Cursor cur = context.getContentResolver().query(lookupUri,
				mPhoneNumberProjection, null, null, null);
		try {
			if (cur.moveToFirst()) {
				// Index 2 is DISPLAY_NAME and index 0 is _ID, following the projection order.
				name = cur.getString(2);
				callRecordingDetail.name = name;
				String uri = getPhotoUriById(context, cur.getLong(0))
						.toString();
				callRecordingDetail.photoURI = uri;
				Log.e("URI", uri);
			}
		} catch (Exception e) {
			Log.e("Contact:- ", e.toString());
		} finally {
			if (cur != null) {
				cur.close();
			}
		}
		return name;
	}

	/**
	 * Returns the contact's PHOTO_URI, the app icon resource URI when the contact has no photo, or
	 * null when id or context is null.
	 */
	public static Uri getPhotoUriById(Context context, Long id) {
		Uri photoUri = null;

		if ((id != null) && (context != null)) {
			// In case if no image found then
			// this image is placed by default.
			photoUri = Uri
					.parse("android.resource://" + context.getPackageName()
							+ "/" + R.drawable.icon);

			Cursor cursor;
			try {
				// The selection only matches a contact with a nonzero photo id, so a contact
				// without a photo returns no row and keeps the icon URI.
				cursor = context.getContentResolver().query(
						ContactsContract.Contacts.CONTENT_URI,
						new String[] { ContactsContract.Contacts.PHOTO_ID,
								ContactsContract.Contacts.PHOTO_URI },
						ContactsContract.Contacts._ID + " = " + id + " AND "
								+ ContactsContract.Contacts.PHOTO_ID + " != " + 0, null,
						null);
				if (cursor != null) {
					if (cursor.moveToFirst()) {
						String uri = cursor
								.getString(cursor
										.getColumnIndex(ContactsContract.Contacts.PHOTO_URI));
						if (uri != null) {
							cursor.close();
							photoUri = Uri.parse(uri);
						} else {
							cursor.close();
						}
					} else {
						cursor.close();
					}
				}
			} catch (Exception e) {
				// If the first query throws, for example where PHOTO_URI is not a known column, it
				// retries with PHOTO_ID only and builds the photo URI from the contact URI plus
				// Photo.CONTENT_DIRECTORY.
				cursor = context.getContentResolver().query(
						ContactsContract.Contacts.CONTENT_URI,
						new String[] { ContactsContract.Contacts.PHOTO_ID },
						ContactsContract.Contacts._ID + " = " + id + " AND "
								+ ContactsContract.Contacts.PHOTO_ID + " != " + 0,
						null, null);
				if (cursor != null) {
					if (cursor.moveToFirst()) {
						cursor.close();
						photoUri = Uri
								.withAppendedPath(
										ContentUris
												.withAppendedId(
														ContactsContract.Contacts.CONTENT_URI,
														id),
										ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);
					} else {
						cursor.close();
					}
				}
			}
		}

		return photoUri;
	}

}

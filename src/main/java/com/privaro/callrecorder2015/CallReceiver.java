package com.privaro.callrecorder2015;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

public class CallReceiver extends BroadcastReceiver {

	private static MyPhoneStateListener phoneListener;

	@Override
	public void onReceive(Context context, Intent intent) {
		// The listener is static and made once, so later broadcasts reuse it instead of
		// registering a second call-state listener.
		if (phoneListener == null) {
			phoneListener = new MyPhoneStateListener(context);
			TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			telephony.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
		}
	}

	class MyPhoneStateListener extends PhoneStateListener {
		private Context context;
		public static final String tag = "CallerRecogniser - CallReceiver";
		public static final int NOTIFICATION_ID_RECEIVED = 4641;

		MyPhoneStateListener(Context c) {
			context = c;
		}

		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			SharedPreferences preferences = context.getSharedPreferences("CallReceiver",
					Context.MODE_PRIVATE);
			switch (state) {
			case TelephonyManager.CALL_STATE_IDLE:
				break;
			// Off-hook starts the recording service with the number saved when the phone last
			// rang; without an earlier ringing state this is whatever was stored before, or null.
			case TelephonyManager.CALL_STATE_OFFHOOK:
				String phone_number = preferences.getString("phone_number",
						null);

				Intent serv = new Intent(context,
						CallRecordingService.class);
				serv.putExtra("number", phone_number);
				context.startService(serv);
				break;
			// The incoming number is written with commit so it is on disk before the off-hook
			// callback reads it back.
			case TelephonyManager.CALL_STATE_RINGING:
				SharedPreferences.Editor editor = preferences.edit();
				editor.putString("phone_number", incomingNumber);
				editor.commit();
				break;
			default:
				break;
			}
		}
	}
}

package com.privaro.callrecorder2015;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.rallenor.calreco.R;

/**
 * Posts a notification that the app has not been used; tapping it opens the main activity.
 */
public class MyAlarmReceiver extends BroadcastReceiver {

	public static final int NOTIFICATION_ID_RECEIVED = 4658;

	@Override
	public void onReceive(Context context, Intent receivedIntent) {

		NotificationManager mNotificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification not = new Notification(R.drawable.icon,
				context.getString(R.string.Application_not_used),
				System.currentTimeMillis());
		// Auto-cancel removes it once tapped. Its id, 4658, differs from the recording services'
		// ids, so it never replaces their notifications.
		not.flags = Notification.FLAG_AUTO_CANCEL;

		Intent intent = new Intent(context, CallRecordingAppActivity.class);
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
				intent, 0);
		not.setLatestEventInfo(context,
				context.getString(R.string.app_name),
				context.getString(R.string.Application_not_used), contentIntent);
		mNotificationManager.notify(NOTIFICATION_ID_RECEIVED, not);
	}
}

/*
 * Builds and posts a notification from the alarm broadcast's extras, with the title, text, ticker
 * and channel taken directly from the intent.
 */
package com.zalvonex.main;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

/**
 * Posts the local notification that MainApplication.scheduleNotifications set an alarm for. A tap opens
 * the named activity with the extra notification_launch.
 */
public class AlarmNotificationReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		String message = intent.getStringExtra("notification_message");

		Intent launch = new Intent();
		launch.setClassName(context, intent.getStringExtra("notification_activity_class_name"));
		launch.putExtra("notification_launch", intent.getStringExtra("notification_type"));
		// A receiver's context has no activity task, so starting an activity from here needs
		// FLAG_ACTIVITY_NEW_TASK.
		launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// With request code 0 and FLAG_UPDATE_CURRENT, every notification shares one
		// PendingIntent, and the latest one replaces its extras.
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, launch, PendingIntent.FLAG_UPDATE_CURRENT);

		NotificationCompat.Builder builder = new NotificationCompat.Builder(context, intent.getStringExtra("notification_channel_id"))
			.setSmallIcon(android.R.drawable.star_on)
			.setContentTitle(intent.getStringExtra("notification_title"))
			.setContentText(message)
			.setTicker(intent.getStringExtra("notification_ticker"))
			.setContentIntent(contentIntent)
			.setAutoCancel(true);

		// The id is the message's hash, so a repeat of the same text replaces the earlier
		// notification, and a null message throws here.
		NotificationManagerCompat.from(context).notify(message.hashCode(), builder.build());
	}
}

/*
 * Robolectric tests of the app's notifications. The first test hands
 * MainApplication.scheduleNotifications a JSON list and expects an alarm only for the future
 * entry, then fires that alarm by hand and checks the posted notification and the intent it opens.
 * The second test checks that quotes notifications stay off until the preference is set, and that
 * the app's notification channel then exists.
 */
package com.zalvonex.main;

import static com.zalvonex.AppTestSupport.launch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;

import com.zalvonex.collection.CollectionConfigActivity;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {
	/**
	 * The Robolectric application, cast so the tests can reach its scheduling method and
	 * preference editor.
	 */
	MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();

	@Test
	public void aScheduledNotificationIsPostedByTheAlarmAndOpensTheNamedActivity() throws Exception {
		long now = System.currentTimeMillis();
		// Kept as a string so that each list entry below is a separate copy, differing only in its
		// target time.
		String item = new JSONObject().put("notification_message", "New wallpapers are in").put("notification_title", "Wallpapers")
			.put("notification_ticker", "New!").put("notification_activity_class_name", CollectionConfigActivity.class.getName())
			.put("notification_channel_id", app.getPackageName()).toString();
		// One target is a second in the past and one is a minute ahead; the asserts expect only
		// the second (now + 60000) to be scheduled.
		JSONArray list = new JSONArray().put(new JSONObject(item).put("notification_target_alarm_millis", now - 1000))
			.put(new JSONObject(item).put("notification_target_alarm_millis", now + 60000));
		app.scheduleNotifications(list.toString());

		List<ScheduledAlarm> alarms = shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms();
		assertEquals(1, alarms.size());
		assertEquals(now + 60000, alarms.get(0).getTriggerAtMs());

		// Robolectric never fires alarms, so the test broadcasts the alarm's saved intent itself
		// and then idles the main looper so the receiver runs.
		app.sendBroadcast(shadowOf(alarms.get(0).operation).getSavedIntent());
		shadowOf(Looper.getMainLooper()).idle();
		List<Notification> posted = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
		assertEquals(1, posted.size());
		Notification notification = posted.get(0);
		assertEquals("Wallpapers", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("New wallpapers are in", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals(app.getPackageName(), notification.getChannelId());
		assertTrue((notification.flags & Notification.FLAG_AUTO_CANCEL) != 0);

		Intent open = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(CollectionConfigActivity.class.getName(), open.getComponent().getClassName());
		// "local" is the extra the test expects on the intent a scheduled notification opens.
		assertEquals("local", open.getStringExtra("notification_launch"));
	}

	@Test
	public void checkingCreatesTheChannelAndQuotesNeedTheOptIn() throws Exception {
		CollectionConfigActivity activity = launch();
		assertFalse(activity.isQuotesNotificationEnabled());

		// commit writes synchronously, so the next read sees the opt-in.
		app.prefsEditor.putInt("QuotesNotificationsEnabled", 1).commit();
		assertTrue(activity.isQuotesNotificationEnabled());
		// The channel id is the package name, the same id the first test's entries name.
		NotificationChannel channel = app.getSystemService(NotificationManager.class).getNotificationChannel(app.getPackageName());
		assertEquals("Updates", channel.getName().toString());
		assertEquals(NotificationManager.IMPORTANCE_HIGH, channel.getImportance());
	}
}

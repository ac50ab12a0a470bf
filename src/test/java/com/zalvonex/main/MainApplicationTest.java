/*
 * Tests MainApplication directly on Robolectric's application instance. It covers the start values
 * and what survives a second onCreate, the order in which getConfigValue tries suffixed keys
 * across remote and shipped config, and the stats upload to the stub backend on pause. It also
 * covers session time accounting in trackEvent and several helpers. The field app is the same
 * object that the launched activities use, so changes to it persist within a test.
 */
package com.zalvonex.main;

import static com.zalvonex.AppTestSupport.launch;
import static com.zalvonex.AppTestSupport.launcher;
import static com.zalvonex.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.zalvonex.collection.CollectionConfigActivity;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainApplicationTest {
	MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();

	@Test
	public void startValuesAndASecondStartKeepsInstallTimeUuidAndEarlierVisits() {
		// Robolectric's default screen gives a 320 by 470 table and the normal size class.
		assertEquals(1, app.appVersion);
		assertEquals(320, app.tableWidth);
		assertEquals(470, app.tableHeight);
		assertEquals("normal", app.screenSize);
		// The session start is within one second of now.
		assertEquals(app.currentTimeSeconds(), app.sessionStartTime, 1);
		int installTime = app.installTime;
		String uuid = app.getUuid();
		assertNotNull(uuid);

		String twoDaysAgo = app.formatEpochDate(app.currentTimeSeconds() - 2 * 24 * 3600);
		// Records a visit two days ago and zeros installTime, then reruns onCreate to act as a
		// later start.
		app.prefsEditor.putString("DaysVisited", "," + twoDaysAgo + ",").commit();
		app.installTime = 0;
		app.onCreate();
		// onCreate reloads the original installTime instead of keeping the zeroed field.
		assertEquals(installTime, app.installTime);
		assertEquals(uuid, app.getUuid());
		// Today's date is appended to the comma-delimited visit list.
		assertEquals("," + twoDaysAgo + "," + app.getTodayDate() + ",", app.prefs.getString("DaysVisited", ""));
		String visit = app.getVisitParameters();
		// The earlier visit is reported as two days back.
		assertTrue(visit, visit.endsWith("&new=1&visits=2d,"));
	}

	@Test
	public void configLookupOrder() throws Exception {
		app.localeCountry = "DE";
		app.promoCode = "P";
		String installDate = app.getInstallDate();
		// Every key variant is present, and the test removes one at a time to expose the next in
		// line.
		app.remoteConfig = new JSONObject().put("K--" + installDate, "remote date").put("K--W-P", "remote promo")
			.put("K--DE", "remote country").put("K--1", "remote version").put("K", "remote plain");
		app.defaultConfig = new JSONObject().put("K--DE", "default country").put("K--1", "default version")
			.put("K", "default plain").put("N", 7);

		// The install-date suffix comes first, then W- plus the promo code, then the remote
		// country value.
		assertEquals("remote date", app.getConfigValue("K"));
		app.remoteConfig.remove("K--" + installDate);
		assertEquals("remote promo", app.getConfigValue("K"));
		app.remoteConfig.remove("K--W-P");
		assertEquals("remote country", app.getConfigValue("K"));
		app.remoteConfig.remove("K--DE");
		// a country value shipped with the app beats the backend's version and plain values
		assertEquals("default country", app.getConfigValue("K"));
		app.defaultConfig.remove("K--DE");
		// Next is the app version suffix, 1 here, with remote before shipped.
		assertEquals("remote version", app.getConfigValue("K"));
		app.remoteConfig.remove("K--1");
		assertEquals("default version", app.getConfigValue("K"));
		app.defaultConfig.remove("K--1");
		assertEquals("remote plain", app.getConfigValue("K"));
		// A null remoteConfig falls through to the shipped plain value.
		app.remoteConfig = null;
		assertEquals("default plain", app.getConfigValue("K"));

		assertEquals(7, app.getConfigInt("N"));
		// A missing int reads as 0, and getConfigString returns its fallback.
		assertEquals(0, app.getConfigInt("missing"));
		assertEquals("fallback", app.getConfigString("missing", "fallback"));
	}

	@Test
	public void statsAreUploadedOnPauseAndArriveDecoded() throws Exception {
		// A unique marker finds this run's line in a log file that other runs also write.
		String marker = "stats-check-" + System.nanoTime();
		ActivityController<CollectionConfigActivity> launcher = launcher();
		app.trackEvent(marker);
		// Pausing the launcher uploads the events and empties the event log.
		launcher.pause();
		assertEquals("", app.eventLog);

		Path log = Paths.get("stubs/backend/stats.log");
		// The stub server appends to this file, so the test waits until the marker appears.
		waitFor(() -> statsLine(log, marker) != null);
		String line = statsLine(log, marker);
		assertTrue(line, line.startsWith("cfg=wallpaper-android sid="));
		// The events arrive decoded and in order: resume, start, the marker, then pause.
		assertTrue(line, line.contains(" events=[/app_resume, /app_start, /" + marker + ", /app_pause]"));
	}

	static String statsLine(Path log, String marker) {
		// Any read failure, such as the file not existing yet, counts as not yet arrived.
		try {
			return Files.readAllLines(log).stream().filter(line -> line.contains(marker)).findFirst().orElse(null);
		} catch (Exception e) {
			return null;
		}
	}

	@Test
	public void sessionTimeCountsGapsUpToThreeMinutes() {
		app.resetSession();
		// A 60-second gap since the last event adds 60 seconds of session time.
		app.lastEventTime = app.currentTimeSeconds() - 60;
		app.trackEvent("first");
		assertEquals(60, app.sessionSeconds, 1);
		int seconds = app.sessionSeconds;
		// A 200-second gap is over the three-minute cap, so it adds nothing.
		app.lastEventTime = app.currentTimeSeconds() - 200;
		app.trackEvent("after~.~pause");
		assertEquals(seconds, app.sessionSeconds, 1);
		// Each event gets a ~.~/ prefix, and the separator inside an event name becomes __.
		assertEquals("~.~/first~.~/after__pause", app.eventLog);
		assertEquals(2, app.eventCount);

		// With logging off, trackEvent does not count the event.
		app.loggingEnabled = false;
		app.trackEvent("unlogged");
		assertEquals(2, app.eventCount);
	}

	@Test
	public void utilities() throws Exception {
		assertEquals("d41d8cd98f00b204e9800998ecf8427e", MainApplication.md5(""));
		// formatEpochDate takes seconds, so 86400 gives the day after the epoch.
		assertEquals("1970-01-02", app.formatEpochDate(24 * 3600));
		// incrementCounter returns the old value and stores one more, and addToCounter with 0
		// returns the current count.
		assertEquals(0, app.incrementCounter("Saves"));
		assertEquals(1, app.incrementCounter("Saves"));
		assertEquals(2, app.addToCounter("Saves", 0));
		assertEquals(2, app.prefs.getInt("Saves", 0));

		// an unlock code needs the app's secret: one made without it, for today, is refused
		String body = app.getTodayDate();
		app.prefsEditor.putString("UnlockProValue", body + ":" + MainApplication.md5(body + app.getUuid())).commit();
		assertFalse(app.isProUnlocked());

		CollectionConfigActivity activity = launch();
		// the default 320 x 470 mdpi screen: 2 by 2 whole inches
		assertEquals(Math.sqrt(8), activity.getScreenDiagonal(), 0.001);
	}
}

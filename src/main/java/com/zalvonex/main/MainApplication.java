/*
 * Process-wide state and helpers shared by the app's activities. On start it stores the install
 * time, a UUID and the days visited in shared preferences, and it reads display, country and
 * version facts. getConfigValue resolves keys across remoteConfig and defaultConfig using date,
 * promo, country and version suffixes. trackEvent adds to an in-memory event log and counts
 * session seconds. sendStats gzips that log into a query string, resets the session and sends it
 * with UrlFetchTask on a background thread. initPrefs must run before any method that touches
 * prefs or prefsEditor.
 */
package com.zalvonex.main;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.widget.TextView;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.zip.GZIPOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class MainApplication extends Application {
	public String buildFlavor = null;
	public int lastSyncTime;
	/**
	 * Epoch seconds, mirrored in the "LocalAdLastTime" preference by initLocalAdTimer.
	 */
	public int lastLocalAdTime;
	public boolean adsEnabled;
	public String adUnitPrefix;

	// Misc globals
	public String deviceModel;
	public String simCountry;
	public String networkCountry;
	public String localeCountry;
	public String userAgent;
	public int appVersion;
	public float density;
	public String screenSize;
	/**
	 * One shared editor for all writes: initLocalAdTimer and getVisitParameters only put values,
	 * and those values persist at the next commit made through this same editor.
	 */
	public SharedPreferences prefs;
	public SharedPreferences.Editor prefsEditor;
	public boolean loggingEnabled;
	public boolean sessionActive;
	public boolean proVersion;

	// Screen area the gallery lays out in, in pixels
	public int tableWidth;
	public int tableHeight;
	public int actionBarColor;

	public int sessionCount;
	public int lastVersionCode;
	public int installTime;
	public int launchCount;

	// Events data
	public int lastEventTime;
	/**
	 * Active seconds since resetSession; gaps longer than 180 seconds between events add nothing.
	 */
	public int sessionSeconds;
	public int sessionStartTime;
	public int eventCount;
	public String eventLog;

	// Config
	public String promoCode ;
	public String baseUrl;
	public String configId;
	public JSONObject defaultConfig;
	/**
	 * Looked up before defaultConfig at every level where both are consulted.
	 */
	public JSONObject remoteConfig;
	public Map settingsMap;

	public float textScaleBase;
	public float fontScale;
	public float dpScale;

	@Override
	public void onCreate() {
		super.onCreate();
		// Must come first, because every following preference read and write uses prefs and
		// prefsEditor.
		initPrefs();

		// Kept from the first start
		installTime = prefs.getInt("InstallTime", 0);
		// A missing key yields the default 0, so this branch runs only on the first start.
		if (installTime == 0) {
			installTime = currentTimeSeconds();
			prefsEditor.putInt("InstallTime", installTime);
		}
		if (getUuid() == null)
			prefsEditor.putString("UUID", UUID.randomUUID().toString());
		// Comma-delimited on both sides of each date, as getVisitParameters looks for them
		String visits = prefs.getString("DaysVisited", ",");
		String today = getTodayDate();
		// A day D is appended as "D,", so the stored string stays in the form ",D1,D2," and each
		// day is added once.
		if (!visits.contains("," + today + ","))
			prefsEditor.putString("DaysVisited", visits + today + ",");
		// One commit persists all three puts above.
		prefsEditor.commit();

		try {
			// On failure appVersion stays 0.
			appVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
		} catch (Exception e) {
			e.printStackTrace();
		}

		DisplayMetrics metrics = getResources().getDisplayMetrics();
		Configuration configuration = getResources().getConfiguration();
		density = metrics.density;
		fontScale = configuration.fontScale;
		textScaleBase = density * fontScale;
		// By SCREENLAYOUT_SIZE_*; an undefined size counts as normal
		String[] sizes = {"normal", "small", "normal", "large", "xlarge"};
		// The mask yields 0 to 4; for example SCREENLAYOUT_SIZE_LARGE, which is 3, picks "large".
		screenSize = sizes[configuration.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK];
		tableWidth = metrics.widthPixels;
		tableHeight = metrics.heightPixels;

		TelephonyManager telephony = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		localeCountry = Locale.getDefault().getCountry();
		simCountry = telephony.getSimCountryIso();
		networkCountry = telephony.getNetworkCountryIso();
		deviceModel = Build.MODEL;

		settingsMap = new HashMap();
		loggingEnabled = true;
		// Starts the first session with an empty event log.
		resetSession();
	}

	// Called after each debug message is built: a place to stop in a debugger. It does nothing.
	public void hook() {
	}

	////////////
	// Time

	public int currentTimeSeconds() {
		return (int)(System.currentTimeMillis()/1000);
	}

	public String formatDate(Date date) {
		return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(date);
	}

	public String formatEpochDate(int t) {
		// Multiplying by a long literal makes the product a long, so the milliseconds do not
		// overflow int.
		return formatDate(new Date(t*1000L));
	}
	
	public String getTodayDate() {
		// SimpleDateFormat uses the device's default time zone, so "today" is the local calendar
		// day.
		return formatEpochDate(currentTimeSeconds());
	}
	
	////////////
	// Other utils
	
	public static String md5(String input) {
		byte[] bytes=null;
		try {bytes=MessageDigest.getInstance("MD5").digest(input.getBytes("UTF-8"));} 
		catch(NoSuchAlgorithmException e){throw new RuntimeException("Huh, MD5 should be supported?", e);} 
		catch(UnsupportedEncodingException e){throw new RuntimeException("Huh, UTF-8 should be supported?", e);}
		// Builds 32 lowercase hex digits; bytes under 0x10 get a leading zero, so 0x0A becomes
		// "0a", not "a".
		StringBuilder hex=new StringBuilder(bytes.length*2);
		for(byte b:bytes) {
			if((b&0xFF)<0x10)hex.append("0");
			hex.append(Integer.toHexString(b&0xFF));}
		return hex.toString();
	}

	public int dipToPixels(int dipValue) {
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		// Multiplies by the display density and truncates, e.g. 10 dp at density 2.0 gives 20 px.
		int value = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipValue, metrics);
		return value;
	}

	/**
	 * Returns null on any failure, including timeouts of 5 seconds and a body that is not a JSON
	 * object.
	 */
	public JSONObject fetchJson(String url) {
		HttpURLConnection conn = null;
		BufferedReader reader = null;
		try {
			conn = (HttpURLConnection)new URL(url).openConnection();
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(5000);

			String payload = "";
			reader = new BufferedReader(new InputStreamReader(conn.getInputStream()), 16*1024);
			String line;
			while ((( line = reader.readLine()) != null)) {
				payload += line + "\n";
			}
			// A top-level array makes this cast throw, which the catch turns into null.
			return (JSONObject)new JSONTokener(payload).nextValue();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (reader!=null) try {reader.close();} catch (IOException ignore) {}
			if (conn!=null) conn.disconnect();
		}
	}

	/**
	 * Makes at least one attempt and sleeps after each failed attempt, the last included, blocking
	 * the calling thread; e.g. 3 retries with a 2-second delay means up to 3 fetches and 6 seconds
	 * of sleep.
	 */
	public JSONObject fetchJsonWithRetry(String feedUrl, int retries, int delaySeconds) {
		JSONObject result = null;
		if (retries < 1) retries = 1;
		// Zero or negative delays mean no sleeping.
		if (delaySeconds < 1) delaySeconds = 0;
		int delay = delaySeconds * 1000;
		for (int i=0; i<retries; i++) {
			result = fetchJson(feedUrl);
			if (result!=null) break;
			if (delaySeconds > 0) {
				try { Thread.sleep(delay); }
				catch (Exception e) { e.printStackTrace(); }
			}
		}
		return result;
	}

	////////////
	// Config

	public String getCountryCode() {
		// Picks the first of the locale, SIM and network countries that is non-null and not the
		// text "null", and falls back to "null".
		return (localeCountry != null && !localeCountry.equals("null")) ? localeCountry : (simCountry != null && !simCountry.equals("null")) ? simCountry : (networkCountry != null && !networkCountry.equals("null")) ? networkCountry : "null";
	}
	public String getConfigValue(String key) {
		String result = null;
		// For key "X", country "US", version 12 and promo "ABC", the keys are "X--US", "X--12" and
		// "X--W-ABC"; the date key is "X--" plus the install date.
		String dateKey = key + "--" + getInstallDate();
		String countryKey = key + "--" + getCountryCode();
		String versionKey = key + "--" + appVersion;
		String promoKey = promoCode!=null && promoCode.length() > 0 ? key + "--W-" + promoCode : null;

		// Lookup order, first hit wins: install date (remote), promo code (remote),
		// then country, version and plain key, each remote before defaults
		boolean ok = false;
		// The install-date and promo keys are looked up only in remoteConfig.
		if (remoteConfig != null) {if (!ok && (result = getJsonString(remoteConfig, dateKey)) != null) ok = true;}
		if (promoKey != null && remoteConfig != null) {if (!ok && (result = getJsonString(remoteConfig, promoKey))  != null) ok = true;}
		if (remoteConfig != null) {if (!ok && (result = getJsonString(remoteConfig, countryKey))  != null) ok = true;}
		if (defaultConfig != null) {if (!ok && (result = getJsonString(defaultConfig, countryKey))  != null) ok = true;}
		if (remoteConfig != null) {if (!ok && (result = getJsonString(remoteConfig, versionKey)) != null) ok = true;}
		if (defaultConfig != null) {if (!ok && (result = getJsonString(defaultConfig, versionKey)) != null) ok = true;}
		if (remoteConfig != null) {if (!ok && (result = getJsonString(remoteConfig, key)) != null) ok = true;}
		if (defaultConfig != null) {if (!ok && (result = getJsonString(defaultConfig, key)) != null) ok = true;}
		// Null when no key matched in either config.
		return result;
	}

	public String getConfigString(String key, String defaultValue) {
		String result = getConfigValue(key);
		if (result == null) 
			return defaultValue;
		return result;
	}

	public float scaleSize(float f) {
		return density * f;
	}

	public void scaleText(TextView tv) {
		// Only large and xlarge screens are scaled; the current pixel size is multiplied by
		// density each call, so calling it twice scales the text twice.
		if (isLargeScreen() && tv != null)
			tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleSize(tv.getTextSize()));
	}

	public boolean isLargeScreen() {
		return screenSize == null ? false : screenSize.equals("large") || screenSize.equals("xlarge");
	}

	public String getInstallDate() {
		// Gives the same result as formatEpochDate(installTime).
		return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(installTime*1000L));
	}

	public int getSecondsSinceInstall() {
		// Can be negative if the clock moved back; getElapsedSinceInstall clamps that to 0.
		return currentTimeSeconds() - installTime;
	}
	
	public int getConfigInt(String key) {
		String value = getConfigValue(key);
		// A missing key gives 0; a non-numeric value makes parseInt throw NumberFormatException.
		return value != null ? Integer.parseInt(value) : 0;
	}

	public String getJsonString(JSONObject config, String key) {
		try {
			// Android's org.json getString coerces numbers and booleans to text, so numeric config
			// values work here too.
			return config.getString(key);
		} catch (JSONException e) {
			// OK... just wasn't there
		}
		return null;
	}


	////////////
	// Session
	
	public void resetSession() {
		lastEventTime = currentTimeSeconds();
		sessionStartTime = currentTimeSeconds();
		sessionSeconds = eventCount = 0;
		eventLog = "";
		// Nothing in this class sets sessionActive to true.
		sessionActive = false;
	}

	public String getUuid() {
		// Null before initPrefs has run, or when no UUID is stored.
		if (prefs == null) {
			return null;
		}
		String uuid = prefs.getString("UUID", "");
		if (uuid.length() == 0) {
			return null;
		}
		return uuid;
	}

	public int getElapsedSinceInstall() {
		int elapsedSinceInstall = currentTimeSeconds() - installTime;
		if (elapsedSinceInstall < 0) {
			elapsedSinceInstall = 0;
		}
		return elapsedSinceInstall;
	}
	
	public void initLocalAdTimer() {		
		int localAdInterval = getConfigInt("PUB.LocalAdsUseInterval");
		lastLocalAdTime = prefs.getInt("LocalAdLastTime", 0);
		// A missing or future stored time is replaced with one half an interval in the past; for
		// an interval of 600 that is 300 seconds ago. The put is not committed here.
		if (lastLocalAdTime == 0 || lastLocalAdTime > currentTimeSeconds()) {
			lastLocalAdTime = currentTimeSeconds() - localAdInterval/2;
			prefsEditor.putInt("LocalAdLastTime", lastLocalAdTime);
		}

	}

	public int incrementCounter(String counterName) {
		return addToCounter(counterName, 1);
	}

	// Returns the counter's value before the addition
	public int addToCounter(String counterName, int value) {
		// A zero value only reads the counter and writes nothing.
		if (counterName == null)
			return 0;
		int count = prefs.getInt(counterName, 0);
		if (value != 0)
		{
			prefsEditor.putInt(counterName, count + value);
			prefsEditor.commit();
		}
		return count;
	}

	public String getVisitParameters() {
		// Each part starts with "&", so the result can be appended to an existing query string.
		String result = "";
		String history = "";

		// age
		int age = getAgeBucket();
		result += "&age=" + age;

		// maintain new status
		try {
			String newStatus = prefs.getString("NewStatus", "");
			if (newStatus != null) {
				// Each call moves the status one step: empty (only when age is under 30 seconds)
				// to New, then NewReturn, then Old, after which nothing is added.
				if (newStatus.length() == 0 && age < 30) {
					result += "&new=1";
					prefsEditor.putString("NewStatus", "New");
				} else if (newStatus.equals("New")) {
					result += "&new=0&new-return=1";
					prefsEditor.putString("NewStatus", "NewReturn");
				} else if (newStatus.equals("NewReturn")) {
					result += "&new=0";
					prefsEditor.putString("NewStatus", "Old");
				}
			}

			// get this last visit
			int lastVisit = prefs.getInt("LastVisitTimeStatus", 0);
			if (lastVisit != 0) {
				int secondsSinceLastVisit = currentTimeSeconds() - lastVisit;
				// 31536000 is 365 days in seconds.
				if (secondsSinceLastVisit > 0 && secondsSinceLastVisit < 31536000) { // dont report if more than a year
					result += "&last=" + secondsSinceLastVisit;
				}
			}
			// Not committed here; it persists at the next commit.
			prefsEditor.putInt("LastVisitTimeStatus", currentTimeSeconds());

			// Visits
			int today = currentTimeSeconds();
			String visitHistory = prefs.getString("DaysVisited", "");
			// Walks back over days 1 to 89. A visit 3 days ago adds "3d,", one 10 days ago adds
			// "1w," (10/7), and one 45 days ago adds "1m," (45/30). Week and month buckets are
			// added only once each.
			for (int daysAgo = 1; daysAgo < 90; daysAgo++) {
				today -= 24 * 3600;
				String code = "," + formatEpochDate(today) + ",";
				if (visitHistory.contains(code)) {
					if (daysAgo <= 7) {
						history += daysAgo + "d,";
					} else if (daysAgo <= 30) {
						int v = daysAgo / 7;
						if (!history.contains(v + "w,"))
							history += v + "w,";
					} else {
						int v = daysAgo / 30;
						if (!history.contains(v + "m,"))
							history += v + "m,";
					}
				}
			}
			if (history.length() > 0) {
				result += "&visits=" + history;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	public int getAgeBucket() {
		int elapsedSinceInstall = getElapsedSinceInstall();
		// Past a week, age is rounded down to the hour; past a day, to 5 minutes; e.g. 90100
		// seconds gives 90100/300*300 = 90000.
		int age = elapsedSinceInstall > 7*24*3600 ? elapsedSinceInstall / 3600*3600 : elapsedSinceInstall > 24*3600 ? elapsedSinceInstall / 300*300 : elapsedSinceInstall;
		return age;
	}

	public void trackEvent(String event) {
		if (event == null) 
			return;
		String path = "/" + event;
		if (loggingEnabled) {
			// Replacing the separator inside the event keeps "~.~" unique as the boundary between
			// log entries.
			path = path.replace("~.~", "__");
			// Once the log passes 200000 characters it is cleared, not trimmed.
			if (eventLog.length() > 200000) 
				eventLog = "";
			eventLog += "~.~" + path;
			int now = currentTimeSeconds();
			if (now < lastEventTime)
				lastEventTime = now; // time went backwards for some reason
			// gaps longer than 3 minutes are not counted as session time
			if (now > lastEventTime+180) {
				lastEventTime = now;
			}
			sessionSeconds += now - lastEventTime;
			lastEventTime = now;
			eventCount++;
		}
	}

	public void logAppStart() {
		trackEvent("app_start");
	}

	public void logEvent(String path) {
		trackEvent(path);
	}

	public void sendStats() {
		if (!loggingEnabled) 
			return;
		if (eventLog == null || eventLog.length() == 0)
			return;

		// Needs logging on, a non-empty log, a URL from "AN.MY.URL" or baseUrl plus "/stats", and
		// a configId.
		String statsUrl = getConfigValue("AN.MY.URL");
		if (statsUrl == null && baseUrl != null) statsUrl = baseUrl+"/stats";
		if (statsUrl == null)
			return;
		if (configId == null)
			return;
		
		try {
			String daycode = getUuid();
			// The first 16 hex characters of an MD5 of random input.
			String sessionId = md5(UUID.randomUUID().toString() + "--" + sessionStartTime + "--" + Math.random() + Math.random()).substring(0, 16);
			String events = eventLog;
			int maxEventLength = getConfigInt("AN.MY.MaxLength");
			// A limit under 1000, including a missing one that reads as 0, becomes 16000, then 100
			// is removed, so 15900 characters are kept.
			if (maxEventLength < 1000)
				maxEventLength = 16000;
			maxEventLength -= 100;
			if (events.length() > maxEventLength)
				events = events.substring(0, maxEventLength);
			
			byte[] zipped;
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			GZIPOutputStream gs = new GZIPOutputStream(new BufferedOutputStream(os));
			try {
				gs.write(events.getBytes());
			}
			finally {
				// Closing finishes the gzip trailer, so os holds the complete stream before it is
				// read.
				gs.close();
			}
			zipped = Base64.encode(os.toByteArray(), Base64.DEFAULT);
			// Base64.DEFAULT inserts line breaks, which URL encoding turns into %0A; "+" becomes
			// "%20".
			events = URLEncoder.encode(new String(zipped), "UTF-8").replace("+", "%20");
			
			statsUrl += "?cfg="+configId+"&sid=" + sessionId + "&daycode=" + daycode + "&time=" + sessionSeconds + "&install=" + getInstallDate() + "&events=" + eventCount + "&ccs=" + simCountry + "&ccn=" + networkCountry + "&ccl=" + localeCountry + "&age=" + getAgeBucket() + "&version=" + appVersion + "&data=" + events;
			// The log is cleared before the request runs, so events from a failed send are not
			// sent again.
			resetSession();
			
			new UrlFetchTask().execute(statsUrl);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends a GET off the main thread; the response is read and then discarded.
	 */
	public class UrlFetchTask extends AsyncTask<String, Void, Void> {
		@Override
		public Void doInBackground(String... feedUrls) {
			try {
				String feedUrl = feedUrls[0];
				URLConnection conn = new URL(feedUrl).openConnection();
				conn.setConnectTimeout(3000);
				conn.setReadTimeout(5000);

				BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()), 16*1024);

				String line;
				String page = "";
				try {
					while ((( line = reader.readLine()) != null)) {
						page += line + "\n";
					}
				} finally {
					// Closing the stream hands the connection back.
					reader.close();
				}
			} catch (Exception e) {
				// Ignore errors
				e.printStackTrace();
			}
			return null;
		}

		@Override
		public void onPostExecute(Void result) {
		}
	}

	//////////////////
	// Properties

	public void initPrefs() {
		// Repeated calls keep the existing prefs and editor.
		if (prefs == null) {
			prefs = PreferenceManager.getDefaultSharedPreferences(this);
		
		}
		if (prefsEditor == null) {
			prefsEditor = prefs.edit();
		}
	}

	/**
	 * The stored value has the form "part:...:sig". It counts only when sig equals the MD5 of the
	 * value without its last ":sig", followed by the UUID and a fixed suffix, and when one of the
	 * earlier parts equals today's date. Any exception gives false.
	 */
	public boolean isProUnlocked() {
		boolean result = false;
		try {
			String unlockCode = prefs.getString("UnlockProValue", "");
			String[] keys = unlockCode.split(":");			
			String sec = keys[keys.length-1];
			boolean isRealUnlockValue = md5(unlockCode.replaceAll(":" + sec + "$", "") + getUuid() + "UNLOCK_SECRET_PLACEHOLDER").equals(sec);
			if (isRealUnlockValue) {
				for (int i =0; i < keys.length - 1; i++) {
					String key = keys[i];
					if (getTodayDate().equals(key)) {
						result = true;
						break;
					}
				}
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public void scheduleNotifications(String jsonNotificationsList) {
		// If parsing fails, this empty array stays in place and nothing is scheduled.
		JSONArray notifications = new JSONArray();
		try {
			notifications = (JSONArray)new JSONTokener(jsonNotificationsList).nextValue();
		} catch (Exception e) {
			e.printStackTrace();
		}
		for (int i = 0; i < notifications.length(); i++) {
			JSONObject not = notifications.optJSONObject(i);
			if (not == null) 
				continue;
			String notification_message = not.optString("notification_message");
			String notification_title = not.optString("notification_title");
			String notification_ticker = not.optString("notification_ticker");
			String notification_activity_class_name = not.optString("notification_activity_class_name");
			String notification_channel = not.optString("notification_channel_id");
			long notification_target_alarm_millis = not.optLong("notification_target_alarm_millis");
			long now = System.currentTimeMillis();
			// A missing time reads as 0, which is in the past, so that entry is skipped.
			if (now > notification_target_alarm_millis) 
				continue;
			Intent serviceIntent = new Intent(getApplicationContext(), AlarmNotificationReceiver.class);
			serviceIntent.putExtra("notification_message", notification_message);
			serviceIntent.putExtra("notification_title", notification_title);
			if (notification_ticker != null) {
				serviceIntent.putExtra("notification_ticker", notification_ticker);
			}
			serviceIntent.putExtra("notification_activity_class_name", notification_activity_class_name);
			serviceIntent.putExtra("notification_channel_id", notification_channel);
			serviceIntent.putExtra("notification_type", "local");
			// The request code is the entry's index, so a later call with an entry at the same
			// index replaces the earlier alarm.
			PendingIntent pendingIntent = PendingIntent.getBroadcast(this, i, serviceIntent, PendingIntent.FLAG_CANCEL_CURRENT);
			AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
			// RTC_WAKEUP takes wall-clock milliseconds and wakes the device when the alarm goes
			// off.
			alarmManager.set(AlarmManager.RTC_WAKEUP, notification_target_alarm_millis, pendingIntent);
		}
	}

	public void onConfigLoaded() {
		String color = getConfigValue("GALLERY.ActionBarColor");
		// parseColor accepts values such as "#FF0000" and throws IllegalArgumentException for text
		// it cannot parse.
		if (color != null) actionBarColor = Color.parseColor(color);
	}
}

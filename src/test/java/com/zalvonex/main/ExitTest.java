/*
 * Walks the exit path from the gallery over three visits opened from one launcher. The first back
 * press shows an invite dialog instead of leaving, and a later exit shows a local ad from
 * PUB.LocalAds0 once its interval has passed. An exit within that interval leaves directly. State
 * carried between visits (the invite already shown, lastLocalAdTime, the LocalAdsHits preference)
 * lives on the shared app object, so the steps must run in this order.
 */
package com.zalvonex.main;

import static com.zalvonex.AppTestSupport.app;
import static com.zalvonex.AppTestSupport.galleryController;
import static com.zalvonex.AppTestSupport.launch;
import static com.zalvonex.AppTestSupport.tapCategory;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.zalvonex.collection.CollectionConfigActivity;
import com.zalvonex.collection.CollectionGalleryActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ExitTest {
	@Test
	public void leavingTheGalleryShowsTheInviteOnceThenALocalAdWithinItsLimits() throws Exception {
		CollectionConfigActivity launcher = launch();
		MainApplication app = app(launcher);
		// Backdates the install by 100 seconds before the first exit.
		app.installTime -= 100;

		CollectionGalleryActivity gallery = galleryController(tapCategory(launcher, 0)).get();
		// The back press shows the invite and keeps the gallery open.
		gallery.onBackPressed();
		AlertDialog invite = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Invite Friends", shadowOf(invite).getTitle().toString());
		assertEquals("Invite your Friends to Download Wallpapers HD now!", shadowOf(invite).getMessage().toString());
		assertFalse(gallery.isFinishing());

		// Yes shares the app by e-mail
		invite.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The share comes wrapped in a chooser, and EXTRA_INTENT carries the mail intent with the
		// app name and store link.
		Intent mail = shadowOf(gallery).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("Love this Wallpapers HD app!  Download it now: market://details?id=com.zalvonex.wallpaper", mail.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals("Wallpapers HD!", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		// With the invite answered, back now finishes the gallery.
		gallery.onBackPressed();
		assertTrue(gallery.isFinishing());

		// no second invite; a sure local ad once the interval since the last one is over
		String url = "market://details?id=com.zalvonex.quotes";
		// The entry has tab-separated fields: store link, title, message and a final 1.
		app.remoteConfig.put("PUB.LocalAds0", url + "\tDaily Quotes\tA new quote for you every day!\t1");
		// Zeroing lastLocalAdTime puts the last ad far in the past, so the interval has passed.
		app.lastLocalAdTime = 0;
		CollectionGalleryActivity second = galleryController(tapCategory(launcher, 0)).get();
		second.onBackPressed();
		AlertDialog ad = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Daily Quotes", shadowOf(ad).getTitle().toString());
		// LocalAdsHits is a JSON object keyed by the ad's link, and this entry's value starts with
		// 0:1:.
		assertTrue(new JSONObject(app.prefs.getString("LocalAdsHits", "{}")).getString(url).startsWith("0:1:"));
		// The negative button closes the ad and lets the gallery finish.
		ad.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(second.isFinishing());

		// within the interval the next exit shows nothing
		CollectionGalleryActivity third = galleryController(tapCategory(launcher, 0)).get();
		third.onBackPressed();
		// No new dialog appears, because the latest dialog is still the local ad.
		assertSame(ad, ShadowAlertDialog.getLatestAlertDialog());
		assertTrue(third.isFinishing());
	}
}

/*
 * Checks ad behaviour in the gallery against the stub backend. It covers where the banner sits and
 * which consent events are logged, the interstitial after a configured page count with the upgrade
 * prompt after it, and the absence of both when ads are disabled. It also checks how the
 * launcher's ads initialization shares its permit between callers. The tests change remoteConfig
 * or app flags on the launcher's app before opening the gallery.
 */
package com.zalvonex.main;

import static com.zalvonex.AppTestSupport.app;
import static com.zalvonex.AppTestSupport.galleryController;
import static com.zalvonex.AppTestSupport.launch;
import static com.zalvonex.AppTestSupport.tapCategory;
import static com.zalvonex.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.TableLayout;

import com.google.android.gms.ads.AdView;
import com.zalvonex.collection.CollectionConfigActivity;
import com.zalvonex.collection.CollectionGalleryActivity;
import com.zalvonex.wallpaper.R;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
	@Test
	public void theBannerSitsInTheGalleryAdViewWithNonPersonalisedRequestsInTheEea() throws Exception {
		CollectionConfigActivity launcher = launch();
		// With ML.GAD.TestGDPR at 1, the logged events below show the EEA consent path and a
		// non-personalised request.
		app(launcher).remoteConfig.put("ML.GAD.TestGDPR", 1);
		CollectionGalleryActivity gallery = galleryController(tapCategory(launcher, 0)).get();
		TableLayout adRoot = gallery.findViewById(R.id.gallery_adview);
		// The banner is added asynchronously, so the test waits until the table holds exactly one
		// child, the AdView.
		waitFor(() -> adRoot.getChildCount() == 1);
		assertTrue(adRoot.getChildAt(0) instanceof AdView);
		assertEquals(View.VISIBLE, adRoot.getVisibility());
		// 50 dp on the default mdpi screen, unscaled at its 320 pixel width
		assertEquals(50, gallery.getAdHeight());
		assertTrue(app(gallery).eventLog.contains("/ACTION/AdView"));
		assertTrue(app(gallery).eventLog.contains("/ACTION/Ad/GAD/ConsentEEA"));
		assertTrue(app(gallery).eventLog.contains("/ACTION/Ad/GAD/GADRequestNotPersonalized"));
	}

	@Test
	public void theInterstitialShowsAtThePageThresholdAndTheUpgradePromptFollowsItsClose() throws Exception {
		CollectionConfigActivity launcher = launch();
		MainApplication app = app(launcher);
		// A threshold of one page means opening the gallery alone reaches it.
		app.remoteConfig.put("ML.PopupPages", 1);
		CollectionGalleryActivity gallery = galleryController(tapCategory(launcher, 0)).get();

		// Waits for the upgrade prompt, which appears after the interstitial is closed.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Upgrade to Pro and never see another Ad again!", shadowOf(prompt).getMessage().toString());
		assertTrue(app.eventLog.contains("/ACTION/AdInterstitialView"));
		// the page count starts again, and the closed ad is cached for the next time
		assertEquals(0, app.prefs.getInt("PopupPagesCount", -1));
		assertEquals(1, app.prefs.getInt("PopupUpgradePromo", 0));
		assertTrue(gallery.interstitialAd.isLoaded());
	}

	@Test
	public void aFlavorWithoutAdsGetsNeither() throws Exception {
		CollectionConfigActivity launcher = launch();
		MainApplication app = app(launcher);
		// Ads disabled on the app win over the one-page threshold.
		app.adsEnabled = false;
		app.remoteConfig.put("ML.PopupPages", 1);
		CollectionGalleryActivity gallery = galleryController(tapCategory(launcher, 0)).get();
		// There is no condition to wait for, so a fixed half-second sleep and a looper pass give
		// the ad threads time to act before the test asserts that nothing happened.
		Thread.sleep(500);
		shadowOf(android.os.Looper.getMainLooper()).idle();

		assertEquals(0, ((TableLayout) gallery.findViewById(R.id.gallery_adview)).getChildCount());
		assertNull(gallery.bannerAd);
		assertNull(gallery.interstitialAd);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(0, gallery.getAdHeight());
	}

	@Test
	public void aSecondCallerWaitingWhileConsentResolvesLeavesThePermitForTheFirst() throws Exception {
		CollectionConfigActivity activity = launch();
		// the first caller holds the permit while consent is asked
		activity.initLock.acquire();
		// The second caller runs on its own thread and blocks on the permit that the test holds.
		Thread second = new Thread(activity::ensureAdsInitialized);
		second.start();
		// Waits until the second thread is queued on the semaphore.
		waitFor(activity.initLock::hasQueuedThreads);
		// Resolving consent lets the waiting caller return within the two-second join.
		activity.onAdsInitialized();
		second.join(2000);
		assertFalse(second.isAlive());
		// the first caller's second acquire goes on
		assertTrue(activity.initLock.tryAcquire(1, TimeUnit.SECONDS));
	}
}

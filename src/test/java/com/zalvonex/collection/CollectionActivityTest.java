/*
 * Drives the launcher through AppTestSupport against the stub backend, one fresh launch per test.
 * It checks the flags the app holds after start, the category list and the intent a tap starts,
 * and how the loaded config combines with the shipped one. It also checks the back-press flow,
 * which opens the bonus apps page once and then finishes the launcher. The category names and
 * config values come from the stub server's data.
 */
package com.zalvonex.collection;

import static com.zalvonex.AppTestSupport.app;
import static com.zalvonex.AppTestSupport.categoryList;
import static com.zalvonex.AppTestSupport.launch;
import static com.zalvonex.AppTestSupport.tapCategory;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListAdapter;

import com.zalvonex.main.BonusAppsActivity;
import com.zalvonex.main.MainApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CollectionActivityTest {
	@Test
	public void launcherStartsTheWallpaperFlavor() throws Exception {
		CollectionConfigActivity activity = launch();
		MainApplication app = app(activity);
		assertEquals("wallpaper-android", app.buildFlavor);
		assertTrue(app.adsEnabled);
		assertFalse(app.proVersion);
	}

	@Test
	public void listsTheCategoriesAndFavoritesAndATapOpensTheGallery() throws Exception {
		CollectionConfigActivity activity = launch();
		ListAdapter adapter = categoryList(activity).getAdapter();
		// Three entries: the stub backend's two categories, with Favorites appended last.
		assertEquals(3, adapter.getCount());
		assertEquals("Nature", adapter.getItem(0));
		assertEquals("Cities", adapter.getItem(1));
		assertEquals("Favorites", adapter.getItem(2));

		// Position 1 is Cities. The category key and its display name travel as separate extras,
		// which are equal here.
		Intent intent = tapCategory(activity, 1);
		assertEquals(CollectionGalleryActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("Cities", intent.getStringExtra("category"));
		assertEquals("Cities", intent.getStringExtra("categoryDisplay"));
	}

	@Test
	public void theRemoteConfigWinsOverTheShippedOne() throws Exception {
		MainApplication app = app(launch());
		// defaultConfig keeps the shipped value, while getConfigValue prefers the loaded remote
		// value for the same key.
		assertEquals("Wallpapers", app.defaultConfig.getString("NAME"));
		assertEquals("Wallpapers HD", app.getConfigValue("NAME"));
		// a value that only the shipped config holds still counts, and the loaded config sets the action bar colour
		assertEquals("http://localhost:8089/cdn", app.getConfigValue("CDN.URL"));
		assertEquals(0xCC000000, app.actionBarColor);
	}

	@Test
	public void backOpensTheBonusAppsPageOnceWithinItsInterval() throws Exception {
		CollectionConfigActivity activity = launch();
		MainApplication app = app(activity);
		// Backdates the install time by 100 seconds before pressing back, since the bonus page is
		// offered only within its interval since install.
		app.installTime -= 100;

		// The first back press starts BonusAppsActivity instead of finishing the launcher.
		activity.onBackPressed();
		Intent bonus = shadowOf(activity).getNextStartedActivity();
		assertEquals(BonusAppsActivity.class.getName(), bonus.getComponent().getClassName());
		assertFalse(activity.isFinishing());
		// Building the started activity from that intent shows that its only content child, a
		// WebView, loaded the PUB.BonusAppsURL value from the stub config.
		BonusAppsActivity page = Robolectric.buildActivity(BonusAppsActivity.class, bonus).setup().get();
		WebView web = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("http://localhost:8089/bonus.html", shadowOf(web).getLastLoadedUrl());

		// A second back press starts nothing and finishes, so the page is shown only once.
		activity.onBackPressed();
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertTrue(activity.isFinishing());
	}
}

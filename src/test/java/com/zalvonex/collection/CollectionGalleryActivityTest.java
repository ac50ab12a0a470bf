/*
 * Exercises the category gallery end to end against the stub backend. It covers paging the
 * thumbnail grid by swipes, the full-image popup (artist line, action bar, swipe navigation,
 * close), favorites, saving and setting the wallpaper, the daily keep limit, sharing, and the CDN
 * fallback when a category fails to load. Images fetched over the network are checked through
 * app.settingsMap, which works here as a bitmap cache keyed by image URL. Each gallery is opened
 * through AppTestSupport, which waits for the first page and its thumbnails and consumes the
 * storage permission request first.
 */
package com.zalvonex.collection;

import static com.zalvonex.AppTestSupport.app;
import static com.zalvonex.AppTestSupport.galleryController;
import static com.zalvonex.AppTestSupport.launch;
import static com.zalvonex.AppTestSupport.openCategory;
import static com.zalvonex.AppTestSupport.openImage;
import static com.zalvonex.AppTestSupport.swipe;
import static com.zalvonex.AppTestSupport.tapCategory;
import static com.zalvonex.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.zalvonex.main.MainApplication;
import com.zalvonex.wallpaper.R;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class CollectionGalleryActivityTest {
	@Test
	public void aPageShowsFourPublishedThumbnailsAndASwipeTurnsIt() throws Exception {
		CollectionGalleryActivity gallery = openCategory(0);
		MainApplication app = app(gallery);
		// six images, one published in the future
		assertEquals(5, gallery.images.length());
		// Five images at four per page make two pages. The header shows the category name and the
		// page out of the total, with a leading space.
		assertEquals(" Nature (1/2)", gallery.headerLeft.getText().toString());
		assertEquals(View.VISIBLE, gallery.findViewById(R.id.gallery_header_instructions).getVisibility());
		// Each of the first page's four thumbnails must land in the cache under its _wfa_320 URL.
		for (String base : new String[] {"nature1", "nature2", "nature3", "nature4"})
			waitFor(() -> app.settingsMap.containsKey("http://localhost:8089/cdn/" + base + "_wfa_320.jpg"));
		assertEquals("android.permission.WRITE_EXTERNAL_STORAGE", shadowOf(gallery).getLastRequestedPermission().requestedPermissions[0]);

		// A left swipe from x 300 to x 100 turns to page 2, which holds only the fifth image. So
		// the first slot is visible and the second is hidden.
		swipe(gallery::onTouchEvent, 300, 100);
		assertEquals(" Nature (2/2)", gallery.headerLeft.getText().toString());
		assertEquals(View.VISIBLE, gallery.imageViews[0].getVisibility());
		assertEquals(View.INVISIBLE, gallery.imageViews[1].getVisibility());
		// A right swipe turns back to page 1.
		swipe(gallery::onTouchEvent, 100, 300);
		assertEquals(" Nature (1/2)", gallery.headerLeft.getText().toString());

		// a day after install the instructions are gone
		app.installTime -= 2 * 24 * 3600;
		// The instructions are checked on a newly opened gallery, Cities this time.
		gallery = openCategory(1);
		assertEquals(View.GONE, gallery.findViewById(R.id.gallery_header_instructions).getVisibility());
	}

	@Test
	public void aTapOpensThePopupWithTheFullImageAndTheArtistLine() throws Exception {
		CollectionGalleryActivity gallery = openCategory(0);
		MainApplication app = app(gallery);
		ImageView image = openImage(gallery, 0);
		assertTrue(gallery.popup.isShowing());
		// wallpaper mode picks the size from the wallpaper height, here the screen's 470 pixels
		Bitmap full = (Bitmap) app.settingsMap.get("http://localhost:8089/cdn/nature1_wfa_480.jpg");
		// The cached full image is 480 pixels high, the size that was requested.
		assertEquals(480, full.getHeight());
		// The status line joins the artist, the source URL shortened with an ellipsis in the
		// middle, and the licence in brackets.
		assertEquals("Photo: Ann Field, http://localhost:8089/ar...ann-field.html (CC BY 4.0)", gallery.popupStatus.getText().toString());
		View actionBar = gallery.popupView.findViewById(R.id.view_action_bar);
		// The popup's action bar takes the actionBarColor loaded from config, the same value the
		// launcher test checks.
		assertEquals(0xCC000000, ((ColorDrawable) actionBar.getBackground()).getColor());

		// the artist line opens its source
		gallery.popupStatus.performClick();
		// Tapping the artist line starts a view intent for the full source URL, not the shortened
		// text.
		assertEquals(Uri.parse("http://localhost:8089/artists/ann-field.html"), shadowOf(gallery).getNextStartedActivity().getData());

		// a tap on the image hides and shows the action bar
		image.performClick();
		assertEquals(View.GONE, actionBar.getVisibility());
		image.performClick();
		assertEquals(View.VISIBLE, actionBar.getVisibility());

		// an image whose "img" matches the remote pattern is loaded from there, cached under its CDN url
		swipe(image::dispatchTouchEvent, 300, 100);
		waitFor(() -> app.settingsMap.containsKey("http://localhost:8089/cdn/nature2_wfa_480.jpg"));
		// Its height of 960 differs from the requested 480. This shows the bitmap came from the
		// remote source even though it is cached under the CDN key.
		assertEquals(960, ((Bitmap) app.settingsMap.get("http://localhost:8089/cdn/nature2_wfa_480.jpg")).getHeight());

		// Cancel dismisses the popup and leaves the popup field null.
		gallery.popupView.findViewById(R.id.i_action_cancel).performClick();
		assertNull(gallery.popup);
	}

	@Test
	public void aSwipeInThePopupMovesToTheNextImageAndWrapsAtBothEnds() throws Exception {
		CollectionGalleryActivity gallery = openCategory(0);
		ImageView image = openImage(gallery, 0);
		// One left swipe moves forward to index 1.
		swipe(image::dispatchTouchEvent, 300, 100);
		assertEquals(1, gallery.currentIndex);
		// Two right swipes go from 1 to 0 and then wrap to 4, the last image. The grid follows to
		// page 1, the second page.
		swipe(image::dispatchTouchEvent, 100, 300);
		swipe(image::dispatchTouchEvent, 100, 300);
		assertEquals(4, gallery.currentIndex);
		assertEquals(1, gallery.page);
		// A left swipe from the last image wraps to index 0 and turns the grid back to page 0.
		swipe(image::dispatchTouchEvent, 300, 100);
		assertEquals(0, gallery.currentIndex);
		assertEquals(0, gallery.page);

		// back closes the popup and stays in the gallery
		gallery.onBackPressed();
		assertNull(gallery.popup);
		assertFalse(gallery.isFinishing());
	}

	@Test
	public void favoritesToggleAndListNewestFirst() throws Exception {
		CollectionConfigActivity launcher = launch();
		// The launcher is kept so that Favorites can later be opened from the same list.
		CollectionGalleryActivity gallery = galleryController(tapCategory(launcher, 0)).get();
		// Marks image 2 and then image 0. Each tap switches the star's drawable from the plain
		// icon to the marked one.
		for (int index : new int[] {2, 0}) {
			openImage(gallery, index);
			ImageView star = gallery.popupView.findViewById(R.id.i_action_favorite);
			assertEquals(R.drawable.i_rating_important, shadowOf(star.getDrawable()).getCreatedFromResId());
			star.performClick();
			assertEquals(R.drawable.i_rating_important_marked, shadowOf(star.getDrawable()).getCreatedFromResId());
			// The popup is closed before the next image is opened.
			gallery.dismissPopup();
		}

		CollectionGalleryActivity favorites = galleryController(tapCategory(launcher, 2)).get();
		// Both favorites fit on one page. nature1, marked last, comes before nature3, so the
		// newest is first.
		assertEquals(" Favorites (1/1)", favorites.headerLeft.getText().toString());
		assertEquals("nature1", favorites.images.optJSONObject(0).optString("base"));
		assertEquals("nature3", favorites.images.optJSONObject(1).optString("base"));

		// unmarked in Favorites, it is gone once the popup closes
		openImage(favorites, 0);
		ImageView star = favorites.popupView.findViewById(R.id.i_action_favorite);
		star.performClick();
		assertEquals(R.drawable.i_rating_important, shadowOf(star.getDrawable()).getCreatedFromResId());
		// Back closes the popup, and only then does the unmarked image leave the list, so nature3
		// remains.
		favorites.onBackPressed();
		assertEquals(1, favorites.images.length());
		assertEquals("nature3", favorites.images.optJSONObject(0).optString("base"));
	}

	@Test
	public void saveKeepsTheImageInTheAlbumAndSetsTheWallpaper() throws Exception {
		CollectionGalleryActivity gallery = openCategory(0);
		// Index 2 on the first page is nature3.
		openImage(gallery, 2);
		gallery.popupView.findViewById(R.id.i_action_save).performClick();

		// the album is the app's name without spaces
		File saved = new File(Environment.getExternalStorageDirectory(), "WallpapersHD/WallpapersHD-save-nature3" + "nature3".hashCode() + ".jpg");
		assertTrue(saved.length() > 0);
		// The save broadcasts a media scan for exactly that file.
		Intent scan = shadowOf(gallery.getApplication()).getBroadcastIntents().get(0);
		assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
		assertEquals(Uri.fromFile(saved), scan.getData());
		// The wallpaper was also set, because the shadow holds a system wallpaper bitmap.
		assertNotNull(shadowOf(WallpaperManager.getInstance(gallery)).getBitmap(WallpaperManager.FLAG_SYSTEM));
		assertEquals("< Save Wallpaper Success! >", gallery.popupStatus.getText().toString());

		// a tap on the status text clears it (an image with a web source opens the source instead)
		gallery.popupStatus.performClick();
		assertEquals(" ", gallery.popupStatus.getText().toString());
	}

	@Test
	public void pastTheDailyKeepLimitTheUpgradeDialogShowsExceptForPro() throws Exception {
		CollectionGalleryActivity gallery = openCategory(0);
		MainApplication app = app(gallery);
		// Lowers the daily keep limit to 1, so the second save goes past it.
		app.defaultConfig.put("FEATURE.KeepImageLimit", 1);
		openImage(gallery, 0);
		View save = gallery.popupView.findViewById(R.id.i_action_save);
		save.performClick();
		// The first save is within the limit, so no dialog appears.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// Emptying the status first shows that the refused save writes nothing to it.
		gallery.popupStatus.setText("");
		save.performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("Upgrade to Wallpapers Pro!", shadowOf(dialog).getTitle().toString());
		assertEquals("Free users keep 1 images a day. Get Wallpapers Pro to keep as many as you like!", shadowOf(dialog).getMessage().toString());
		assertEquals("", gallery.popupStatus.getText().toString());
		// Once the looper runs, the positive button opens the pro app's store page.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Uri.parse("market://details?id=com.zalvonex.wallpaperpro"), shadowOf(gallery).getNextStartedActivity().getData());

		// With proVersion set, the limit is skipped: no new dialog appears and the save succeeds.
		app.proVersion = true;
		save.performClick();
		assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("< Save Wallpaper Success! >", gallery.popupStatus.getText().toString());
	}

	@Test
	public void shareStartsAChooserWithTheImageAndTheTempImageGoesOnReturn() throws Exception {
		// The controller is kept to drive pause and resume after the share.
		ActivityController<CollectionGalleryActivity> controller = galleryController(tapCategory(launch(), 0));
		CollectionGalleryActivity gallery = controller.get();
		openImage(gallery, 0);
		gallery.popupView.findViewById(R.id.i_action_share).performClick();

		Intent chooser = shadowOf(gallery).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps an image share. Its stream is the temporary file URI held by the
		// gallery, its text is the full-size CDN URL, and its subject is the app name.
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("image/*", share.getType());
		assertEquals(gallery.tempShareImageUri, share.getParcelableExtra(Intent.EXTRA_STREAM));
		assertEquals("http://localhost:8089/cdn/nature1.jpg", share.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals("Wallpapers HD", share.getStringExtra(Intent.EXTRA_SUBJECT));

		// Returning to the gallery deletes the temporary image, clears the URI field and logs the
		// deletion.
		controller.pause().resume();
		assertNull(gallery.tempShareImageUri);
		assertTrue(app(gallery).eventLog.contains("/ACTION/ShareImage/TempDelete/1"));
	}

	@Test
	public void aCategoryLoadFallsBackToTheBackupCdnAndGoesBackWhenNoneAnswers() throws Exception {
		CollectionConfigActivity launcher = launch();
		MainApplication app = app(launcher);
		// The primary CDN is pointed at a path that the test expects to fail, and the backup at
		// the working CDN.
		app.defaultConfig.put("CDN.URL", "http://localhost:8089/missing");
		app.defaultConfig.put("CDN.URL2", "http://localhost:8089/cdn");
		CollectionGalleryActivity gallery = galleryController(tapCategory(launcher, 1)).get();
		// The gallery settles on the backup CDN and loads the two Cities images.
		assertEquals("http://localhost:8089/cdn", gallery.cdnUrl);
		assertEquals(2, gallery.images.length());

		app.defaultConfig.remove("CDN.URL2");
		// With no backup, the gallery finishes itself and images stays null. It is built directly
		// because galleryController would wait for a first page that never comes.
		CollectionGalleryActivity failed = Robolectric.buildActivity(CollectionGalleryActivity.class, tapCategory(launcher, 1)).setup().get();
		waitFor(failed::isFinishing);
		assertNull(failed.images);

		// so does a launch without a category, as from a notification
		Intent bare = new Intent(launcher, CollectionGalleryActivity.class).putExtra("notification_launch", "local");
		CollectionGalleryActivity uncategorised = Robolectric.buildActivity(CollectionGalleryActivity.class, bare).setup().get();
		// A launch without a category also ends with the gallery finishing.
		waitFor(uncategorised::isFinishing);
	}
}

package com.zalvonex.collection;

import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.SpannableString;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.zalvonex.gallery.AboutArtistListener;
import com.zalvonex.gallery.CancelActionListener;
import com.zalvonex.gallery.CancelDialogListener;
import com.zalvonex.gallery.FavoriteToggleListener;
import com.zalvonex.gallery.ImageLoader;
import com.zalvonex.gallery.PopupImageClickListener;
import com.zalvonex.gallery.PopupImageTouchListener;
import com.zalvonex.gallery.PopupRootClickListener;
import com.zalvonex.gallery.PopupRootTouchListener;
import com.zalvonex.gallery.SaveImageListener;
import com.zalvonex.gallery.ShareImageListener;
import com.zalvonex.gallery.UpgradeClickListener;

import com.zalvonex.main.BaseActivity;
import com.zalvonex.main.MainApplication;
import com.zalvonex.wallpaper.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class CollectionGalleryActivity extends BaseActivity
{
	public TableRow[] imageRows;
	public ImageView[] imageViews;
	public JSONObject[] pageObjects;
	
	public String category;
	public String categoryDisplay;
	public JSONObject categoryJson;
	public JSONArray images;
	
	public String cdnUrl;
	public int page;
	public int pageSize;
	public boolean hasNextPage;
	public boolean hasPreviousPage;
	public int loadedPage;
	public TextView headerLeft;
	
	public PopupWindow popup;
	public View popupView;
	public TextView popupStatus;
	public TextView popupNotice;
	public int currentIndex;
	public int previousIndex;
	public ProgressBar progressBar;

	public GestureDetector gestureDetector;
	
	public boolean fullScreen;
	public boolean wallpaperMode;
	public int wallpaperHeight;
	public WallpaperManager wallpaperManager;
	
	public String remoteImageMatch;
	public boolean favoritesHidden;
	
    @Override
	public void onResume()
	{
		// Read the launch extras from the notification system.
		Intent intent = this.getIntent();
		if (intent != null)
		{
			intent.getExtras();
			intent.getStringExtra("notification_launch");
		}
		
		super.onResume();
	}
	
	@Override
    public void onPause()
	{
		if (exiting)
		{
			bonusAppOpened = true;
		}
		
		super.onPause();
	}

	
	@Override
	public void onPostCreate(Bundle savedInstanceState)
	{
		super.onPostCreate(savedInstanceState);
		
		new LoadCategoryTask().execute();
	}
	
	// Runs in the background thread before loading all the views.
	public class LoadCategoryTask extends AsyncTask<Void, Void, Void>
	{
		@Override
		public Void doInBackground(Void ...params)
		{
			// Without a category there is nothing to load; initViews then goes back.
			if (category == null) return null;

			// Load the images array.
			if (category.equals("Favorites"))
			{
				images = loadFavorites();
			}
			else
			{
				// Build the category request from the CDN root.
				String prefix = app.getConfigValue("CDN.DirectoryPrefix");
				if (prefix == null) prefix = "";
				categoryJson = app.fetchJsonWithRetry(cdnUrl + "/" + prefix + category + ".js", 2, 0);

				// On failure, try the backup CDN.
				if (categoryJson == null)
				{
					String cdnUrl2 = app.getConfigValue("CDN.URL2");
					if (cdnUrl2 != null)
					{
						categoryJson = app.fetchJsonWithRetry(cdnUrl2 + "/" + prefix + category + ".js", 2, 0);
						// Later image URLs are built from cdnUrl, so they follow the host that
						// actually served the category.
						if (categoryJson != null)
							cdnUrl = cdnUrl2;
					}
				}

				// Create the images array.
				if (categoryJson != null)
				{
					JSONArray unfiltered = categoryJson.optJSONArray("Images");
			
					// Apply filter if needed.
					int publishDateFilter = app.getConfigInt("GALLERY.PublishDateFilter");
					if (publishDateFilter == 1)
					{
						// Keep only images published up to today.
						String todayVal = app.getTodayDate();
						images = new JSONArray();
						for (int i = 0; i <= unfiltered.length() - 1; i++)
						{
							JSONObject thisObj = unfiltered.optJSONObject(i);
							if (thisObj == null) continue;
							String pubDate = thisObj.optString("pub");
							if (pubDate != null && pubDate.length() > 0)
							{
								// Plain string comparison, so today's value and "pub" must share a
								// format whose text order matches date order. Items dated later
								// than today are hidden.
								if (todayVal.compareTo(pubDate) >= 0) images.put(thisObj);
							}
							else
								// Items without a publish date are always shown.
								images.put(thisObj);
						}
					}
					else
						// No filter. Just set global array.
						images = unfiltered;
				}
			}
			return null;
		}
		
		@Override
		public void onPostExecute(Void result)
		{
			initViews();
		}
	}
	
	// Load the full gallery once the category data has been fetched.
	public void initViews()
	{
		// Without data we can't continue.
		if (images == null)
		{
			onBackPressed();
			return;
		}
		
		// Set the page size.
		pageSize = 4;

		// Load the static views.
		setContentView(R.layout.gallery4_hd);

		showBannerInLayout((TableLayout) findViewById(R.id.gallery_adview));

		headerLeft = (TextView) findViewById(R.id.gallery_header_left);
		app.scaleText(headerLeft); 

		// Hide the instructions after the first day.
		TextView instructionsText = (TextView) findViewById(R.id.gallery_header_instructions);
		if (app.getSecondsSinceInstall() > (60 * 60 * 24))
			instructionsText.setVisibility(View.GONE);

		// Allocate views based on the page size.
		imageViews = new ImageView[pageSize];
		imageRows = new TableRow[pageSize];
		pageObjects = new JSONObject[pageSize];

		// Now identify the views.
		imageViews[0] = (ImageView) findViewById(R.id.gallery_image_0);
		imageViews[1] = (ImageView) findViewById(R.id.gallery_image_1);
		imageViews[2] = (ImageView) findViewById(R.id.gallery_image_2);
		imageViews[3] = (ImageView) findViewById(R.id.gallery_image_3);

		imageRows[0] = (TableRow) findViewById(R.id.gallery_cell_0);
		imageRows[1] = (TableRow) findViewById(R.id.gallery_cell_1);
		imageRows[2] = (TableRow) findViewById(R.id.gallery_cell_2);
		imageRows[3] = (TableRow) findViewById(R.id.gallery_cell_3);

		// With the current pageSize of 4, this branch never runs. It applies only to a six-cell
		// layout.
		if (pageSize >= 6)
		{
			imageViews[4] = (ImageView) findViewById(R.id.gallery_image_4);
			imageViews[5] = (ImageView) findViewById(R.id.gallery_image_5);
			imageRows[4] = (TableRow) findViewById(R.id.gallery_cell_4);
			imageRows[5] = (TableRow) findViewById(R.id.gallery_cell_5);
		}

		// Compute our image size from the table size, leaving room for header and ads.
		int w0 = (int) (app.tableWidth - 36 * app.textScaleBase);
		int h0 = (int) (app.tableHeight - 130 * app.textScaleBase); 
		if (shouldShowPopupAds())
		{
			h0 -= getAdHeight();
			if (app.screenSize != null && app.screenSize.equals("xlarge"))
				h0 -= 100 * app.textScaleBase;
		}
		if (app.isLargeScreen())
			h0 -= 60 * app.textScaleBase;

		// Update all the cells height/width to be correct,
		// by forcing on the cell, and then on the image, min/max.
		int wcell = w0 / 2;
		int hcell = h0 / 2;
		
		for (int i = 0; i < pageSize; i++)
		{
			imageViews[i].setMinimumHeight(hcell);
			imageViews[i].setMinimumWidth(wcell);
			imageViews[i].setMaxHeight(hcell);
			imageViews[i].setMaxWidth(wcell);
			
			// Find the table row for this image view and set its sizes.
			TableRow thisRow = (TableRow) imageViews[i].getParent();
			thisRow.setLayoutParams(new TableRow.LayoutParams(wcell, hcell));
		}

		gestureDetector = new GestureDetector(this, new GalleryGestureListener());

		// Show the first page.
		showPage();

		requestWriteStoragePermission();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		exitAdsEnabled = true;

		// Defaults.
		page = 0;

		// Make sure we know the time, and get the globals.
		app.currentTimeSeconds();

		cdnUrl = app.getConfigValue("CDN.URL");

		favoritesHidden = false;
		
		// Get category, required.
		Bundle extras = getIntent().getExtras();
		if (extras == null)
		{
			return;
		}
		
		// Are we fullscreen?
		fullScreen = app.getConfigInt("GALLERY.FullScreen") == 1;

		// Are we in wallpaper mode?
		wallpaperMode = app.getConfigInt("GALLERY.Wallpaper") == 1;
		
		// Default remote image match
		remoteImageMatch = "^https?://.*(tumblr\\.com|flickr\\.com|pinterest\\.com|pinimg\\.com|fbcdn|igcdn|i\\.imgur\\.com|instagram\\.com).*$";
		remoteImageMatch = app.getConfigString("GALLERY.RemoteImageMatch", remoteImageMatch);
		
		// Get the wallpaper height.
		if (wallpaperMode)
		{
			try
			{
				wallpaperManager = WallpaperManager.getInstance(getApplicationContext());
				wallpaperHeight = wallpaperManager.getDesiredMinimumHeight();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		// This covers both a failed WallpaperManager lookup and a zero desired height.
		// buildImageUrl depends on this value for size selection.
		if (wallpaperHeight <= 0) wallpaperHeight = app.tableHeight;
		
		category = extras.getString("category");
		if (category != null)
		{
			// Category display name falls back to the category.
			categoryDisplay = extras.getString("categoryDisplay");
			if (categoryDisplay == null || categoryDisplay.length() == 0) categoryDisplay = category;
			setContentView(R.layout.gallery_loading);
		}

		loadPopupAdAsync();
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}
	
	// Detect swipe events on main parent class, as the images will be consumers.
	@Override	
	public boolean onTouchEvent(MotionEvent event)
	{ 
		// The detector exists only after initViews, so touches during loading are not handled.
		if (gestureDetector != null)
			return gestureDetector.onTouchEvent(event);
		else
			return false;
	}
	
    public class GalleryGestureListener extends GestureDetector.SimpleOnGestureListener
    {
    	@Override
    	public void onShowPress(MotionEvent e)
    	{
    	}

    	@Override
    	public boolean onDown(MotionEvent e)
    	{
    		return false;
    	}
    	
    	@Override
    	public boolean onSingleTapConfirmed(MotionEvent e)
    	{
    		return false;
    	}
    	
    	@Override
    	public boolean onSingleTapUp(MotionEvent e)
    	{
        		return false;
    	}
    	
    	@Override
    	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
    	{
    		return false;
    	}
    	
    	@Override
    	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
    	{
    		try
    		{
        		// Without a popup, swipes page through the gallery.
    			if (popup == null)
    			{
    				// Paging, left/right is next/prev.
    				if ( (e1.getX() - e2.getX()) > 50 ||
    					 (e1.getY() - e2.getY()) > 100 )
    				{
    					if (hasNextPage)
    					{
    						page++;
    						showPage();
    					}
    					return true;
    				}
    				else if ( (e1.getX() - e2.getX()) < -50 ||
    						  (e1.getY() - e2.getY()) < -100 )
    				{
    					if (hasPreviousPage)
    					{
    						page--;
    						showPage();
    					}
    					return true;
    				}
    			}

    			// If popup, this is image swipe, so depaginate if needed.
    			else
    			{
            		// Paging, left/right is next/prev.
    				if ( (e1.getX() - e2.getX()) > 50 ||
    					 (e1.getY() - e2.getY()) > 100 )
    				{
    					// Special case: wrap-to-beginning when at end.
    					if (currentIndex + 1 < images.length())
    					{
    						// Set the current index and page for correct next/prev.
    						page = pageForIndex(currentIndex + 1);
    						showImage(currentIndex + 1);
    					}
    					else
    					{
    						// Swiping forward past the last image wraps to index 0 and page 0.
    						// Swiping back from index 0 wraps to the last image and that image's
    						// page.
    						showImage(0);
    						page = 0;
    					}
    					return true;
    				}
    				else if ( (e1.getX() - e2.getX()) < -50 ||
    						  (e1.getY() - e2.getY()) < -100 )
    				{
    					// Special case: wrap-to-end when at beginning.
    					if (currentIndex > 0)
    					{
    						// Set the current index and page for correct next/prev.
    						page = pageForIndex(currentIndex - 1);
    						showImage(currentIndex - 1);
    					}
    					else
    					{
    						page = pageForIndex(images.length() - 1);
    						showImage(images.length() - 1);
    					}
    					return true;
    				}
    			}
    		}
    		catch (Exception e)
    		{
    			e.printStackTrace();
    		}
    		return true;
    	}
    }
	
	// Back key escapes the preview popup.
	@Override
	public void onBackPressed()
	{
		try
		{
			if (popup != null)
            {
                dismissPopup();
            }

            // Default behavior - history/exit.
            else
            {
        		super.onBackPressed();
            }
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	// Dismiss the view image popup.
	public void dismissPopup()
	{
		if (popup == null) return;
		
		// In Favorites, the list is reloaded because the popup may have removed the image being
		// viewed. Other categories redraw only if popup swipes moved to another page.
		if (category.equals("Favorites"))
		{
			// Refresh the page, since a favorite may have been removed.
			try
			{
	    		images = loadFavorites();
				// A removal may leave the page past the last one, or no favorite at all.
				page = Math.max(0, Math.min(page, pageForIndex(images.length() - 1)));
				if (images.length() == 0)
					for (TableRow row : imageRows) row.setVisibility(View.INVISIBLE);
				showPage();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		else if (loadedPage != page)
		{
			showPage();
		}
		
		if (getBannerView() != null)
			getBannerView().setBackgroundColor(Color.TRANSPARENT);

		popup.dismiss();
		popup = null;
	}
	
	
	// Show the entire page, based on current page params.
	public final void showPage()
	{
		// An empty list, or a first item that is not an object, leaves the grid and header
		// untouched.
		if (images.optJSONObject(0) == null)
		{
			return;
		}

		app.logEvent("ACTION/ShowPage");

		// Show the entire page, based on current page params.
		int startIndex = page * pageSize;
		int endIndex = 0;
		loadedPage = page;
		hasPreviousPage = loadedPage > 0;
        hasNextPage = false;

        // Adjust total based on new counter.
		double pageCount = Math.ceil((double) images.length() / pageSize);
		headerLeft.setText(
			  " " + categoryDisplay +
			  " (" + (page + 1) + "/" + ((int) pageCount) + ")");

		for (int i = 0; i < pageSize; i++)
		{
			// If no more images on this page, hide the view and continue.
			endIndex = startIndex + i;
			imageViews[i].setVisibility(View.INVISIBLE);
			imageRows[i].setVisibility(View.INVISIBLE);
			if (i >= images.length()) continue;

			JSONObject thisImage = images.optJSONObject(startIndex + i);
			pageObjects[i] = thisImage;
			if (thisImage == null) continue;

			// Load using URL or identifier.
			String base = thisImage.optString("base");
			if (base == null) continue;
			
			String url;
			imageViews[i].setVisibility(View.VISIBLE);
			imageRows[i].setVisibility(View.VISIBLE);
			if (wallpaperMode)
			{
    			url = buildImageUrl(base, true);
			}
			else
			{
    			url = cdnUrl + "/" + base + "_tn0.jpg";
			}
	
			// Start the load.
			ImageLoader loader = new ImageLoader(imageViews[i], app, this, null, false);
			loader.load(url);
		
			// Each cell keeps its own index.
			final int clickIndex = startIndex + i;
			
			imageViews[i].setOnTouchListener(new View.OnTouchListener() { 
				public boolean onTouch(View v, MotionEvent event)
				{ 
					// Forwarding to the detector lets a swipe that starts on an image still page.
					// Returning false otherwise leaves the click listener free to fire.
					if (gestureDetector.onTouchEvent(event))
						return true;
					else
						return false;
				}
			});
			
			imageViews[i].setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					openImage(CollectionGalleryActivity.this, clickIndex);
				}
			});
		}
		
		// endIndex is the last slot of this page. With 9 images and pageSize 4, page 1 covers
		// indexes 4..7, and 8 < 9 gives a next page.
		if (endIndex + 1 < images.length()) hasNextPage = true;
		
		app.trackEvent(category + "/page/" + page);
	
		maybeShowPopup();
		getBannerView();
	}
	
	// Favorites are matched by base name.
	public final boolean isFavorite(String base)
	{
		if (base == null) return false;
		boolean found = false;
		// Reads favorites from preferences on each call.
		JSONArray otherFavorites = loadFavorites();
		
		for (int i = 0; i < otherFavorites.length(); i++)
		{
			JSONObject thisJson = otherFavorites.optJSONObject(i);
			if (thisJson == null) continue;
			String thisBase = thisJson.optString("base");
			if (thisBase == null) continue;
			if (base.equals(thisBase))
			{
				found = true;
				break;
			}
		}	
		return found;
	}
	
	// Save favorite using the preferences string.
	// Preferences hold an object of this format:
	// { Images = [ { "base": ... }, { "base": ... } ] }
	public final void saveFavorite(JSONObject imageObject, boolean add)
	{
		if (imageObject == null) return;
		String base = imageObject.optString("base");
		if (base == null) return;
		
		// First load existing.
		JSONArray otherFavorites = loadFavorites();
		JSONArray newFavorites = new JSONArray();
		
		// Add it now to the front of the new array if requested.
		int index = 0;
		
		// A newly added favorite goes first. The loop below drops any older entry with the same
		// base, so a base is stored at most once. With add false, the loop only removes that base.
		if (add)
		{
			try
			{
				newFavorites.put(index++, imageObject);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			
			}
		}
		
		// Copy the others, dropping any previous entry for this image.
		for (int i = 0; i < otherFavorites.length(); i++)
		{
			JSONObject thisJson = otherFavorites.optJSONObject(i);
			if (thisJson == null) continue;
			String thisBase = thisJson.optString("base");
			if (thisBase == null) continue;
			if (base.equals(thisBase)) continue;
			try
			{
				newFavorites.put(index++, thisJson);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}

		// Save.
		String savedImages = "{ Images = " + newFavorites + " }";
		app.prefsEditor.putString("Favorites", savedImages);
		app.prefsEditor.commit();
	}
	
	public final JSONArray loadFavorites()
	{
		// Load them using the preferences string, if it exists.
		String prefsFavorites = "{ Images: [] }";
		if (app.prefs != null) prefsFavorites = app.prefs.getString("Favorites", prefsFavorites);

		JSONArray favoriteImages = null;
		try
		{
			JSONTokener tokener = new JSONTokener(prefsFavorites);
			// Any parse failure, including a stored value that is not an object, is caught, so
			// this method never returns null. Callers get an empty array.
			JSONObject favoritesObj = (JSONObject) tokener.nextValue();
			favoriteImages = favoritesObj.getJSONArray("Images");
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		if (favoriteImages == null) favoriteImages = new JSONArray();

		return favoriteImages;
	}
	
	// Create the image URL we'll use to load.
	public final String buildImageUrl(String base, boolean thumbnail)
	{
		if (base == null) base = "";
		
		String imageUrl = cdnUrl + "/" + base;
		float fontScale = app.fontScale;
	
		// Wallpapers pick a size from the wallpaper height; thumbnails use the smallest.
		String sizeStr = null;
		String ext = ".jpg";
		if (wallpaperMode)
		{
		    int windowWidth = wallpaperHeight;
		    // A zero height is treated as 1138.
		    if (wallpaperHeight == 0) windowWidth = 1138;
	
		    if (thumbnail)
		    		sizeStr = "320";
		    else
		    {
    			// Wallpaper sizes are picked by height thresholds. A height of 1280 gives "1600",
    			// producing cdnUrl/base_wfa_1600.jpg. Thumbnails always use _wfa_320. Outside
    			// wallpaper mode, a thumbnail is base_tn0.jpg and a full image is base.jpg.
    			if (windowWidth >= 1700)
    					sizeStr = "2000";
    			else if (windowWidth >= 1200)
				    sizeStr = "1600";
    			else if (windowWidth >= 900)
    				sizeStr = "1138";
    			else if (windowWidth >= 560)
    				sizeStr = "800";
    			else
    				sizeStr = "480";

			app.logEvent("ACTION/WallpaperSize/" + sizeStr);
		    }

		    imageUrl += "_wfa_" + sizeStr;
		}
		else
		{
			if (thumbnail)
			{
				imageUrl += "_tn0";
			}
		}
		
		return imageUrl + ext;
	}
	
	// Show the image.
	public static void openImage(CollectionGalleryActivity parent, int index)
	{
		parent.showImage(index);
	}
	
	public final void showImage(int index)
	{
		JSONObject thisImage = images.optJSONObject(index);
		if (thisImage == null) return;
		
		// Get the base and remember where we were.
		String base = thisImage.optString("base");
		
		// Open the image.
		if (base != null)
		{
			app.logEvent("ACTION/ShowImage");

			// The popup is created once and reused for page flips.
			boolean newPopup = (popup == null);

			// These must be updated before the preload below, which reads them to choose the swipe
			// direction.
			previousIndex = currentIndex;
			currentIndex = index;

			// Only create the popup here if it does not yet exist.
			if (popup == null)
			{
				LayoutInflater layoutInflater = (LayoutInflater) getBaseContext().getSystemService(LAYOUT_INFLATER_SERVICE);
				popupView = layoutInflater.inflate(R.layout.view_image_hd, null);
				popup = new PopupWindow(popupView,  ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
				popupStatus = (TextView) popupView.findViewById(R.id.popup_status);
				popupNotice = (TextView) popupView.findViewById(R.id.popup_notice);
			
				// Scale the status message and notice text.
				app.scaleText(popupStatus);
				app.scaleText(popupNotice);
			}
			popup.setContentView(popupView);

			// Show it on the main view.
			final View mainParentLayout = findViewById(R.id.gallery_main);
		
			final ImageView imageView = (ImageView) popupView.findViewById(R.id.popup_image_view);
		
			try
			{
                progressBar = (ProgressBar) popupView.findViewById(R.id.popup_progress);
                progressBar.setVisibility(View.VISIBLE);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		
			// Limit the image size to the content view space.
			TableLayout popupMain = (TableLayout) popupView.findViewById(R.id.popup_main);
		
			// Keep the banner visible below the popup.
			View banner = getBannerView();
			if (banner != null)
			{
				// Shrinks the popup by the ad height so the banner stays visible below it.
				// dismissPopup restores the banner background.
				int popupAdHeight = findViewById(R.id.gallery_main).getHeight() - getAdHeight();
				popup.setHeight(popupAdHeight);
				banner.setBackgroundColor(Color.BLACK);
			}	
			popupMain.setBackgroundResource(R.drawable.background);
		
			// Adjust the layout so this all works properly.
			int numArtistLines = app.getConfigInt("GALLERY.ArtistMessageLines");
		
			// Determine the image names for the base image.
			String regularImageUrl = buildImageUrl(base, false);
			String thumbnailImageUrl = buildImageUrl(base, true);
		
			// Build the static image name.
			String staticName = cdnUrl + "/" + base + ".jpg";
		
			// Size the image from the table size, with minimums.
			int x_size = 320;
			int y_size = 310;
		
			float nudgeRatio = app.textScaleBase;
			// A near-zero scale would collapse the margins, so 1.0 is used instead.
			if (nudgeRatio < 0.01) nudgeRatio = 1.0f;
		
			if (app.tableWidth > x_size) x_size = app.tableWidth;
			if (app.tableHeight > y_size) y_size = app.tableHeight;
		
			// With tableHeight 1000, a scale of 1, a normal screen and an ad height of 50, y_size2
			// = 1000 - 100 - 50 = 850. Three artist lines take off 2 × 25 more, leaving 800.
			int x_size2 = (int) (x_size - 20 * nudgeRatio);
			int y_size2 = (int) (y_size - 100 * nudgeRatio);
			
			// Leave more room on large screens.
			if (app.isLargeScreen())
			{
				y_size2 -= 60 * app.textScaleBase;
				if (app.screenSize.equals("xlarge"))
					y_size2 -= 60 * app.textScaleBase;
			}
		
			y_size2 -= getAdHeight();
			if (numArtistLines > 1)
			{
				int adjustedSizeAd = 25;
				y_size2 -= (numArtistLines - 1) * adjustedSizeAd * nudgeRatio;
			}
		
			// We set the min and max to non image width/height.
			imageView.setMinimumHeight(y_size2);
			imageView.setMaxHeight(y_size2);
			imageView.setMaxWidth(x_size2);
			imageView.setMinimumWidth(x_size2);
		
			imageView.setLayoutParams(new TableRow.LayoutParams(x_size2, y_size2));
			
			// Start from a cached bitmap, if any, to reduce blinks.
			Bitmap initialBitmap = (Bitmap) app.settingsMap.get(regularImageUrl);
			// Falls back to the bitmap cached under the thumbnail URL when none is cached under
			// the full URL.
			if (initialBitmap == null)
			{
    		    	initialBitmap = (Bitmap) app.settingsMap.get(thumbnailImageUrl);
			}
			
			final ImageLoader imageLoader = new ImageLoader(imageView, app, this, initialBitmap, true);
			if (fullScreen)
			{
				imageLoader.fullScreenLayout = popupMain;
				imageView.setVisibility(View.GONE);
			}
		
			int argb = app.actionBarColor;
			if (argb != 0)
			{
				TableLayout actionBarTable = (TableLayout) popupView.findViewById(R.id.view_action_bar);
				actionBarTable.setBackgroundColor(argb);
			}
		
			// A remote url in the item can appear as "img"; use it if it matches, caching under the regular url.
			try
			{
				String remoteUrl = thisImage.optString("img");
				// Only http(s) URLs that also match the configured remote pattern are loaded
				// directly. The result is cached under the regular CDN URL so later lookups by
				// that key can find it.
				if (remoteUrl != null && remoteUrl.matches("^https?:.*$") && remoteUrl.matches(remoteImageMatch))
				{
			    		imageLoader.cacheUrl = regularImageUrl;
			    		imageLoader.load(remoteUrl);
				}
				else
					imageLoader.load(regularImageUrl);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}

			// Preload the next image in the swipe direction.
			if (previousIndex <= currentIndex)
	    		preloadImage(currentIndex + 1);
			else
	    		preloadImage(currentIndex - 1);

			imageView.setOnClickListener(new PopupImageClickListener(CollectionGalleryActivity.this, this, imageView, thisImage));
			popupView.setOnClickListener(new PopupRootClickListener(CollectionGalleryActivity.this, this, imageView, thisImage));
			popupView.setOnTouchListener(new PopupRootTouchListener(CollectionGalleryActivity.this));
			imageView.setOnTouchListener(new PopupImageTouchListener(CollectionGalleryActivity.this));
		
			// Set the handlers for the icons.
			ImageView cancelIcon = (ImageView) popupView.findViewById(R.id.i_action_cancel);
			cancelIcon.setOnClickListener(new CancelActionListener(CollectionGalleryActivity.this, this));

			ImageView shareIcon = (ImageView) popupView.findViewById(R.id.i_action_share);
			shareIcon.setOnClickListener(new ShareImageListener(CollectionGalleryActivity.this, imageLoader, staticName, thisImage, this));

			// Show the artist only if configured.
			ImageView artistIcon = (ImageView) popupView.findViewById(R.id.i_action_about);
			String artistMessage = app.getConfigString("GALLERY.ArtistMessage", "");
			if (artistMessage.length() > 0)
				artistIcon.setOnClickListener(new AboutArtistListener(CollectionGalleryActivity.this, thisImage));
			else
				artistIcon.setVisibility(View.GONE);
		
			ImageView pictureIcon = (ImageView) popupView.findViewById(R.id.i_action_save);
			pictureIcon.setOnClickListener(new SaveImageListener(CollectionGalleryActivity.this, imageLoader, this, base));

			ImageView favoriteIcon = (ImageView) popupView.findViewById(R.id.i_action_favorite);
			if (!favoritesHidden && isFavorite(base))
				favoriteIcon.setImageResource(R.drawable.i_rating_important_marked);
			else
				favoriteIcon.setImageResource(R.drawable.i_rating_important);
			favoriteIcon.setOnClickListener(new FavoriteToggleListener(CollectionGalleryActivity.this, this, base, thisImage, favoriteIcon));
		
			// Show swipe instructions on a new popup.
			String swipeText = newPopup ? "< swipe left/right >" : " ";
 		
			if (numArtistLines > 1)
			{
				popupStatus.setLines(numArtistLines);
				popupStatus.setSingleLine(false);
			}
		
			// OK, now set the text and clickables.
			TextView statusBox = popupStatus;
			// Clears text and clickability left over from the previous image, since the popup and
			// its status view are reused.
			resetPopupText(statusBox);
		
			// Now load the text message.
			if (app.getConfigInt("GALLERY.ArtistOnLoad") == 1)
			{
				String msg = formatArtistMessage(thisImage);
				if (msg == null) msg = "";
				if (msg.length() <= 0) msg = swipeText;
				artistMessage = app.getConfigValue("GALLERY.ArtistMessage");
				// A message template containing %U or %S goes through setArtistInfo, which can
				// make the status clickable. Otherwise the text stays plain, and an empty message
				// falls back to the swipe hint.
				if (artistMessage != null && artistMessage.matches("^[\\s\\S]*%[US][\\s\\S]*$"))
				    setArtistInfo(popupStatus, thisImage);   // NOTE sets and swaps the clickability
				else
					statusBox.setText(msg);
			}
			else
				statusBox.setText(swipeText);
		
			popup.showAtLocation(mainParentLayout, Gravity.TOP, 0, 0);

			app.trackEvent(category + "/image/" + currentIndex);
		}
		
		maybeShowPopup();
		
		getBannerView();
	}
	
	// Helper method to return a page for a viewed image index.
	public final int pageForIndex(int index)
	{
		// Converts a zero-based image index to its zero-based page. With pageSize 4, index 3 gives
		// ceil(4/4) - 1 = 0 and index 5 gives ceil(6/4) - 1 = 1.
		double pageCount = Math.ceil((double) (index + 1) / pageSize);
		return ((int) pageCount) - 1;

	}
	
	// Format the artist/copyright message.
	public final String formatArtistMessage(JSONObject thisImage)
	{
		String information = "";
		String info = thisImage.optString("art");
		try
		{
			String msg = app.getConfigValue("GALLERY.ArtistMessage");
			if (msg != null && msg.length() > 0)
			{
				// The message can contain %A for artist, %S for source trimmed, %U for
				// source full, and %L for the mapped license.
				msg = msg.replace("%A", info);
		
				// Without any other field we need an artist.
				if (!msg.matches("^[\\s\\S]*%[ULS][\\s\\S]*$") && info.length() == 0)
					return "";

				// For license, we first convert to a string, then we can map it if we want.
				String lic = thisImage.optString("lic", "");
				lic = mapLicense(lic);

				// Replacing %S before %U matters only for ordering. %S gets the shortened source
				// and %U the full one.
				String url = thisImage.optString("src");
				msg = msg.replace("%S", shortenUrl(url));
				msg = msg.replace("%U", url);
				msg = msg.replace("%L", lic);
				information = msg;
			}
			else
				information = info;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return information.trim();
	}
	
	// Shorten a long URL to its start and end so it fits on one line.
	public final String shortenUrl(String in)
	{
		String out = in;
		try
		{
			// Only strings over 40 characters are cut, keeping the first 24 and last 14 around
			// "...". A 60-character URL becomes 41 characters.
			if (out != null && out.length() > 40)
			    out = out.replaceAll("^(.{24}).*(.{14})$", "$1...$2");
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return out;
	}

	// Set the info text for about artist button.
	public final void setArtistInfo(TextView view, JSONObject thisImage) 
	{
		String msg = app.getConfigString("GALLERY.ArtistMessage", "");
		if (msg == null || msg.length() == 0) return;
	
		String src = thisImage.optString("src");
		String info = shortenUrl(src);
		if (msg.matches("^[\\s\\S]*%[US][\\s\\S]*$"))
	    		info = formatArtistMessage(thisImage);
	
		// A web source makes the text clickable.
		view.setText(info);
		boolean hotSpot = false;
		// Only a source containing an http(s) URL makes the text clickable. A click opens that
		// source.
		if (src.matches("^.*https?://.*$")) hotSpot = true;
		if (hotSpot)
		{
		    SpannableString url = new SpannableString(info);
		    view.setText(url);
	    		view.setClickable(true);
	    		view.setOnClickListener(new View.OnClickListener()
		    {
		        @Override
		        public void onClick(android.view.View v)
		        {
		    			app.trackEvent("ACTION/AboutClick");
		    			Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(src));
		    			startActivity(i);
		        }
		    });
		}
	}
	
	public final String mapLicense(String license)
	{
		// Turn the license to a display name if config exists.
		// Configured to be of the form: GALLERY.ArtistLicenseMap.%L
		if (license != null && license.length() > 0)
		{
			String configName = "GALLERY.ArtistLicenseMap." + license;
			String replace = app.getConfigValue(configName);
			// An unmapped license key is returned unchanged. An empty license skips the lookup.
			if (replace != null) license = replace;
		}
		return license;
	}
	
	// Save the image to an album folder on external storage.
	public final void saveBitmap(Bitmap save, String base, TextView statusBox)
	{
		String saved = null;
		// Records the last step reached, so a failure is reported as ImageSaveError/<step>.
		String STEP = "";
		String path = Environment.getExternalStorageDirectory().toString();
		
		String saveFolder = app.getConfigValue("GALLERY.DownloadDirectory");
		if (saveFolder == null)
		{
			// Default the album name to the title, or the app name, with all spaces stripped out.
			String title = app.getConfigValue("VIEW.Title");
			// Album names have spaces stripped. When no download directory is configured, the
			// title is used, or the app name if there is no title.
			saveFolder = (title == null ? app.getConfigValue("NAME") : title).replace(" ", "");
		}
				
		if (saveFolder != null)
		{
			try
			{
				// The name depends only on folder and base. Saving the same image again deletes
				// and overwrites the earlier file instead of adding a copy.
				String fstub = saveFolder + "-save-" + base + base.hashCode();
				STEP = "newFileDir";
				File mediaFileDir = new File(path + "/" + saveFolder);
				STEP = "mkdir";
				mediaFileDir.mkdirs();
				STEP = "newFile";
				File image = new File(mediaFileDir, fstub + ".jpg");
				STEP = "fileExists";
				if (image.exists())
				{
				    STEP = "fileDelete";
				    image.delete();
				}
				STEP = "fileOut";
				FileOutputStream out = new FileOutputStream(image);
				STEP = "compressOut";
				try
				{
					save.compress(Bitmap.CompressFormat.JPEG, 95, out);
					out.flush();
				}
				finally
				{
					out.close();
				}
		
				STEP = "mediaURI";
				Uri fileUri = Uri.fromFile(image);
				saved = fileUri.toString();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		
		// Now let the media scanner see it.
		if (saved != null)
		{
			try
			{
				// The media scanner broadcast lets gallery apps list the new file.
				this.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse(saved)));
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			statusBox.setText("< Saved to Album " + saveFolder + " >");
			app.trackEvent("ACTION/ImageSaveImage");
		}
		else
		{
			statusBox.setText("< Save Error >");
			app.trackEvent("ACTION/ImageSaveError/" + STEP);
		}
	}
	
	public final void setAsWallpaper(Bitmap save, TextView statusBox)
	{
		// Without a WallpaperManager, outside wallpaper mode or after a failed lookup, this does
		// nothing and leaves the status text unchanged.
		if (wallpaperManager == null) return;
		
		try
		{
			wallpaperManager.setBitmap(save);
			statusBox.setText("< Save Wallpaper Success! >");
			app.trackEvent("ACTION/Wallpaper");
		}
		catch (IOException e)
		{
			statusBox.setText("< Save Wallpaper Error >");
			e.printStackTrace();
			app.trackEvent("ACTION/WallpaperError");
		}
	}
	
	// Reset the usual popup text, unclickable.
	public final void resetPopupText(TextView statusBox)
	{
		statusBox.setText(" ");
		statusBox.setClickable(false);
		statusBox.setOnClickListener(new ClearTextClickListener(CollectionGalleryActivity.this));
	}
	
	@Override
	public void attachBannerAd(TableLayout adRoot)
	{
	    super.attachBannerAd(adRoot);
	}

	// Count kept images per day; past the configured limit, offer the upgrade.
	public static boolean checkThrottle(CollectionGalleryActivity activity)
	{
		MainApplication app = activity.app;
		boolean throttled = false;
		if (!app.proVersion)
		{
			int limit = app.getConfigInt("FEATURE.KeepImageLimit");
			if (limit > 0)
			{
				int count = activity.app.prefs.getInt("ThrottleValue", 0);
				String lastDay = activity.app.prefs.getString("ThrottleDay", "");
				String today = activity.app.getTodayDate();
				// The counter is per calendar day, keyed on the string from getTodayDate. The
				// first keep of a new day resets it to 1.
				if (today.equals(lastDay))
				{
					count = count + 1;
					activity.app.prefsEditor.putInt("ThrottleValue", count);
				}
				else
				{
					activity.app.prefsEditor.putString("ThrottleDay", today);
					activity.app.prefsEditor.putInt("ThrottleValue", 1);
					count = 1;
				}
				// Committed before the dialog, so the count is kept even if showing the dialog
				// fails.
				activity.app.prefsEditor.commit();

				// With a limit of 3, the fourth keep of the day shows the upgrade dialog and
				// returns true. Pro users and a limit of 0 or less are never throttled.
				if (count > limit)
				{
					activity.app.trackEvent("ACTION/ThrottleAlert");
					String limitMessage = activity.app.getConfigValue("FEATURE.KeepImageLimitMessage");
					String proName = activity.app.getConfigValue("APB.Name");
					if (proName == null) proName = activity.app.getConfigValue("NAME");
					String title = "Upgrade to " + proName + "!";
					String message = limitMessage.replace("%@", "" + proName).replace("%L", "" + limit);
					String proUrl = activity.app.getConfigValue("APB.URL");

					AlertDialog.Builder builder = new AlertDialog.Builder(activity);
					builder.setCancelable(true);
					builder.setTitle(title);
					builder.setMessage(message);
					builder.setInverseBackgroundForced(true);
					builder.setPositiveButton("Upgrade to Pro!", new UpgradeClickListener(activity, proUrl));
					builder.setNegativeButton("No Thanks", new CancelDialogListener(activity));
					AlertDialog dialog = builder.create();
					try
					{
						dialog.show();
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
					throttled = true;
				}
			}
		}
		return throttled;
	}
	
	// Preload the image at index, wrapping around at the edges.
	public final void preloadImage(int index)
	{
		if (this.images == null) return;
		// Wraps at both ends: -1 becomes the last index, and length becomes 0.
		if (index < 0) index = this.images.length() - 1;
		if (index >= this.images.length()) index = 0;
    
		JSONObject thisImage = this.images.optJSONObject(index);
		if (thisImage == null) return;
		String base = thisImage.optString("base");
		if (base == null) return;
		String url;
	
		ImageView view = new ImageView(this);
		// Preloads use the thumbnail URL, which is the second key showImage checks in settingsMap
		// for its starting bitmap.
		url = buildImageUrl(base, true);
		ImageLoader loader = new ImageLoader(view, app, this, null, false);
 
		// Set action bar color.
	    int argb = app.actionBarColor;
	    if (argb != 0)
	    {
	    	TableLayout actionBarTable = (TableLayout) popupView.findViewById(R.id.view_action_bar);
	    	actionBarTable.setBackgroundColor(argb);
	    }
	    
		// Begin the load.
		try
		{
			loader.load(url);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}

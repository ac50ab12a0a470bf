package com.zalvonex.gallery;

import android.content.Context;
import android.view.View;

import com.zalvonex.collection.CollectionGalleryActivity;

// Keeps the loaded image in the album folder and, in wallpaper mode, sets it as the wallpaper, unless
// the day's keep limit is reached.
public class SaveImageListener implements View.OnClickListener
{
	public ImageLoader imageLoader;
	public CollectionGalleryActivity activity;
	public String base;

	public SaveImageListener(Context context, ImageLoader imageLoader, CollectionGalleryActivity activity, String base)
	{
		this.imageLoader = imageLoader;
		this.activity = activity;
		this.base = base;
	}

	public void onClick(View v)
	{
		// Nothing to keep before the image has loaded.
		if (imageLoader.bitmap == null) return;
		if (CollectionGalleryActivity.checkThrottle(activity)) return;

		activity.saveBitmap(imageLoader.bitmap, base, activity.popupStatus);
		activity.setAsWallpaper(imageLoader.bitmap, activity.popupStatus);
	}
}

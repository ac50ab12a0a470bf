package com.zalvonex.gallery;

import android.content.Context;
import android.view.View;

import com.zalvonex.collection.CollectionGalleryActivity;

import org.json.JSONObject;

// Shares the loaded image, with its URL as the text and the app's name as the subject.
public class ShareImageListener implements View.OnClickListener
{
	public ImageLoader imageLoader;
	public String staticName;
	public CollectionGalleryActivity activity;

	public ShareImageListener(Context context, ImageLoader imageLoader, String staticName, JSONObject image, CollectionGalleryActivity activity)
	{
		this.imageLoader = imageLoader;
		this.staticName = staticName;
		this.activity = activity;
	}

	public void onClick(View v)
	{
		activity.shareImage(staticName, activity.app.getConfigValue("NAME"), imageLoader.bitmap);
	}
}

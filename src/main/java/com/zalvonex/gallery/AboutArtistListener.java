package com.zalvonex.gallery;

import android.view.View;

import com.zalvonex.collection.CollectionGalleryActivity;

import org.json.JSONObject;

// Shows the artist line of the image in the popup's status text.
public class AboutArtistListener implements View.OnClickListener
{
	public CollectionGalleryActivity activity;
	public JSONObject image;

	public AboutArtistListener(CollectionGalleryActivity activity, JSONObject image)
	{
		this.activity = activity;
		this.image = image;
	}

	public void onClick(View v)
	{
		activity.setArtistInfo(activity.popupStatus, image);
	}
}

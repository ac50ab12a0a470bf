package com.zalvonex.gallery;

import android.content.Context;
import android.widget.ImageView;

import com.zalvonex.collection.CollectionGalleryActivity;

import org.json.JSONObject;

// A tap beside the popup image closes the popup.
public class PopupRootClickListener extends CancelActionListener
{
	public PopupRootClickListener(Context context, CollectionGalleryActivity activity, ImageView imageView, JSONObject image)
	{
		super(context, activity);
	}
}

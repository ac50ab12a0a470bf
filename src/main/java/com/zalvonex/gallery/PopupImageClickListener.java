/*
 * Toggles the popup's action bar on each click: a VISIBLE bar becomes GONE, and any other state
 * makes it VISIBLE.
 */
package com.zalvonex.gallery;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.zalvonex.collection.CollectionGalleryActivity;
import com.zalvonex.wallpaper.R;

import org.json.JSONObject;

// A tap on the popup image shows or hides the action bar.
public class PopupImageClickListener implements View.OnClickListener
{
	public CollectionGalleryActivity activity;

	public PopupImageClickListener(Context context, CollectionGalleryActivity activity, ImageView imageView, JSONObject image)
	{
		this.activity = activity;
	}

	public void onClick(View v)
	{
		// The bar is looked up in activity.popupView when the click arrives, so the popup must
		// already be inflated and contain this id.
		View actionBar = activity.popupView.findViewById(R.id.view_action_bar);
		actionBar.setVisibility(actionBar.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
	}
}

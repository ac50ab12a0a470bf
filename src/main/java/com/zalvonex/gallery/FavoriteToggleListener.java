package com.zalvonex.gallery;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.zalvonex.collection.CollectionGalleryActivity;
import com.zalvonex.wallpaper.R;

import org.json.JSONObject;

// Adds the image to the favorites, or removes it when it is one, and shows the new state on the star.
public class FavoriteToggleListener implements View.OnClickListener
{
	public CollectionGalleryActivity activity;
	public String base;
	public JSONObject image;
	public ImageView favoriteIcon;

	public FavoriteToggleListener(Context context, CollectionGalleryActivity activity, String base, JSONObject image, ImageView favoriteIcon)
	{
		this.activity = activity;
		this.base = base;
		this.image = image;
		this.favoriteIcon = favoriteIcon;
	}

	public void onClick(View v)
	{
		boolean add = !activity.isFavorite(base);
		activity.saveFavorite(image, add);
		favoriteIcon.setImageResource(add ? R.drawable.i_rating_important_marked : R.drawable.i_rating_important);
	}
}

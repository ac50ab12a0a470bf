package com.zalvonex.gallery;

import android.view.MotionEvent;
import android.view.View;

import com.zalvonex.collection.CollectionGalleryActivity;

// Hands touches on the popup image to the gallery's gesture detector, so a swipe moves between images.
public class PopupImageTouchListener implements View.OnTouchListener
{
	public CollectionGalleryActivity activity;

	public PopupImageTouchListener(CollectionGalleryActivity activity)
	{
		this.activity = activity;
	}

	public boolean onTouch(View v, MotionEvent event)
	{
		return activity.gestureDetector.onTouchEvent(event);
	}
}

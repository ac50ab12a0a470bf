package com.zalvonex.gallery;

import com.zalvonex.collection.CollectionGalleryActivity;

// Touches beside the popup image swipe between images too.
public class PopupRootTouchListener extends PopupImageTouchListener
{
	public PopupRootTouchListener(CollectionGalleryActivity activity)
	{
		super(activity);
	}
}

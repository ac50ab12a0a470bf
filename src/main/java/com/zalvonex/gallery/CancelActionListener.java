/*
 * Closes the gallery popup on a click by calling dismissPopup on the stored activity, and
 * PopupRootClickListener inherits this same behaviour.
 */
package com.zalvonex.gallery;

import android.content.Context;
import android.view.View;

import com.zalvonex.collection.CollectionGalleryActivity;

// The cancel icon closes the popup.
public class CancelActionListener implements View.OnClickListener
{
	public CollectionGalleryActivity activity;

	public CancelActionListener(Context context, CollectionGalleryActivity activity)
	{
		this.activity = activity;
	}

	public void onClick(View v)
	{
		activity.dismissPopup();
	}
}

package com.zalvonex.collection;

import android.view.View;
import android.widget.TextView;

// A tap on the popup's status text clears it.
public class ClearTextClickListener implements View.OnClickListener
{
	public CollectionGalleryActivity activity;

	public ClearTextClickListener(CollectionGalleryActivity activity)
	{
		this.activity = activity;
	}

	public void onClick(View v)
	{
		activity.resetPopupText((TextView) v);
	}
}

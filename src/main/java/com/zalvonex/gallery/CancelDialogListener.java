package com.zalvonex.gallery;

import android.app.Activity;
import android.content.DialogInterface;

// The keep-limit dialog's other button closes it.
public class CancelDialogListener implements DialogInterface.OnClickListener
{
	public CancelDialogListener(Activity activity)
	{
	}

	public void onClick(DialogInterface dialog, int which)
	{
		dialog.cancel();
	}
}

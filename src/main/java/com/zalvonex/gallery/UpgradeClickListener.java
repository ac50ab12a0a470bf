/*
 * Opens the stored proUrl in a viewer chosen by the system, through an ACTION_VIEW intent started
 * from the given activity.
 */
package com.zalvonex.gallery;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

// The keep-limit dialog's upgrade button opens the Pro app's page.
public class UpgradeClickListener implements DialogInterface.OnClickListener
{
	public Activity activity;
	public String proUrl;

	public UpgradeClickListener(Activity activity, String proUrl)
	{
		this.activity = activity;
		this.proUrl = proUrl;
	}

	public void onClick(DialogInterface dialog, int which)
	{
		// The which argument is ignored, so any dialog button bound to this listener opens the
		// page.
		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(proUrl)));
	}
}

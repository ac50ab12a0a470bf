package com.zalvonex.main;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

/**
 * The bonus apps screen: the publisher's other apps, from the page that PUB.BonusAppsURL names.
 * Back closes it.
 */
public class BonusAppsActivity extends Activity
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		MainApplication app = (MainApplication) getApplicationContext();
		WebView webView = new WebView(this);
		setContentView(webView);
		webView.loadUrl(app.getConfigValue("PUB.BonusAppsURL"));
	}
}

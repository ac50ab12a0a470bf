/*
 * Sets up the running app variant before the inherited activity start-up runs. The last
 * dot-separated segment of the package name picks the build flavor and whether ads are on, and for
 * the ad-supported variants it also picks the ad identifiers. A package whose last segment matches
 * no branch stops start-up with an exception.
 */
package com.zalvonex.collection;

import android.os.Bundle;

import com.zalvonex.main.MainApplication;

public class CollectionConfigActivity extends CollectionActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {

		app = ((MainApplication)getApplicationContext());

		// Figure out what app we're running as
		String appId = app.getPackageName();
		// The split takes a regular expression, so the dot is escaped; for a package ending
		// ".lovepro" the last element, and so appBase, is "lovepro".
		String[] ary = appId.split("\\.");
		String appBase = ary[ary.length -1];
		adUnitPrefix = "ADMOB_PUBLISHER_ID";

		if (appBase == null)
			throw new RuntimeException("no app defined for CONFIG_JSON, appBase: "+appBase+", appID: "+appId);

		if (appBase.equals("bible")) {
			buildFlavor = "bible-android";
			adsEnabled = true;
			APP_ID = "ADMOB_APP_ID_BIBLE";
			BANNER_AD_UNIT="ADMOB_BANNER_UNIT_BIBLE";
			INTERSTITIAL_AD_UNIT="ADMOB_INTERSTITIAL_UNIT_BIBLE";
		} else if (appBase.equals("biblepro")) {
			buildFlavor = "bible-pro-android";
			adsEnabled = false;
		}

		if (appBase.equals("love")) {
			buildFlavor = "love-android";
			adsEnabled = true;
			APP_ID = "ADMOB_APP_ID_LOVE";
			BANNER_AD_UNIT="ADMOB_BANNER_UNIT_LOVE";
			INTERSTITIAL_AD_UNIT="ADMOB_INTERSTITIAL_UNIT_LOVE";
		} else if (appBase.equals("lovepro")) {
			buildFlavor = "love-pro-android";
			adsEnabled = false;
		}

		if (appBase.equals("quotes")) {
			buildFlavor = "quotes-android";
			adsEnabled = true;
			APP_ID = "ADMOB_APP_ID_QUOTES";
			BANNER_AD_UNIT="ADMOB_BANNER_UNIT_QUOTES";
			INTERSTITIAL_AD_UNIT="ADMOB_INTERSTITIAL_UNIT_QUOTES";
		} else if (appBase.equals("quotespro")) {
			buildFlavor = "quotes-pro-android";
			adsEnabled = false;
		}

		if (appBase.equals("funny")) {
			buildFlavor = "funny-android";
			adsEnabled = true;
			APP_ID = "ADMOB_APP_ID_FUNNY";
			BANNER_AD_UNIT="ADMOB_BANNER_UNIT_FUNNY";
			INTERSTITIAL_AD_UNIT="ADMOB_INTERSTITIAL_UNIT_FUNNY";
		} else if (appBase.equals("funnypro")) {
			buildFlavor = "funny-pro-android";
			adsEnabled = false;
		}

		if (appBase.equals("wallpaper")) {
			buildFlavor = "wallpaper-android";
			adsEnabled = true;
			APP_ID = "ADMOB_APP_ID_WALLPAPER";
			BANNER_AD_UNIT="ADMOB_BANNER_UNIT_WALLPAPER";
			INTERSTITIAL_AD_UNIT="ADMOB_INTERSTITIAL_UNIT_WALLPAPER";
		} else if (appBase.equals("wallpaperpro")) {
			buildFlavor = "wallpaper-pro-android";
			adsEnabled = false;
		}


		// A null flavor here means no branch above matched, for example a package ending in
		// ".other".
		if (buildFlavor == null)
			throw new RuntimeException("no app defined for CONFIG_JSON, appBase: "+appBase+", appID: "+appId);

		// Runs only after every field above is set, so the inherited start-up sees the chosen
		// flavor and ad settings.
		super.onCreate(savedInstanceState);
	}

}

// Stand-in for the mobile ads SDK's MobileAds: initialising starts no ad service.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
	public static void initialize(Context context, String applicationId) {
	}

	public static String getVersionString() {
		return "stand-in";
	}
}

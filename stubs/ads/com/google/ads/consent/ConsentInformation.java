// Stand-in for the consent SDK's ConsentInformation: no consent service is asked; the answer comes from
// the debug geography alone.
package com.google.ads.consent;

import android.content.Context;

public class ConsentInformation {
	private static ConsentInformation instance;
	private DebugGeography debugGeography;

	public static synchronized ConsentInformation getInstance(Context context) {
		if (instance == null) instance = new ConsentInformation();
		return instance;
	}

	public void addTestDevice(String deviceId) {
	}

	public void setDebugGeography(DebugGeography geography) {
		debugGeography = geography;
	}

	public void requestConsentInfoUpdate(String[] publisherIds, ConsentInfoUpdateListener listener) {
		listener.onConsentInfoUpdated(ConsentStatus.UNKNOWN);
	}

	public boolean isRequestLocationInEeaOrUnknown() {
		return debugGeography == DebugGeography.DEBUG_GEOGRAPHY_EEA;
	}
}

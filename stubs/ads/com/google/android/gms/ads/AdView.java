// Stand-in for the mobile ads SDK's banner AdView: a plain view that shows no ad; loadAd reports a load
// to its listener at once.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {
	private AdListener adListener;

	public AdView(Context context) {
		super(context);
	}

	public void setAdSize(AdSize adSize) {
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void setAdListener(AdListener adListener) {
		this.adListener = adListener;
	}

	public void loadAd(AdRequest request) {
		if (adListener != null) adListener.onAdLoaded();
	}

	public void destroy() {
		adListener = null;
	}
}

// Stand-in for the mobile ads SDK's AdRequest: it is sent to no ad server, so the extras go nowhere.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Bundle;

public class AdRequest {
	public boolean isTestDevice(Context context) {
		return false;
	}

	public static class Builder {
		public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle extras) {
			return this;
		}

		public AdRequest build() {
			return new AdRequest();
		}
	}
}

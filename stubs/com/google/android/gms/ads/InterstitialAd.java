// Stand-in for Google's interstitial ad (com.google.android.gms.ads.InterstitialAd): it keeps the ad unit
// and the request, and logs instead of showing an ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class InterstitialAd {
	private String adUnitId;
	private AdRequest adRequest;

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public void loadAd(AdRequest adRequest) {
		this.adRequest = adRequest;
	}

	public void show() {
		// Counts as loaded once loadAd is called. The real ad shows only after it finishes
		// loading.
		if (adRequest != null) {
			Log.i("Ads", "interstitial " + adUnitId + " shown");
		}
	}
}

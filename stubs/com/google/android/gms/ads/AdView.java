// Stand-in for Google's banner ad view (com.google.android.gms.ads.AdView): an empty view that logs the
// request it is given instead of showing an ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void loadAd(AdRequest adRequest) {
		Log.i("Ads", "banner requested for test devices " + adRequest.testDevices);
	}
}

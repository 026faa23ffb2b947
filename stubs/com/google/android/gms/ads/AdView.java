// Stand-in for the ad service's banner view, which can't be had here and is not rebuilt: an empty
// view the panels can hold. No request leaves the machine and no ad is shown.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {

	AdSize adSize;
	String adUnitId;
	AdRequest lastRequest;

	public AdView(Context context) {
		super(context);
	}

	public void setAdSize(AdSize adSize) {
		this.adSize = adSize;
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	/** Keeps the request; nothing is fetched. */
	public void loadAd(AdRequest request) {
		lastRequest = request;
	}
}

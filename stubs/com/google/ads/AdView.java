// Stand-in for the ad SDK's banner view, which this project does not ship: a plain View that the
// app can add to its layout. It loads and shows no ad.
package com.google.ads;

import android.app.Activity;
import android.view.View;

public class AdView extends View {
	/**
	 * Unlike the SDK's banner, this ignores the size and the unit id.
	 */
	public AdView(Activity activity, AdSize adSize, String adUnitId) {
		super(activity);
	}

	public void loadAd(AdRequest request) {
	}

	public void destroy() {
	}
}

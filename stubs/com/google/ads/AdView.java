/*
 * Stand-in for the ad network's banner view, which is not rebuilt here: a plain
 * empty view that a layout can hold; it loads and shows no ad.
 */
package com.google.ads;

import android.app.Activity;
import android.widget.LinearLayout;

public class AdView extends LinearLayout {

	public AdView(Activity activity, AdSize size, String adUnitId) {
		super(activity);
	}

	public void loadAd(AdRequest request) {
	}

	public void destroy() {
	}
}

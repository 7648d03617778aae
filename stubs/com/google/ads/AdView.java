// Stand-in for the ads SDK's banner view: a plain, empty view that loads and shows no ads.
package com.google.ads;

import android.app.Activity;
import android.view.View;

public class AdView extends View {
	public AdView(Activity activity, AdSize adSize, String adUnitId) {
		super(activity);
	}

	public void loadAd(AdRequest request) {
	}

	public void destroy() {
	}
}

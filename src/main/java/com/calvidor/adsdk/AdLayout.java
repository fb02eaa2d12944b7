/*
 * Builds the ad's view at construction: a black layout filled by one white, centered TextView.
 */
package com.calvidor.adsdk;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * The view of one ad: its text on a dark banner.
 */
final class AdLayout extends RelativeLayout {

	/** While set, RefreshHandler asks for no new ad. */
	static boolean refreshDisabled = false;

	private final AdData adData;

	AdLayout(AdData adData, Context context) {
		super(context);
		this.adData = adData;
		setBackgroundColor(Color.BLACK);
		TextView text = new TextView(context);
		text.setText(adData.text);
		text.setTextColor(Color.WHITE);
		text.setGravity(Gravity.CENTER);
		// MATCH_PARENT in both directions, so the text is centered over the whole banner.
		addView(text, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	final AdData getAdData() {
		return adData;
	}
}

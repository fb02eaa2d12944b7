/*
 * handle maps a ration's name to one of four adapter classes by exact, case-sensitive match, calls
 * the new adapter's handle method and returns the adapter. Any other name is logged and null is
 * returned. Each adapter reaches the layout only through a WeakReference, which willDestroy
 * clears. The two callOn helpers forward results to the layout's listener when one is set.
 */
package com.adwhirl.adapters;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

import com.adwhirl.AdWhirlLayout;
import com.adwhirl.obj.Ration;
import com.adwhirl.util.AdWhirlUtil;

/**
 * The base of the network adapters, and the one place that builds the adapter for a ration.
 */
public abstract class AdWhirlAdapter {
	/**
	 * Once willDestroy has run, get() on this reference returns null.
	 */
	protected final Reference<AdWhirlLayout> adWhirlLayoutReference;
	protected final Ration ration;

	public AdWhirlAdapter(AdWhirlLayout adWhirlLayout, Ration ration) {
		this.adWhirlLayoutReference = new WeakReference<AdWhirlLayout>(adWhirlLayout);
		this.ration = ration;
	}

	/** Builds the adapter of the ration's network and lets it place its view; null for an unknown network. */
	public static AdWhirlAdapter handle(AdWhirlLayout adWhirlLayout, Ration ration) {
		AdWhirlAdapter adapter;
		if ("Adwo".equals(ration.name)) adapter = new AdwoAdapter(adWhirlLayout, ration);
		else if ("Casee".equals(ration.name)) adapter = new CaseeAdapter(adWhirlLayout, ration);
		else if ("Domob".equals(ration.name)) adapter = new DomobAdapter(adWhirlLayout, ration);
		else if ("Jallatix".equals(ration.name)) adapter = new JallatixAdapter(adWhirlLayout, ration);
		else {
			AdWhirlUtil.log_e("AdWhirl SDK", "Unknown network: " + ration.name);
			return null;
		}
		// Runs before the adapter is returned, so the layout's currentAdapter does not yet point
		// to this adapter while handle runs.
		adapter.handle();
		return adapter;
	}

	public abstract void handle();

	/** The replaced adapter lets go of the layout, so its late results reach neither it nor its listener. */
	public void willDestroy() {
		AdWhirlUtil.log_d("AdWhirl SDK", "Adapter of " + ration.name + " will be destroyed");
		adWhirlLayoutReference.clear();
	}

	protected void callOnReceiveAd(AdWhirlLayout adWhirlLayout, String network) {
		if (adWhirlLayout.adWhirlListener != null) adWhirlLayout.adWhirlListener.onReceiveAd(adWhirlLayout, network);
	}

	protected void callOnFailedToReceiveAd(AdWhirlLayout adWhirlLayout, String network) {
		if (adWhirlLayout.adWhirlListener != null) adWhirlLayout.adWhirlListener.onFailedToReceiveAd(adWhirlLayout, network);
	}
}

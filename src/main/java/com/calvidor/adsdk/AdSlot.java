/*
 * Holds one reference, so a posted Runnable knows which layout to remove.
 */
package com.calvidor.adsdk;

/**
 * The place of a rotation: the layout that turns out, handed from applyRotation to the
 * AdTransitionRunnable that removes it.
 */
final class AdSlot {

	final AdLayout oldAd;

	AdSlot(AdLayout oldAd) {
		this.oldAd = oldAd;
	}
}

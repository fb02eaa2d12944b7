/*
 * Abstract pair of hide and show animations; AnimationRegistry hands out its fade, horizontal and
 * vertical subclasses by code.
 */
package com.jallatix.android;

import android.view.animation.Animation;

/**
 * Builds the pair of animations the banner's view switcher plays when a new ad replaces the shown
 * one. The argument is the ad size, from which a factory may take the distance to move.
 */
abstract class AnimationFactory {
	public abstract Animation createHideAnimation(int adSize);

	public abstract Animation createShowAnimation(int adSize);
}

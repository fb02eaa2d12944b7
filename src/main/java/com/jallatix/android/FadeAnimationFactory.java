/*
 * Supplies one-second alpha fades, 0 to 1 to show and 1 to 0 to hide; adSize is ignored.
 */
package com.jallatix.android;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

final class FadeAnimationFactory extends AnimationFactory {
	@Override
	public Animation createHideAnimation(int adSize) {
		AlphaAnimation disappearAnim = new AlphaAnimation(1, 0);
		disappearAnim.setDuration(1000L);
		return disappearAnim;
	}

	@Override
	public Animation createShowAnimation(int adSize) {
		AlphaAnimation appearAnim = new AlphaAnimation(0, 1);
		appearAnim.setDuration(1000L);
		return appearAnim;

	}
}

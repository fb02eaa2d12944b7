/*
 * Makes one-second horizontal slides for an ad of the given size. The hide slide moves the ad
 * right by its width, and the show slide brings it in from one width to the left of its place.
 */
package com.jallatix.android;

import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

final class HorizontalSlideAnimations extends AnimationFactory
  {
    @Override
    public final Animation createHideAnimation(int adSize)
    {
      Animation animation = new TranslateAnimation(0.0F, JallaTixAdSize.getSizeWidth(adSize), 0.0F, 0.0F);
      animation.setDuration(1000L);
      return animation;
    }

    @Override
    public final Animation createShowAnimation(int adSize)
    {
      Animation animation = new TranslateAnimation(-1.0F * JallaTixAdSize.getSizeWidth(adSize), 0.0F, 0.0F, 0.0F);
      animation.setDuration(1000L);
      return animation;
    }
  }

/*
 * Makes one-second vertical slides for an ad of the given size. The hide slide moves the ad down
 * by its height, and the show slide brings it in from one height above its place.
 */
package com.jallatix.android;

import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

final class VerticalSlideAnimations extends AnimationFactory
  {
    @Override
    public final Animation createHideAnimation(int adSize)
    {
      Animation animation = new TranslateAnimation(0.0F, 0.0F, 0.0F, JallaTixAdSize.getSizeHeight(adSize));
      animation.setDuration(1000L);
      return animation;
    }

    @Override
    public final Animation createShowAnimation(int adSize)
    {
      Animation animation = new TranslateAnimation(0.0F, 0.0F, -1.0F * JallaTixAdSize.getSizeHeight(adSize), 0.0F);
      animation.setDuration(1000L);
      return animation;
    }
  }

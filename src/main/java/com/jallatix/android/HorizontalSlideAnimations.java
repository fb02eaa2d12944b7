package com.jallatix.android;

import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * Slides the ad sideways by its width in pixels, taking one second each way.
 */
final class HorizontalSlideAnimations extends AnimationFactory
  {
    @Override
    public final Animation createHideAnimation(int adSize)
    {
      // Hide moves from rest to one width right, and show enters from one width left back to rest.
      Animation localAnimation = new TranslateAnimation(0.0F, JallaTixAdSize.getSizeWidth(adSize), 0.0F, 0.0F);
      localAnimation.setDuration(1000L);
      return localAnimation;
    }

    @Override
    public final Animation createShowAnimation(int adSize)
    {
      Animation localAnimation = new TranslateAnimation(-1.0F * JallaTixAdSize.getSizeWidth(adSize), 0.0F, 0.0F, 0.0F);
      localAnimation.setDuration(1000L);
      return localAnimation;
    }
  }

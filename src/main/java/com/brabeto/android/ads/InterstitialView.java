/*
 * A RelativeLayout with a static showing flag, read through isShowing, that every instance shares.
 */
package com.brabeto.android.ads;

import android.content.Context;
import android.widget.RelativeLayout;

/**
 * An interstitial ad over the activity; while one shows, the banners count as covered.
 */
final class InterstitialView extends RelativeLayout {
    private static boolean showing = false;

    InterstitialView(Context context) {
        super(context);
    }

    static final boolean isShowing() {
        return showing;
    }
}

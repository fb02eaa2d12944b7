/*
 * handle reads the display width in pixels and builds a JallaTixAdBanner with a matching size. It
 * sets the banner's refresh and animation, registers this adapter as listener, adds the banner and
 * starts the layout's daemon. An error callback detaches the listener, rolls over and reports the
 * failure. A hide callback only rolls over. A show callback resets rollover and posts the banner
 * for display.
 */
package com.adwhirl.adapters;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.widget.LinearLayout;

import com.adwhirl.AdWhirlLayout;
import com.adwhirl.obj.Extra;
import com.adwhirl.obj.Ration;
import com.adwhirl.util.AdWhirlUtil;
import com.jallatix.android.IJallaTixAdViewListener;
import com.jallatix.android.JallaTixAdBanner;
import com.jallatix.android.JallaTixAdSize;

/**
 * Places a JallaTixAdBanner in the layout, with the banner type picked from the screen width.
 */
public class JallatixAdapter  extends AdWhirlAdapter implements IJallaTixAdViewListener {
	JallaTixAdBanner adv;
	public JallatixAdapter(AdWhirlLayout adWhirlLayout, Ration ration) {
		super(adWhirlLayout, ration);
	}

	@Override
	public void handle() {
		AdWhirlLayout adWhirlLayout = adWhirlLayoutReference.get();
		if (adWhirlLayout == null) return;
		Activity activity = adWhirlLayout.activityReference.get();
		if (activity == null) return;
		Extra extra = adWhirlLayout.extra;
		
		// The metrics come from the activity's default display, so widthPixels is the physical
		// pixel width at the current orientation.
		DisplayMetrics dm = new DisplayMetrics();   
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		
		// banner size type chosen by screen width
		switch ( dm.widthPixels ) {
		// Only exact widths match. 320 gets 320X50, 540 gets 540X84, and 480 or any other width,
		// such as 720 or 600, falls through to 480X75.
		case 320:
			adv = new JallaTixAdBanner(activity, JallaTixAdSize.Size_320X50, ration.key, null,null);
			break;
		case 480:
			adv = new JallaTixAdBanner(activity, JallaTixAdSize.Size_480X75, ration.key, null,null);
			break;
		case 540:
			adv = new JallaTixAdBanner(activity, JallaTixAdSize.Size_540X84, ration.key, null,null);
			break;
		default:
			adv = new JallaTixAdBanner(activity, JallaTixAdSize.Size_480X75, ration.key, null,null);
		}
		// The banner's own refresh interval is set here, apart from the extra.cycleTime given to
		// startDeamon below. Both settings and the listener are applied before the banner is added
		// to the layout.
		adv.setAdRefreshInterval(5);
		adv.setAnimeType(67);
		adv.setJallaTixAdViewListener(this);
		
        LinearLayout.LayoutParams adParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
        		LinearLayout.LayoutParams.WRAP_CONTENT);
        adWhirlLayout.addView(adv, adParams);
        adWhirlLayout.startDeamon(extra.cycleTime);
	}

	@Override
	public void onJallaTixAdViewClick(Object view) {
	}

	@Override
	public void onJallaTixAdViewError(Object view) {

		AdWhirlUtil.log_e("adwhirl", "onJallaTixAdViewError");
		// The listener is cleared before the layout check, so no more callbacks arrive from this
		// banner after an error.
		adv.setJallaTixAdViewListener(null);
		AdWhirlLayout adWhirlLayout = adWhirlLayoutReference.get();
		if (adWhirlLayout == null) return;
		adWhirlLayout.rollover();
		callOnFailedToReceiveAd(adWhirlLayout, "Jallatix");
		
	}

	@Override
	public void onJallaTixAdViewHide(Object view) {
		// A hide rolls over to the next network without detaching the listener and without the
		// failure callback.
		AdWhirlLayout adWhirlLayout = adWhirlLayoutReference.get();
		if (adWhirlLayout == null) return;
		adWhirlLayout.rollover();
		
	}

	@Override
	public void onJallaTixAdViewShow(Object view) {

	   	if (adWhirlLayoutReference == null) return;

		AdWhirlLayout adWhirlLayout = adWhirlLayoutReference.get();
		if (adWhirlLayout == null) return;
        adWhirlLayout.adWhirlManager.resetRollover();
        // Posts the adv field, the banner built in handle, not the callback's view argument.
        adWhirlLayout.handler.post(new AdWhirlLayout.ViewAdRunnable(adWhirlLayout, adv));
        callOnReceiveAd(adWhirlLayout, "Jallatix");
		
	}

	/**
	 * Banner updates need no layout action, because the banner is already shown.
	 */
	@Override
	public void onJallaTixAdViewUpdate(Object view) {
		
	}

}

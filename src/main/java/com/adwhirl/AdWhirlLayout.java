/*
 * Runs mediation through the Handler of the thread that built the layout. Posted tasks take
 * rations from AdWhirlManager and build each ration's adapter, so adapter switches never run
 * inside an adapter's own call. A failure goes through rollover, and startDeamon reschedules the
 * next rotation.
 */
package com.adwhirl;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.List;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.adwhirl.adapters.AdWhirlAdapter;
import com.adwhirl.obj.Extra;
import com.adwhirl.obj.Ration;

/**
 * The mediation slot: runs the adapter of one ration at a time, rolls over to the next on failure
 * and moves on to the next ration every cycleTime seconds.
 */
public class AdWhirlLayout extends RelativeLayout {
	/** Hears each network's result, with the network's name. */
	public interface AdWhirlListener {
		void onReceiveAd(AdWhirlLayout layout, String network);

		void onFailedToReceiveAd(AdWhirlLayout layout, String network);
	}

	public final Reference<Activity> activityReference;
	public final Extra extra;
	public final AdWhirlManager adWhirlManager;
	public final Handler handler = new Handler();
	public AdWhirlListener adWhirlListener;

	private AdWhirlAdapter currentAdapter;
	private final Runnable rotateRunnable = new Runnable() {
		public void run() {
			handleAd(adWhirlManager.getRation());
		}
	};

	public AdWhirlLayout(Activity activity, List<Ration> rations, Extra extra) {
		super(activity);
		this.activityReference = new WeakReference<Activity>(activity);
		this.extra = extra;
		this.adWhirlManager = new AdWhirlManager(rations);
		handler.post(rotateRunnable);
	}

	private void handleAd(Ration ration) {
		if (ration == null) return;
		// The old adapter gives up its layout reference first, so any late results it produces are
		// dropped.
		if (currentAdapter != null) currentAdapter.willDestroy();
		currentAdapter = AdWhirlAdapter.handle(this, ration);
		// An unknown network yields null and moves on to the next ration. Once every ration has
		// failed, getRollover returns null and handleAd stops at its null check.
		if (currentAdapter == null) rollover();
	}

	/** Tries the next ration after a failure. */
	public void rollover() {
		handler.post(new Runnable() {
			public void run() {
				handleAd(adWhirlManager.getRollover());
			}
		});
	}

	/** Moves on to the next ration after cycleTime seconds. */
	public void startDeamon(int cycleTime) {
		// Removing first keeps at most one rotation pending. For example, two calls with 30 leave
		// a single run, 30000 ms after the later call.
		handler.removeCallbacks(rotateRunnable);
		handler.postDelayed(rotateRunnable, cycleTime * 1000L);
	}

	/** Makes view the one the layout shows, whether or not it is already a child. */
	public static class ViewAdRunnable implements Runnable {
		private final AdWhirlLayout adWhirlLayout;
		private final View view;

		public ViewAdRunnable(AdWhirlLayout adWhirlLayout, View view) {
			this.adWhirlLayout = adWhirlLayout;
			this.view = view;
		}

		public void run() {
			// Walks backward so that removing a child does not shift the indices still to be
			// visited. The target view is kept if it is already a child.
			for (int i = adWhirlLayout.getChildCount() - 1; i >= 0; i--) {
				if (adWhirlLayout.getChildAt(i) != view) adWhirlLayout.removeViewAt(i);
			}
			if (view.getParent() != adWhirlLayout) {
				if (view.getParent() != null) ((ViewGroup) view.getParent()).removeView(view);
				adWhirlLayout.addView(view);
			}
			view.setVisibility(View.VISIBLE);
		}
	}
}

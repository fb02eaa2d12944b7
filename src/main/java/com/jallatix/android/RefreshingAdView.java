/*
 * Adds automatic refresh to the ad view by keeping one RefreshTimer, which is cancelled and
 * scheduled again on TaskScheduler as requests start and loads finish. The interval comes from
 * adRefreshInterval mapped through SdkEnvironment.getRefreshInterval. When "intervalswitchtype" is
 * 1, the "intervaltime" config value is used instead. An interval of 7200 makes requestADFromDE
 * skip the request and onLoadAdFinish set only a delay of 15.
 */
package com.jallatix.android;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Base class which can refresh the ad in it automatically
 */
abstract class RefreshingAdView extends JallaTixAdView {
	
	public RefreshingAdView(Context context, AttributeSet attr) {
		super(context, attr);
	}

	public RefreshingAdView(Context context, String publisherID,
			String keyword, String customData) {
		super(context, publisherID, keyword, customData);
	}

	public RefreshingAdView(Context context, int adSize,
			String publisherID, String keyword, String customData) {
		super(context, adSize, publisherID, keyword, customData);
	}

	private RefreshTimer refreshTimer;
	/**
	 * Raw setting that SdkEnvironment.getRefreshInterval maps before use.
	 */
	private Integer adRefreshInterval = 2;

	public Integer getAdRefreshInterval() {
		return adRefreshInterval;
	}

	public void setAdRefreshInterval(Integer adRefreshInterval) {
		this.adRefreshInterval = adRefreshInterval;
	}

	@Override
	protected void initJallaTixAdView(Context context) {
		super.initJallaTixAdView(context);
		// When "adswitch" is on, the first ad is requested at once. In either case a refresh with
		// a delay of 15 is scheduled.
		boolean adSwitch = (Boolean) ConfigManager.getInstance().getConfigValue("adswitch");
		if(!adSwitch){
			scheduleRefresh(15);
		}else{
			sendADRequest();
		}
		scheduleRefresh(15);
	}

	@Override
	public void destoryAdView() {
		// Cancelling the timer and then clearing its handler keeps it from posting to a destroyed
		// view.
		cancelRefreshTimer();
		if (refreshTimer != null) {
			refreshTimer.handler = null;
			refreshTimer = null;
		}
		super.destoryAdView();
	}
	
	@Override
	protected boolean requestADFromDE() {
		boolean refetch = true;
		// The pending refresh is dropped before the request, and a new one is set afterwards only
		// if refetch is true.
		cancelRefreshTimer();
		Integer intervalSwitch = (Integer) ConfigManager.getInstance().getConfigValue("intervalswitchtype");
		int interval = SdkEnvironment.getRefreshInterval(adRefreshInterval);
		if(intervalSwitch == 1){
			interval = (Integer) ConfigManager.getInstance().getConfigValue("intervaltime");
		}
		// 7200 means never refresh
		if (interval != 7200) {
			refetch = super.requestADFromDE();
		}
		// With an interval of 7200 the parent request is skipped and refetch stays true, so a
		// refresh with a delay of 15 is still scheduled.
		if (refetch) {
			scheduleRefresh(15);
		}
		return refetch;
	}

	private void cancelRefreshTimer() {
		if (refreshTimer != null)
			TaskScheduler.getInstance().cancel(refreshTimer);
	}

	private void scheduleRefresh(int interval) {
		// The same timer object is reused. Any pending run is cancelled before it is scheduled
		// again with a delay of 15.
		if (refreshTimer == null) {
			refreshTimer = new RefreshTimer(mainHandler);
		} else {
			TaskScheduler.getInstance().cancel(refreshTimer);
		}
		refreshTimer.delay = 15l;
    	TaskScheduler.getInstance().schedule(refreshTimer);
	}
	
	@Override
	protected void requestADFinish(JallaTixAction action) {
		cancelRefreshTimer();
		super.requestADFinish(action);
	}
	
	@Override
	protected void onLoadAdFinish() {
		super.onLoadAdFinish();
		
		Integer intervalSwitch = (Integer) ConfigManager.getInstance().getConfigValue("intervalswitchtype");
		int interval = SdkEnvironment.getRefreshInterval(adRefreshInterval);
		if(intervalSwitch == 1){
			interval = (Integer) ConfigManager.getInstance().getConfigValue("intervaltime");
		}
		if (interval == 7200) { // never refresh
			scheduleRefresh(15);
			return;
		}

		// Otherwise the timer gets the full interval as its delay; for example, 30 when
		// "intervalswitchtype" is 1 and "intervaltime" is 30.
		if (this.refreshTimer == null) {
			this.refreshTimer = new RefreshTimer(mainHandler);
		} else {
			TaskScheduler.getInstance().cancel(refreshTimer);
		}
		this.refreshTimer.delay = interval;
		TaskScheduler.getInstance().schedule(this.refreshTimer);
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
	}
}

/*
 * Events an ad view reports to the host app; AdClickHandler passes itself as the argument to
 * onJallaTixAdViewClick.
 */
package com.jallatix.android;

/**
 * 广告事件接口
 *
 */
public interface IJallaTixAdViewListener {
	public void onJallaTixAdViewShow(Object obj);
	public void onJallaTixAdViewHide(Object obj);
	public void onJallaTixAdViewUpdate(Object obj);
	public void onJallaTixAdViewError(Object obj);
	public void onJallaTixAdViewClick(Object obj);
}

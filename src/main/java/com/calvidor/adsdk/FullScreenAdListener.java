package com.calvidor.adsdk;

/**
 * Callbacks for a full-screen ad: onReceiveAd when loading starts, onLoadAdComplete when it ends.
 */
public interface FullScreenAdListener {
	
	/**
	 * when ad start loading ,this method will be called
	 */
	public void onReceiveAd();
	
	/**
	 * when ad loading complete,this method will be called
	 */
	public void onLoadAdComplete();
	
	/**
	 * when an error occured in loading ad,this method will be called
	 * 
	 * @param err the error that occurred
	 */
	public void onFailedToReceiveAd(ErrorCode err);
	
	/**
	 * when ad dismiss,this method will be called
	 */
	public void onAdDismiss();

}

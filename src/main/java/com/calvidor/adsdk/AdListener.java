package com.calvidor.adsdk;

/**
 * Callbacks of an AdwoAdView: onReceiveAd for every ad received, onFailedToReceiveAd with the
 * error of a failed request.
 */
public interface AdListener {

	/**
	 * when an ad is received,this method will be called
	 */
	public void onReceiveAd(AdwoAdView adView);

	/**
	 * when an error occured in loading ad,this method will be called
	 * 
	 * @param errorCode the error that occurred
	 */
	public void onFailedToReceiveAd(AdwoAdView adView, ErrorCode errorCode);

}

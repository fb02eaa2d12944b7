/*
 * A WebView that shows an ad page and wires clicks in that page to an AdClickHandler. On API 17
 * and newer the handler is exposed to the page's scripts as "ad". The setters copy ad identifiers
 * into the handler, where they fill in missing click parameters. destroy detaches the handler, so
 * the setters may be called only before it.
 */
package com.jallatix.android;

import android.content.Context;
import android.os.Build;
import android.webkit.WebSettings;

class AdWebView extends BaseWebView {	

	AdWebView(Context context,IJallaTixAdViewListener listener) {
		super(context);
		this.setAnimationCacheEnabled(true);
		this.setVerticalScrollBarEnabled(false);
		this.setHorizontalScrollBarEnabled(false);
		this.getSettings().setRenderPriority(WebSettings.RenderPriority.LOW);
		// The handler is built before the bridge is registered, so the page can never reach a null
		// object.
		adAgent = new AdClickHandler(context,listener);
		// Below API 17 a page's scripts reach any Java object through the bridge by reflection.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
			this.addJavascriptInterface(adAgent, "ad");
	}
	
	public void setAdId(String id)
	{
		adAgent.adId = id;
	}
	
	public void setAdGroupId(String adgroupid)
	{
		adAgent.adGroupId = adgroupid;
	}

	/**
	 * @param token
	 *            the token to set
	 */
	public void setToken(String token) {
		this.adAgent.token = token;
	}
	
	/**
	 * @param customData
	 *            the customData to set
	 */
	public void setCustomData(String customData) {
		this.adAgent.customData = customData;
	}
	
	/**
	 * @return the customData
	 */
	public String getCustomData() {
		return this.adAgent.customData;
	}
	
	/**
	 * @param publisherId
	 *            the publisherId to set
	 */
	public void setPublisherId(String publisherId){
		this.adAgent.publisherId = publisherId;
	}

	private AdClickHandler adAgent;
	@Override
	protected void finalize() throws Throwable {
		super.finalize();
	}

	@Override
	public void destroy() { 	
		try {
			adAgent.destoryJavascriptAgent();
			adAgent = null;
			clearCache(false);
			freeMemory();
			destroyDrawingCache();
			super.destroy();
		} catch (Exception e) {
		}
    }   


}

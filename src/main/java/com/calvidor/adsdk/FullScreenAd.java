/*
 * Holds the state of one full-screen ad: charge and show URLs, beacon lists, click and charge
 * flags, and a size that defaults to 320 by 480. clickAction and showAction each start a tracker
 * thread for this ad.
 */
package com.calvidor.adsdk;

import java.util.ArrayList;
import java.util.List;

public class FullScreenAd {

    protected int adid = -1;
    protected String clickChargeURL = null;
    protected String showChargeURL = null;
	protected String showURL = null;
	protected int width = 320;
	protected int height = 480;
    protected List beaconUrlList = new ArrayList();
    protected List showBeaconList = new ArrayList();
    protected ErrorCode err = null;
    protected boolean isClicked = false;
    protected String serverStamp = null;
    protected boolean isCharged = false;


    protected FullScreenAd()
    {
    }
 	protected void clickAction(){
 		new ClickTracker(this).start();
 	}
 	protected void showAction(){
 		new ShowTracker(this).start();
 	}
 	
 	/**
 	 * Two ads are equal only when both have a non-null, matching showURL, so an ad without one is
 	 * never equal even to itself.
 	 */
 	public boolean equals(Object o)
 	{
		boolean isEqual = false;
		if (o instanceof FullScreenAd)
		{
			FullScreenAd p = (FullScreenAd) o;
			if (showURL != null && p.showURL != null)
			{
				if (showURL.equals(p.showURL))
				{
					isEqual = true;
				}
			}
		}
		return isEqual;
	}

	public int hashCode()
	{
		return showURL == null ? 0 : showURL.hashCode();
	}
}

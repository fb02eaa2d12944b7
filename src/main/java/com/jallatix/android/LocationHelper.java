/*
 * Holds the device's last known position as a "longitude latitude" string, starting at "0 0". The
 * singleton is built when the class loads, so SdkEnvironment.appContext must already be set. If it
 * is not, the exception is swallowed and no refresh is scheduled. Otherwise a LocationUpdateTask
 * with period 3600 is handed to TaskScheduler, and each run calls updateLocation. That keeps the
 * old value unless location is enabled in config and the best enabled provider has a last known
 * fix.
 */
package com.jallatix.android;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;

final class LocationHelper {

	private static LocationHelper instance = new LocationHelper();

	public static LocationHelper getInstance() {
		return instance;
	}

	private LocationUpdateTask locationTask;

	private LocationHelper() {
		try {
			LocationManager man = (LocationManager) SdkEnvironment.appContext.getSystemService(Context.LOCATION_SERVICE);
			if(man!=null){
				locationTask = new LocationUpdateTask();
				locationTask.period = 3600L;
				TaskScheduler.getInstance().schedule(locationTask);
			}
		}catch (Exception e) {
		}
		/**
		 * 默认的经纬度，当第一次获取不成功时使用默认值
		 */
		location = "0 0";
	}

	@Override
	protected void finalize() throws Throwable {
		TaskScheduler.getInstance().cancel(locationTask);
		super.finalize();
	}

	private String location;

	public String getLocation() {
		return location;
	}

	public void updateLocation() {

		// The config must hold a Boolean under "enablelocation"; a missing entry makes
		// booleanValue throw.
		Boolean enablelocation = (Boolean) ConfigManager.getInstance()
				.getConfigValue("enablelocation");
		if (enablelocation.booleanValue()) {
			LocationManager man = (LocationManager) SdkEnvironment.appContext
					.getSystemService(Context.LOCATION_SERVICE);
			String provider = man.getBestProvider(new Criteria(), true);
			if (provider != null) {
				Location loc = man.getLastKnownLocation(provider);
				if (loc != null) {
					location = String.valueOf(loc.getLongitude())+" "+String.valueOf(loc.getLatitude());
				}
			}
		}
	}
}

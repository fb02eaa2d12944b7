/*
 * A repeating task whose each run refreshes LocationHelper's cached location; its creator sets the
 * period.
 */
package com.jallatix.android;

final class LocationUpdateTask extends BaseTask {

	LocationUpdateTask() {
		super();
		repeating = true;
		period = 0;
	}

	@Override
	public final void run() {

		LocationHelper.getInstance().updateLocation();

	}
}

package com.jallatix.android;

final class LocationUpdateTask extends BaseTask {

	LocationUpdateTask() {
		super();
		done = true;
		endTime = 0;
	}

	@Override
	public final void run() {

		LocationHelper.getInstance().updateLocation();

	}
}

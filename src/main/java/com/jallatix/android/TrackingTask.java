/*
 * A repeating task whose each run queues a fresh, empty device-info tracking action on the track
 * module.
 */
package com.jallatix.android;

final class TrackingTask extends BaseTask {


	TrackingTask() {
		super();
		repeating = true;
		period = 0;
	}

	@Override
	public final void run() {

		JallaTixAction action = new JallaTixAction();
		JallaTixTrackModule.getInstance()
		.pushJallaTixAction(JallaTixCode.Track_DeviceInfo_Action,
				action);

	}
}

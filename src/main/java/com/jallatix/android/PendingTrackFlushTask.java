/*
 * Resends every file left in the Track directory, whichever handler wrote it, and attaches all of
 * them to the one action passed in. When the track_on config value is 0 it returns at once,
 * without registering or completing the action.
 */
package com.jallatix.android;

import android.os.Handler;

import java.io.File;

final class PendingTrackFlushTask extends BaseTrackHandler {
	PendingTrackFlushTask(Handler handler) {
		super(handler);
		this.actionType = JallaTixCode.Track_Init_Action;
	}

	@Override
	protected final void processAction(JallaTixAction action) {
		if (((Integer) ConfigManager.getInstance().getConfigValue(
				"track_on")).intValue() == 0) {
			return;
		} else {
			int size = 0;
			runningActions.put(action.actionUUID, action);

			File trackPath = new File(SdkEnvironment.filesDir + "/Track/");
			if (!trackPath.exists()) { 
				trackPath.mkdirs();
			}

			File[] files = trackPath.listFiles();
			if (files != null) {
				// Each file becomes its own message linked to this action, and handleMessage
				// removes a message from the queue only when its send succeeds.
				while(size < files.length) {
					TrackFileMessage trackMessage = new TrackFileMessage();
					trackMessage.filePath = files[size].getPath();
					trackMessage.callback = this.trackCallback;
					action.messageQueue.add(trackMessage);
					messageToAction.put(trackMessage.messageId,
							action.actionUUID);
					MessageScheduler.getInstance().submit(trackMessage);
					size += 1;
				}
			}

			if (action.isActionFinish()) {
				runningActions.remove(action.actionUUID);
				if (null != action.callback) {
					action.callback
							.onActionComplete(action);
				}
			}
		}
	}
}

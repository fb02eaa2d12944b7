/*
 * Writes the action's TrackData param, unchanged, as a Track file and submits it. The file content
 * is what TrackFileMessage later sends as the GET URL, so TrackData must be a complete request
 * URL.
 */
package com.jallatix.android;

import android.os.Handler;
import android.text.format.Time;

import java.io.File;
import java.util.UUID;

final class TimeTrackTask extends BaseTrackHandler
{
  TimeTrackTask(Handler handler)
  {
	super(handler);
    this.actionType = JallaTixCode.Track_Stream_Action;
  }

  @Override
  protected final void processAction(JallaTixAction action)
  {
    Time time = new Time();
    time.setToNow();

    // The time is used only to name the file.
    String filePath = SdkEnvironment.filesDir + "/Track/" + String.valueOf(time.toMillis(true) / 1000L) + "_" + UUID.randomUUID().toString() + ".dat";
    File cacheFile = new File(filePath);
    cacheFile.getParentFile().mkdirs();
    CacheFileIO.write(cacheFile, action.params.getString("TrackData"));

    this.runningActions.put(action.actionUUID, action);

    TrackFileMessage trackMessage = new TrackFileMessage();
    trackMessage.filePath = filePath;
    trackMessage.callback = this.trackCallback;
    action.messageQueue.add(trackMessage);

    this.messageToAction.put(trackMessage.messageId, action.actionUUID);
    MessageScheduler.getInstance().submit(trackMessage);
  }
}

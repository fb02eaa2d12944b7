/*
 * Stores the action's trackUrl param as a Track file and submits it, so that URL is fetched as it
 * is by TrackFileMessage. A null, empty or "null" trackUrl returns at once, with no file written
 * and no action registered.
 */
package com.jallatix.android;

import android.os.Handler;
import android.text.format.Time;

import java.io.File;
import java.util.UUID;

final class UrlTrackTask extends BaseTrackHandler
{
  protected UrlTrackTask(Handler handler)
  {
    super(handler);
    // Results come back with what = 2010.
    this.actionType = JallaTixCode.Track_Template_Action;
  }

  @Override
  protected final void processAction(JallaTixAction action)
  {
    String str = action.params.getString("trackUrl");
    if ((str == null) || (str.equals("")) || (str.equals("null")))
      return;
    // No server prefix or parameters are added; the builder holds only trackUrl.
    StringBuilder builder = new StringBuilder();
    builder.append(str);

    Time time = new Time();
    time.setToNow();

    String filePath = SdkEnvironment.filesDir + "/Track/" + String.valueOf(time.toMillis(true) / 1000L) + "_" + UUID.randomUUID().toString() + ".dat";
    File cacheFile = new File(filePath);
    cacheFile.getParentFile().mkdirs();

    CacheFileIO.write(cacheFile, builder.toString());
    this.runningActions.put(action.actionUUID, action);

    TrackFileMessage trackMessage = new TrackFileMessage();
    trackMessage.filePath = filePath;
    trackMessage.callback = this.trackCallback;
    action.messageQueue.add(trackMessage);

    this.messageToAction.put(trackMessage.messageId, action.actionUUID);
    MessageScheduler.getInstance().submit(trackMessage);
  }
}

/*
 * Builds a keyword tracking URL from the publish id and the action's keyword param, writes it to a
 * Track file and submits it. The time only names the file.
 */
package com.jallatix.android;

import android.os.Handler;
import android.text.format.Time;

import java.io.File;
import java.net.URLEncoder;
import java.util.UUID;

final class KeywordTrackTask extends BaseTrackHandler
{
  KeywordTrackTask(Handler handler)
  {
    super(handler);
    this.actionType = JallaTixCode.Track_Baidu_Action;
  }

  @Override
  protected final void processAction(JallaTixAction action)
  {
    StringBuilder builder = new StringBuilder();
    builder.append(ConfigManager.getInstance().getServerUrl("trcsvr"));
    builder.append("ver=bd_01");
    builder.append("&pid=" + SdkEnvironment.publishId);
    // The keyword is URL encoded, while the publish id is appended as stored.
    builder.append("&kw=" + URLEncoder.encode(action.params.getString("keyword")));
    Time time = new Time();
    time.setToNow();

    String filePath = SdkEnvironment.filesDir + "/Track/" + String.valueOf(time.toMillis(true) / 1000L) + "_" + UUID.randomUUID().toString() + ".dat";
    File cacheFile = new File(filePath);
    cacheFile.getParentFile().mkdirs();
    CacheFileIO.write(cacheFile, builder.toString());

    // Registering the action and linking the message before submit lets BaseTrackHandler complete
    // the action once the send succeeds.
    this.runningActions.put(action.actionUUID, action);

    TrackFileMessage trackMessage = new TrackFileMessage();
    trackMessage.filePath = filePath;
    trackMessage.callback = this.trackCallback;
    action.messageQueue.add(trackMessage);

    this.messageToAction.put(trackMessage.messageId, action.actionUUID);
    MessageScheduler.getInstance().submit(trackMessage);
  }
}

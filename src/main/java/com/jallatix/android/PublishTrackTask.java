/*
 * Builds a tracking URL from the snstype, actiontype and appkey params, a publish id and the local
 * time, and queues it as a Track file for sending. When no usable publish id is found, the method
 * returns before anything is registered, and the action's callback is not called here.
 */
package com.jallatix.android;

import android.os.Handler;
import android.text.format.Time;

import java.io.File;
import java.net.URLEncoder;
import java.util.UUID;

final class PublishTrackTask extends BaseTrackHandler
{
  protected PublishTrackTask(Handler handler)
  {
    super(handler);
    this.actionType = JallaTixCode.Track_SNS_Action;
  }

  @Override
  protected final void processAction(JallaTixAction action)
  {
    // The publish id comes from Jallatix_publishID, or else from SdkEnvironment.publishId. A value
    // that is null, empty or the text "null" counts as missing.
    String str = action.params.getString("Jallatix_publishID");
    if ((str == null) || (str.equals("")) || (str.equals("null")))
      str = SdkEnvironment.publishId;
    if ((str == null) || (str.equals("")) || (str.equals("null")))
      return;
    StringBuilder builder = new StringBuilder();
    builder.append(ConfigManager.getInstance().getServerUrl("trcsvr"));
    builder.append("ver=M6_01");
    builder.append("&uid=" + DeviceInfo.deviceId);
    // String.valueOf turns a missing param into the text "null" before encoding, so a missing key
    // still sends a value.
    builder.append("&st=" + URLEncoder.encode(String.valueOf(action.params.getString("snstype"))));
    builder.append("&at=" + URLEncoder.encode(String.valueOf(action.params.getString("actiontype"))));
    builder.append("&ak=" + URLEncoder.encode(String.valueOf(action.params.getString("appkey"))));
    // The chosen publish id is appended without encoding.
    builder.append("&pid=" + str);
    builder.append("&pf=" + "2");
    Time time = new Time();
    time.setToNow();
    // act is the local time as 14 digits, from year through second.
    builder.append("&act=" + time.format("%Y%m%d%H%M%S"));
    builder.append("&sv=5.1.0");

    // The same Time gives the seconds in the file name, so the file name and act refer to one
    // moment.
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

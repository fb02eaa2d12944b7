/*
 * Builds a tracking URL from the pn, an, cv, cn and it params, the publish id, the device id and
 * the local time. It then writes the URL to a Track file and submits it for sending.
 */
package com.jallatix.android;

import android.os.Handler;
import android.text.format.Time;

import java.io.File;
import java.net.URLEncoder;
import java.util.UUID;

final class TrackRelayTask extends BaseTrackHandler
{
    protected TrackRelayTask(Handler handler)
    {
        super(handler);
        this.actionType = JallaTixCode.Track_App_Action;
    }

    @Override
    protected final void processAction(JallaTixAction action)
    {
      StringBuilder builder = new StringBuilder();
      builder.append(ConfigManager.getInstance().getServerUrl("trcsvr"));
      builder.append("ver=M7_01");
      // Param values are URL encoded, and a missing key appends the text "null".
      builder.append( "&pn=" + URLEncoder.encode(String.valueOf(action.params.getString("pn"))));
      builder.append("&an=" + URLEncoder.encode(String.valueOf(action.params.getString("an"))));
      builder.append("&cv=" + URLEncoder.encode(String.valueOf(action.params.getString("cv"))));
      builder.append("&cn=" + URLEncoder.encode(String.valueOf(action.params.getString("cn"))));
      builder.append("&it=" + URLEncoder.encode(String.valueOf(action.params.getString("it"))));
      // The publish id and the device id are appended raw, without encoding.
      builder.append("&pid=" + SdkEnvironment.publishId);

      builder.append("&mid=" + DeviceInfo.deviceId);
      Time time = new Time(); // android.text.format.Time
      time.setToNow();
      // time is the local time as 14 digits, from year through second.
      builder.append("&time=" + time.format("%Y%m%d%H%M%S"));

      // The seconds part of the file name comes from the same Time as the time param.
      String filePath = SdkEnvironment.filesDir + "/Track/" + String.valueOf(time.toMillis(true) / 1000L) + "_" + UUID.randomUUID().toString() + ".dat";
      File cacheFile = new File(filePath);
      cacheFile.getParentFile().mkdirs();
      CacheFileIO.write(cacheFile, builder.toString());

      // The action must be in runningActions before the send result arrives, or handleMessage
      // finds no action for that result.
      this.runningActions.put(action.actionUUID, action);

      TrackFileMessage trackMessage = new TrackFileMessage();
      trackMessage.filePath = filePath;
      trackMessage.callback = this.trackCallback;
      action.messageQueue.add(trackMessage);

      this.messageToAction.put(trackMessage.messageId, action.actionUUID);
      MessageScheduler.getInstance().submit(trackMessage);
    }
}

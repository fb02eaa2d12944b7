/*
 * Builds a statistics tracking URL for one event, adds session fields taken from the shared
 * SdkEnvironment.startTime, and queues the URL as a Track file for sending. startTime holds the
 * session start in milliseconds, and 0 means no session. An "In" event starts a session and an
 * "Out" event ends one, so st and sid depend on the order in which events arrive.
 */
package com.jallatix.android;

import android.os.Handler;
import android.text.format.Time;

import java.io.File;
import java.net.URLEncoder;
import java.util.Locale;
import java.util.UUID;

final class StatisticsTrackTask extends BaseTrackHandler
{
    StatisticsTrackTask(Handler handler)
    {
        super(handler);
        this.actionType = JallaTixCode.Track_System_Action;
    }

    @Override
    protected final void processAction(JallaTixAction action)
    {
        // i is never changed, so oid is always 0.
        int i = 0;
        StringBuilder builder = new StringBuilder();

        builder.append(ConfigManager.getInstance().getServerUrl("trcsvr"));
        builder.append("ver=M3_02");
        builder.append("&md=" + URLEncoder.encode(android.os.Build.MODEL));
        builder.append("&pid=" + action.params.getString("PublishID"));
        builder.append("&uid=" + DeviceInfo.deviceId);
        builder.append("&ns=" + action.params.getString("Network"));
        builder.append("&nsr=" + action.params.getString("Carrier"));
        builder.append("&av=" + "5.1.0");

        builder.append("&eid=" + URLEncoder.encode(String.valueOf(action.params.getString("EventID"))));
        // eb is URL encoded directly, unlike eid, which goes through String.valueOf first.
        builder.append("&eb=" + URLEncoder.encode(action.params.getString("EventObject")));
        builder.append("&se=" + action.params.getString("SystemEvent"));

        String str;
        Time time = new Time();
        time.setToNow();
        long l;
        // With no session, st is 0, and sid is the new start in seconds after an In event,
        // otherwise 0.
        if (SdkEnvironment.startTime == 0L) {
            builder.append("&st=" + 0);
            // The text is compared by reference first and then by equals, so a different String
            // with the same text still matches.
            if ((action.params.getString("EventID") == "In") || ("In".equals(action.params.getString("EventID"))))
                SdkEnvironment.startTime = time.toMillis(true);
            str = String.valueOf(SdkEnvironment.startTime / 1000L);
        } else {
            l = time.toMillis(true);
            // st is the whole seconds since the session start; e.g. a start of 1,000,000 ms and a
            // time of 1,125,500 ms give 125. CUSTOM events send 0.
            if ((action.params.getString("EventID") == "CUSTOM") || ("CUSTOM".equals(action.params.getString("EventID"))))
                builder.append("&st=" + 0);
            else
                builder.append("&st=" + String.valueOf((l - SdkEnvironment.startTime) / 1000L));

            // sid is read before an Out event clears startTime, so the closing event still carries
            // its session id.
            str = String.valueOf(SdkEnvironment.startTime / 1000L);
            if ((action.params.getString("EventID") == "Out") || ("Out".equals(action.params.getString("EventID"))))
                SdkEnvironment.startTime = 0L;
        }
        // et and tm split the local time into its date and clock parts, and tz names the device's
        // time zone.
        builder.append("&et=" + time.format("%Y-%m-%d"));

        builder.append("&scr=" + DeviceInfo.screenSize);
        builder.append("&ol=" + "1");
        builder.append("&sv=" + android.os.Build.VERSION.RELEASE);
        builder.append("&sl=" + Locale.getDefault().getLanguage());
        builder.append("&cv=" + URLEncoder.encode(String.valueOf(action.params.getString("AppVersion"))));
        builder.append("&ib=" + "1");
        builder.append("&tm=" + time.format("%H:%M:%S"));
        builder.append("&tz=" + Time.getCurrentTimezone());
        builder.append("&sid=" + str);
        builder.append("&ich=" + URLEncoder.encode(SdkEnvironment.channel));
        builder.append("&mid=" + DeviceInfo.imei);
        builder.append("&ct=" + String.valueOf(1));
        builder.append("&loc=" + URLEncoder.encode(LocationHelper.getInstance().getLocation()));
        builder.append("&oid=" + String.valueOf(i));

        String filePath = SdkEnvironment.filesDir + "/Track/" + String.valueOf(time.toMillis(true) / 1000L) + "_" + UUID.randomUUID().toString() + ".dat";
        File cacheFile = new File(filePath);
        cacheFile.getParentFile().mkdirs();

        CacheFileIO.write(cacheFile, builder.toString());

        runningActions.put(action.actionUUID, action);

        TrackFileMessage trackMessage = new TrackFileMessage();
        trackMessage.filePath = filePath;
        trackMessage.callback = trackCallback;

        action.messageQueue.add(trackMessage);
        this.messageToAction.put(trackMessage.messageId, action.actionUUID);
        MessageScheduler.getInstance().submit(trackMessage);
    }
}

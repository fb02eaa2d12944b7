/*
 * Builds a device-identity tracking URL from the model, device identifiers, serial and hash,
 * stores it as a file under the Track directory and submits it for sending. The time is used only
 * in the file name.
 */
package com.jallatix.android;

import android.os.Handler;
import android.text.format.Time;

import java.io.File;
import java.net.URLEncoder;
import java.util.UUID;

final class DeviceTrackTask extends BaseTrackHandler { 
	DeviceTrackTask(Handler handler) { 
		super(handler); 
		this.actionType=JallaTixCode.Track_DeviceInfo_Action;
	}
	
	@Override
	protected final void processAction(JallaTixAction action){
        StringBuilder builder = new StringBuilder();

        builder.append(ConfigManager.getInstance().getServerUrl("trcsvr"));
        builder.append("ver=M4_02");
        // pf and ib are fixed values; only the model is URL encoded, and the other identifiers go
        // in raw.
        builder.append("&md=" + URLEncoder.encode(android.os.Build.MODEL));
        builder.append("&pf=" + "2");
        builder.append("&ib=" + "1");
        builder.append("&mid=" + DeviceInfo.deviceId);
        builder.append("&uid=" + DeviceInfo.getMacAddress(SdkEnvironment.appContext));
        builder.append("&ssn=" + DeviceInfo.simSerial);
        builder.append("&aid=" + DeviceInfo.androidId);
        // Build.SERIAL exists from API level 9, so older systems send an empty srn.
        if (android.os.Build.VERSION.SDK_INT >= 9)
          builder.append("&srn=" + android.os.Build.SERIAL);
        else
          builder.append("&srn=");
        builder.append("&ie=" + DeviceInfo.imei);
        // oid is always sent empty.
        builder.append("&oid=");
        builder.append("&odid=" + DeviceInfo.deviceHash);

        Time time = new Time();
        time.setToNow();

        String filePath = SdkEnvironment.filesDir + "/Track/" + String.valueOf(time.toMillis(true) / 1000L) + "_" + UUID.randomUUID().toString() + ".dat";
        File cacheFile = new File(filePath);
        cacheFile.getParentFile().mkdirs();
        CacheFileIO.write(cacheFile, builder.toString());

        // The action is registered before the message is submitted so that the result lookup in
        // handleMessage finds it.
        this.runningActions.put(action.actionUUID, action);

        TrackFileMessage trackMessage = new TrackFileMessage();
        trackMessage.filePath = filePath;
        trackMessage.callback = this.trackCallback;
        action.messageQueue.add(trackMessage);

        this.messageToAction.put(trackMessage.messageId, action.actionUUID);
        MessageScheduler.getInstance().submit(trackMessage);
	}
}

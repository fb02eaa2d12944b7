package com.jallatix.android;

import android.os.Message;

public class JallaTixTrackModule extends MessageDispatcher {
	
	private static JallaTixTrackModule instance = new JallaTixTrackModule();
	
	public static JallaTixTrackModule getInstance() {
		return instance;
	}
	
	private JallaTixTrackModule() {
		PendingTrackFlushTask Task_100 = new PendingTrackFlushTask(handler);
		slotMap.put(Task_100.count, Task_100);
		StatisticsTrackTask Task_200 = new StatisticsTrackTask(handler);
		slotMap.put(Task_200.count, Task_200);
		TimeTrackTask Task_300 = new TimeTrackTask(handler);
		slotMap.put(Task_300.count, Task_300);
		KeywordTrackTask Task_400 = new KeywordTrackTask(handler);
		slotMap.put(Task_400.count, Task_400);
		DeviceTrackTask Task_500 = new DeviceTrackTask(handler);
		slotMap.put(Task_500.count, Task_500);
		PublishTrackTask Task_600 = new PublishTrackTask(handler);
		slotMap.put(Task_600.count, Task_600);
		ConversionTrackTask Task_800 = new ConversionTrackTask(handler);
		slotMap.put(Task_800.count, Task_800);
		TrackRelayTask Task_900 = new TrackRelayTask(handler);
		slotMap.put(Task_900.count, Task_900);
		UrlTrackTask Task_1000 = new UrlTrackTask(handler);
		slotMap.put(Task_1000.count, Task_1000);
		Message msg = handler.obtainMessage(JallaTixCode.Track_Init_Action);
		msg.obj = new JallaTixAction();
		msg.sendToTarget();
	}
	
}

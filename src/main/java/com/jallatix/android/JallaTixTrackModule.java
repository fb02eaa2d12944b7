/*
 * Singleton tracking dispatcher built on MessageDispatcher. Its constructor creates each track
 * task with the inherited handler and registers it in slotMap under that task's actionType. After
 * all the tasks are registered it posts a Track_Init_Action message carrying an empty
 * JallaTixAction to the handler. JallaTixManager sends its system, custom and stream events here
 * through pushJallaTixAction.
 */
package com.jallatix.android;

import android.os.Message;

public class JallaTixTrackModule extends MessageDispatcher {
	
	private static JallaTixTrackModule instance = new JallaTixTrackModule();
	
	public static JallaTixTrackModule getInstance() {
		return instance;
	}
	
	private JallaTixTrackModule() {
		// Every task gets the same handler and is keyed by its own actionType, so tasks are
		// reached by action type rather than by order.
		PendingTrackFlushTask flushTask = new PendingTrackFlushTask(handler);
		slotMap.put(flushTask.actionType, flushTask);
		StatisticsTrackTask statisticsTask = new StatisticsTrackTask(handler);
		slotMap.put(statisticsTask.actionType, statisticsTask);
		TimeTrackTask streamTask = new TimeTrackTask(handler);
		slotMap.put(streamTask.actionType, streamTask);
		KeywordTrackTask keywordTask = new KeywordTrackTask(handler);
		slotMap.put(keywordTask.actionType, keywordTask);
		DeviceTrackTask deviceTask = new DeviceTrackTask(handler);
		slotMap.put(deviceTask.actionType, deviceTask);
		PublishTrackTask publishTask = new PublishTrackTask(handler);
		slotMap.put(publishTask.actionType, publishTask);
		ConversionTrackTask conversionTask = new ConversionTrackTask(handler);
		slotMap.put(conversionTask.actionType, conversionTask);
		TrackRelayTask relayTask = new TrackRelayTask(handler);
		slotMap.put(relayTask.actionType, relayTask);
		UrlTrackTask urlTask = new UrlTrackTask(handler);
		slotMap.put(urlTask.actionType, urlTask);
		// The init message is posted only after every task has been registered.
		Message msg = handler.obtainMessage(JallaTixCode.Track_Init_Action);
		msg.obj = new JallaTixAction();
		msg.sendToTarget();
	}
	
}

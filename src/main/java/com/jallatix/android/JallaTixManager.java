/*
 * Process-wide singleton that starts the SDK and turns app calls into tracking actions. Its
 * constructor starts a HandlerThread. The first initJallaTixManager call sets up SdkEnvironment
 * and DeviceInfo on the caller's thread, then posts JallaTix_SDK_Init so that
 * ManagerHandlerCallback creates the other singletons and schedules periodic tasks on the worker
 * thread. Each track method runs that init first and then passes a filled JallaTixAction to
 * JallaTixTrackModule. Message submit and cancel go straight to MessageScheduler.
 */
package com.jallatix.android;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import java.util.UUID;

public final class JallaTixManager {
	
	private static JallaTixManager instance = new JallaTixManager();
	
	public static JallaTixManager getInstance() {
		return instance;
	}
	
	/**
	 * The thread is named with a random UUID; 10 is the priority argument given to HandlerThread.
	 */
	private final HandlerThread workerThread = new HandlerThread(UUID.randomUUID().toString(), 10);
	private final ManagerHandlerCallback callback;
	private final Handler handler;
	/**
	 * Makes initJallaTixManager run its body only once, however many tracking calls pass through
	 * it.
	 */
	private boolean initialized = false;
	
	private JallaTixManager() {
		workerThread.start();
		callback = new ManagerHandlerCallback();
		handler = new Handler(workerThread.getLooper(), callback);
		return;
	}
	
	protected final void finalize() throws Throwable {
		super.finalize();
		workerThread.quit();
		return;
	}

	public final void initJallaTixManager(Context ctx) {
		if (!initialized) {
			// Environment and device info are set up synchronously before the init message is
			// posted, so work on the worker thread can read them.
			SdkEnvironment.initialize(ctx);
			DeviceInfo.init(ctx);
			handler.obtainMessage(JallaTixCode.JallaTix_SDK_Init).sendToTarget();
			initialized = true;
		}
		return;
	}
	
	public final void trackSystemEvent(Activity activity, String publisherID, int eventID) {
		initJallaTixManager(activity);
		// Only event ids 1 and 2 are tracked, 1 as "In" and 2 as "Out"; any other id is ignored.
		if (eventID == 1
				|| eventID == 2) {
			JallaTixAction action = new JallaTixAction();
			int conn = DeviceInfo.getNetworkType(activity);
			action.params.putString("Network", DeviceInfo.getNetworkTypeName(conn));
			action.params.putString("Carrier", DeviceInfo.getOperatorName(activity));
			action.params.putString("SystemEvent", String.valueOf(eventID));
			if (eventID == 1)
				action.params.putString("EventID", "In");
			else
				action.params.putString("EventID", "Out");
			action.params.putString("EventObject", SdkEnvironment.appName);
			action.params.putString("AppVersion", SdkEnvironment.versionName);
			action.params.putString("PublishID", publisherID);
			JallaTixTrackModule.getInstance().pushJallaTixAction(JallaTixCode.Track_System_Action, action);
		}
	}
	
	public final void trackCustomEvent(Activity activity, String publisherID, String name, String data) {
		initJallaTixManager(activity);
		JallaTixAction action = new JallaTixAction();
		int conn = DeviceInfo.getNetworkType(activity);
		action.params.putString("Network", DeviceInfo.getNetworkTypeName(conn));
		action.params.putString("Carrier", DeviceInfo.getOperatorName(activity));
		// Custom events share Track_System_Action with system events and are told apart by
		// SystemEvent "0", with the caller's name and data as EventID and EventObject.
		action.params.putString("SystemEvent", String.valueOf(0));
		action.params.putString("EventID", name);
		action.params.putString("EventObject", data);
		action.params.putString("AppVersion", SdkEnvironment.versionName);
		action.params.putString("PublishID", publisherID);
		JallaTixTrackModule.getInstance().pushJallaTixAction(JallaTixCode.Track_System_Action, action);
	}
	
	public final void trackStreamEvent(Activity activity, String streamEvent) {
		initJallaTixManager(activity);
		JallaTixAction action = new JallaTixAction();
		action.params.putString("TrackData", streamEvent);
		JallaTixTrackModule.getInstance().pushJallaTixAction(JallaTixCode.Track_Stream_Action, action);
	}
	
	public final void pushJallaTixMessage(JallaTixMessage msg) {
		MessageScheduler.getInstance().submit(msg);
		return;
	}
	
	public final void cancelJallaTixMessage(JallaTixMessage msg) {
		MessageScheduler.getInstance().cancel(msg);
		return;
	}
	
	final class ManagerHandlerCallback implements Handler.Callback {

		@Override
		public final boolean handleMessage(Message msg) {
			boolean bRet = true;
			switch (msg.what) {
			case JallaTixCode.JallaTix_SDK_Init: {
				// These getInstance calls create each singleton on the worker thread if it does
				// not exist yet.
				MessageScheduler.getInstance();
				TaskScheduler.getInstance();
				ActionDispatcher.getInstance();
				JallaTixTrackModule.getInstance();
				ConfigManager.getInstance();
				LocationHelper.getInstance();
				TrackingTask trackingTask = new TrackingTask();
				trackingTask.delay = 5;
				// The period is written as 24*60*60 = 86400; repeating is not set here, unlike the
				// cache cleaner below.
				trackingTask.period = 24 * 60 * 60;
				TaskScheduler.getInstance().schedule(trackingTask);
				CacheCleaner cacheCleaner = new CacheCleaner();
				cacheCleaner.delay = 5;
				// 10*60*60 = 36000, with repeating turned on explicitly.
				cacheCleaner.period = 10 * 60 * 60;
				cacheCleaner.repeating = true;
				TaskScheduler.getInstance().schedule(cacheCleaner);
			} break;
			default:
				// Returning false for unknown codes lets the Handler pass them to its own
				// handleMessage.
				bRet = false;
				break;
			}
			return bRet;
		}
		
	}
	
}

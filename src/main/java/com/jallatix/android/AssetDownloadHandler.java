/*
 * Downloads one asset per action. An incoming action becomes a DownloadMessage built from its
 * "SourceURL", "TempURL" and "TargetURL" params and is submitted to the shared MessageScheduler.
 * When the download finishes, MessageCallback posts the message back through the handler under
 * this manager's own code. handleMessage then uses messageToAction and runningActions to find the
 * owning action, and either fails it or completes it.
 */
package com.jallatix.android;

import android.os.Handler;
import android.os.Message;

import java.util.UUID;

final class AssetDownloadHandler extends ActionManager {

	AssetDownloadHandler(Handler handler) {
		super(handler);	
		actionType = JallaTixCode.Request_AD_Res_Action;
		responseCallback = new MessageCallback();
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.obj instanceof JallaTixAction){
			JallaTixAction action = (JallaTixAction)msg.obj;
			runningActions.put(action.actionUUID, action);
			DownloadMessage downloader = new DownloadMessage();
			downloader.callback = responseCallback;
			downloader.url = action.params.getString("SourceURL");
			downloader.partPath = action.params.getString("TempURL");
			downloader.savePath = action.params.getString("TargetURL");
			action.messageQueue.add(downloader);
			// This entry is how the finished download finds its action again. It is removed on
			// first use, so a repeated reply for the same message is ignored.
			messageToAction.put(downloader.messageId, action.actionUUID);
			MessageScheduler.getInstance().submit(downloader);
		}
		else if (msg.obj instanceof DownloadMessage) {
			DownloadMessage downloader = (DownloadMessage)msg.obj;
			if (messageToAction.containsKey(downloader.messageId) == false)
				return;
			UUID ownerUUID = messageToAction.get(downloader.messageId);
			messageToAction.remove(downloader.messageId);
			if (runningActions.containsKey(ownerUUID) == false)
				return;
			JallaTixAction ownerAction = runningActions.get(ownerUUID);
			ownerAction.messageQueue.remove(downloader);
			// Any "ErrorText", or a status of 400 or above, fails the whole action through
			// finishAction.
			if (downloader.result.containsKey("ErrorText") || downloader.result.getInt("StatusCode") >= 400){
				finishAction(ownerAction);
			}
			else { 
				// On success the action completes only when isActionFinish agrees. It is dropped
				// from runningActions before its callback runs.
				if (ownerAction.isActionFinish()){
					runningActions.remove(ownerAction.actionUUID);
					if (ownerAction.callback != null){
						ownerAction.callback.onActionComplete(ownerAction);
					}
				}
			}
		}
	}
	
	private final MessageCallback responseCallback;

	/**
	 * Hands each finished message back to this manager through its handler, under the same code
	 * that brought the original action.
	 */
	final class MessageCallback implements IJallaTixMessageCallback {
		private AssetDownloadHandler owner = AssetDownloadHandler.this;
		@Override
		public void onJallaTixMessageFinish(JallaTixMessage message) {
			Message msg = owner.handler.obtainMessage(JallaTixCode.Request_AD_Res_Action);
			msg.obj = message;
			msg.sendToTarget();
		}
	}

}

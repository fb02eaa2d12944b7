/*
 * Downloads one remote page per action and then hands the saved file to the cache manager. An
 * incoming action becomes a DownloadMessage submitted to MessageScheduler, and MessageCallback
 * posts the finished message back through the handler under the same code. On success, the saved
 * path, as a file: URI, becomes a new "LpgCache" sub-action posted to the cache slot.
 * onSubActionComplete drops each finished sub-action and rewrites any page named by "OwnerURL". It
 * then checks the parent for completion again.
 */
package com.jallatix.android;

import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.util.ArrayList;
import java.util.UUID;

final class RemotePageHandler extends ActionManager {

	RemotePageHandler(Handler handler) {
		super(handler);	
		actionType = JallaTixCode.Reeuest_LPG_Res_Action;
		responseCallback = new MessageCallback();
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.obj instanceof JallaTixAction){
			JallaTixAction action = (JallaTixAction)msg.obj;
			runningActions.put(action.actionUUID, action);
			DownloadMessage downloader = new DownloadMessage();
			downloader.callback = responseCallback;
			downloader.url = action.params.getString("SourceURL");
			downloader.savePath = action.params.getString("TargetURL");
			downloader.partPath = action.params.getString("TempURL");
			action.messageQueue.add(downloader);
			// The reply branch looks up both this entry and the runningActions entry directly,
			// without checking for them first. It relies on them having been made here.
			messageToAction.put(downloader.messageId, action.actionUUID);
			MessageScheduler.getInstance().submit(downloader);
		}
		else if (msg.obj instanceof DownloadMessage) {
			DownloadMessage downloader = (DownloadMessage)msg.obj;
			UUID ownerUUID = messageToAction.get(downloader.messageId);
			JallaTixAction ownerAction = runningActions.get(ownerUUID);
			messageToAction.remove(downloader.messageId);
			ownerAction.messageQueue.remove(downloader);
			// A status below 400 without "ErrorText" counts as success. The saved page, as a file:
			// URI, becomes the only entry in a new cache sub-action.
			if (downloader.result.containsKey("ErrorText") == false && downloader.result.getInt("StatusCode") < 400){
				ArrayList<String> cacheList = new ArrayList<String>();
				cacheList.add("file://" + downloader.savePath);
				JallaTixAction action = new JallaTixAction();
				action.params.putStringArrayList("LpgCache", cacheList);
				action.parentActionUUID = ownerAction.actionUUID;
				action.callback = this.callback;
				// The sub-action is added before the completion check below, so that check already
				// sees it.
				ownerAction.subActionQueue.add(action);
				// The cache step runs through the cache slot's manager, which reads the saved page
				// and queues downloads for its references.
				Message message = handler.obtainMessage(JallaTixCode.Request_LPG_Cache_Action);
				message.obj = action;
				message.sendToTarget();
				if (ownerAction.isActionFinish()){
					runningActions.remove(ownerAction.actionUUID);
					if (ownerAction.callback != null){
						ownerAction.callback.onActionComplete(ownerAction);
					}
				}
			}
			else {
				// A failed download ("ErrorText", or a status of 400 or above) ends the whole action.
				finishAction(ownerAction);
			}
		}
	}

	@Override
	protected void onSubActionComplete(JallaTixAction action) {
		// Results for a parent that is no longer running are ignored.
		if (runningActions.containsKey(action.parentActionUUID)){
			JallaTixAction ownerAction = runningActions.get(action.parentActionUUID);
			ownerAction.subActionQueue.remove(action);
			// Only sub-actions that carry OwnerURL rewrite a page. The cache sub-action created
			// above carries none, so its completion only updates the queue and checks the parent.
			if (action.params.containsKey("OwnerURL")){
				String ownerURL = action.params.getString("OwnerURL");
				File ownerFile = new File(ownerURL);
				String content = CacheFileIO.readFile(ownerFile);
				content = content.replace(action.params.getString("SourceURL"), "file://" + action.params.getString("TargetURL"));
				CacheFileIO.writeFile(ownerFile, content);
			}
			if (ownerAction.isActionFinish()){
				runningActions.remove(ownerAction.actionUUID);
				if (ownerAction.callback != null){
					ownerAction.callback.onActionComplete(ownerAction);
				}
			}
		}
	}

	private final MessageCallback responseCallback;
	
	/**
	 * Posts each finished download back through the handler under this manager's code, so the
	 * reply reaches the DownloadMessage branch of handleMessage.
	 */
	final class MessageCallback implements IJallaTixMessageCallback {
		private RemotePageHandler owner = RemotePageHandler.this;
		@Override
		public void onJallaTixMessageFinish(JallaTixMessage message) {
			Message msg = owner.handler.obtainMessage(JallaTixCode.Reeuest_LPG_Res_Action);
			msg.obj = message;
			msg.sendToTarget();
		}
	}

}

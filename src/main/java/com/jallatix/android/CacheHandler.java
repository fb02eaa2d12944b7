/*
 * Makes cached pages work from local files. For each file: URI in an action's "LpgCache" list, it
 * reads the page and collects its references. For each reference that is not already a file: URI,
 * it queues a download sub-action that records the page as "OwnerURL". The sub-actions are then
 * posted to the page or asset download slot, chosen by extension. As each one reports back,
 * onSubActionComplete rewrites the owning page so the remote address points at the downloaded
 * file, and it checks the parent for completion again.
 */
package com.jallatix.android;

import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.LinkedList;

final class CacheHandler extends ActionManager {

	CacheHandler(Handler handler) {
		super(handler);	
		actionType = JallaTixCode.Request_LPG_Cache_Action;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.obj instanceof JallaTixAction){
			JallaTixAction action = (JallaTixAction)msg.obj;
			runningActions.put(action.actionUUID, action);
			// An action without "LpgCache" is cancelled, not completed: it is taken back out of
			// runningActions and only onActionCancel is called.
			if (action.params.containsKey("LpgCache") == false){
				runningActions.remove(action.actionUUID);
				if (action.callback != null){
					action.callback.onActionCancel(action);
				}
			}
			else {
				ArrayList<String> cacheList = action.params.getStringArrayList("LpgCache");
				for (int i=0; i<cacheList.size(); ++i){
					URI ownerUri =  URI.create(cacheList.get(i));
					// Only local pages can be read and rewritten, so entries with any other scheme
					// are skipped.
					if (ownerUri.getScheme().equals("file") == false)
						continue;
					File ownerFile = new File(ownerUri);
					String content = CacheFileIO.readFile(ownerFile);
					LinkedList<String> refs = new LinkedList<String>();
					// A page whose references cannot be parsed, or do not pass validation, is left
					// as it is and the next page is tried.
					if (CacheFileIO.parseReferences(content, refs) == false) 
						continue;	
					if (CacheFileIO.validateReferences(content, refs) == false) 
						continue;
					for (int j=0; j<refs.size(); ++j){
						String assetAddr = refs.get(j);
						URI uri = URI.create(assetAddr);
						// References that already point at local files need no download.
						if (uri.getScheme().equals("file") == true) {
							continue;
						}
						if (content.indexOf(assetAddr) == -1)
							continue; 
						StringBuilder targetPath = new StringBuilder();
						StringBuilder partPath = new StringBuilder();
						// A path that cannot be resolved stops the scan of this page's remaining
						// references. Sub-actions already queued for the page stay queued.
						if (CacheFileIO.resolvePaths(null, assetAddr, targetPath, partPath) == false)
							break;
						JallaTixAction downloader = new JallaTixAction();
						// OwnerURL holds the page's file path, which onSubActionComplete reopens
						// to put the local copy's address in place of the remote one.
						downloader.params.putString("OwnerURL", ownerUri.getPath());
						downloader.params.putString("SourceURL", assetAddr);
						downloader.params.putString("TempURL", partPath.toString());
						downloader.params.putString("TargetURL", targetPath.toString());
						downloader.callback = this.callback;
						downloader.parentActionUUID = action.actionUUID;
						action.subActionQueue.add(downloader);
					}
				}
				// Sub-actions are only posted as messages here, not run, so their results arrive
				// later.
				for (Object object : action.subActionQueue) {
					String url = ((JallaTixAction) object).params.getString("SourceURL");
					// The type is the text after the last dot. For example, "a.html" gives "html"
					// and goes to slot 1014; anything else goes to slot 1013.
					int dot = url.lastIndexOf(".");
					// With no dot, lastIndexOf gives -1 and the whole URL becomes the type, so
					// such a URL goes to the asset slot.
					String type =  url.substring(dot + 1);
					if (type.equals("html") || type.equals("htm")) {
						Message message = handler.obtainMessage(JallaTixCode.Reeuest_LPG_Res_Action);
						message.obj = object;
						message.sendToTarget();
					}
					else {
						Message message = handler.obtainMessage(JallaTixCode.Request_AD_Res_Action);
						message.obj = object;
						message.sendToTarget();
					}
				}
				// If nothing was queued, for example when every reference was already local, this
				// check may complete the action at once.
				if (action.isActionFinish()){
					runningActions.remove(action.actionUUID);
					if (action.callback != null){
						action.callback.onActionComplete(action);
					}
				}
			}
		}
	}

	@Override
	protected void onSubActionComplete(JallaTixAction action) {
		// Results whose parent is no longer in runningActions are ignored, so they change no file.
		if (runningActions.containsKey(action.parentActionUUID)){
			JallaTixAction ownerAction = runningActions.get(action.parentActionUUID);
			ownerAction.subActionQueue.remove(action);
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

}

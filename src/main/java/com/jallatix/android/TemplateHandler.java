/*
 * Turns an ad request into banner HTML that is ready to show. An incoming action, unless
 * hasReadyCheck stops it, becomes an AdRequestMessage submitted to MessageScheduler.
 * MessageCallback posts the reply back through the handler. The reply body is parsed as JSON, and
 * its "template" string receives the "data" array. Every reference in the result is then rewritten
 * to a local file path, with a download sub-action queued for each, and those sub-actions are
 * posted to the asset-download slot. The banner is stored as "BannerHTML", and any HTML targets
 * are listed under "LpgCache".
 */
package com.jallatix.android;

import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.UUID;

import org.apache.http.util.EncodingUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class TemplateHandler extends ActionManager {

	public TemplateHandler(Handler handler) {
		super(handler);
		actionType = JallaTixCode.Request_AD_Action;
		responseCallback = new MessageCallback();
		// Each TemplateHandler adds its own FrequencyLimiter to the inherited checks, so the
		// limiter's count is not shared between instances.
		FrequencyLimiter limiter = new FrequencyLimiter();
		checks.add(limiter);
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.obj instanceof JallaTixAction) {
			// When hasReadyCheck returns true, the action is finished at once, before it enters
			// runningActions or sends any request.
			if (this.hasReadyCheck((JallaTixAction) msg.obj)) {
				finishAction((JallaTixAction) msg.obj);
				return;
			}
			JallaTixAction action = (JallaTixAction) msg.obj;
			runningActions.put(action.actionUUID, action);
			AdRequestMessage template = new AdRequestMessage();
			template.callback = responseCallback;
			// The request uses the action's own params object, not a copy.
			template.params = action.params;
			action.messageQueue.add(template);
			messageToAction.put(template.messageId, action.actionUUID);
			MessageScheduler.getInstance().submit(template);
		} else if (msg.obj instanceof AdRequestMessage) {
			AdRequestMessage template = (AdRequestMessage) msg.obj;
			// Replies with no recorded owner, or whose owner is no longer running, are dropped. In
			// the second case the map entry is kept.
			if (messageToAction.containsKey(template.messageId) == false)
				return;
			UUID ownerUUID = messageToAction.get(template.messageId);
			if (runningActions.containsKey(ownerUUID) == false)
				return;
			JallaTixAction ownerAction = runningActions.get(ownerUUID);
			messageToAction.remove(template.messageId);
			ownerAction.messageQueue.remove(template);
			int statusCode = template.result.getInt("StatusCode");
			// Only 200 and 302 go on; any other status ends the action.
			if (statusCode != 200 && statusCode != 302) {
				finishAction(ownerAction);
				return;
			}
			String bannerHTML = null;
			try {
				String jsonString = EncodingUtils.getString(
						template.result.getByteArray("ResponseBody"), "UTF-8");
				if (jsonString == null || jsonString.length() == 0) {
					finishAction(ownerAction);
					return;
				}
				JSONObject jsonObject = new JSONObject(jsonString);
				String templateHtml = jsonObject.getString("template");
				JSONArray dataArray = jsonObject.getJSONArray("data");
				templateHtml = CacheFileIO.normalizeTemplate(templateHtml);
				// The "[{#data#}]" placeholder receives the data array with each escaped "\/"
				// turned back into "/"; the other escapes stay, so the script data stays valid.
				bannerHTML = templateHtml.replace("[{#data#}]", dataArray.toString().replace("\\/", "/"));
			} catch (JSONException e) {
				// A body that is not a JSON object, or that lacks "template" or "data", lands here
				// and ends the action.
				e.printStackTrace();
				finishAction(ownerAction);
				return;
			} catch (Exception e) {
				// Any other exception while the banner is built also ends the action instead of
				// leaving the handler.
				e.printStackTrace();
				finishAction(ownerAction);
				return;
			}
			if (bannerHTML == null || bannerHTML.length() == 0) {
				finishAction(ownerAction);
				return;
			}
			ArrayList<String> cacheList = new ArrayList<String>();
			
			bannerHTML = replaceResourceUrls(bannerHTML, ownerAction, cacheList);
			// A null result means a reference could not be parsed, validated or given local paths.
			if (bannerHTML == null) {
				finishAction(ownerAction);
				return;
			}
			// Every sub-action, HTML pages included, goes to the asset-download slot. HTML targets
			// are already in cacheList.
			for (Object object : ownerAction.subActionQueue) {
				Message message = handler.obtainMessage(JallaTixCode.Request_AD_Res_Action);
				message.obj = object;
				message.sendToTarget();
			}
			
			// The banner is stored before the completion check, so a callback fired below already
			// sees it.
			ownerAction.result.putString("BannerHTML", bannerHTML);
			if (cacheList.size() != 0)
				ownerAction.result.putStringArrayList("LpgCache", cacheList);
			// With no references there are no sub-actions, and this check may complete the action
			// here.
			if (ownerAction.isActionFinish()) {
				runningActions.remove(ownerAction.actionUUID);
				if (ownerAction.callback != null) {
					ownerAction.callback.onActionComplete(ownerAction);
				}
			}
		}
	}

	private String replaceResourceUrls(String bannerHTML,
			JallaTixAction ownerAction, ArrayList<String> cacheList) {
		LinkedList<String> refs = new LinkedList<String>();
		if (CacheFileIO.parseReferences(bannerHTML, refs) == false)
			return null;
		if (CacheFileIO.validateReferences(bannerHTML, refs) == false)
			return null;
		String replacedHTML = bannerHTML;
		for (int i = 0; i < refs.size(); ++i) {
			String assetAddr = refs.get(i);
			// Replacing an address rewrites all its occurrences, so a repeated reference is no
			// longer found here and gets only one sub-action.
			if (replacedHTML.indexOf(assetAddr) == -1)
				continue;
			StringBuilder targetPath = new StringBuilder();
			StringBuilder partPath = new StringBuilder();
			if (CacheFileIO.resolvePaths(null, assetAddr, targetPath, partPath) == false)
				return null;
			String type = assetAddr.substring(assetAddr.lastIndexOf(".") + 1);
			if (type.equals("htm") || type.equals("html")) {
				cacheList.add("file://" + targetPath);
			}
			JallaTixAction downloader = new JallaTixAction();
			downloader.params.putString("SourceURL", assetAddr);
			downloader.params.putString("TempURL", partPath.toString());
			downloader.params.putString("TargetURL", targetPath.toString());
			downloader.callback = this.callback;
			downloader.parentActionUUID = ownerAction.actionUUID;
			ownerAction.subActionQueue.add(downloader);
			replacedHTML = replacedHTML.replace(assetAddr, "file://" + targetPath);
		}
		return replacedHTML;
	}

	private final MessageCallback responseCallback;

	final class MessageCallback implements IJallaTixMessageCallback {
		private TemplateHandler owner = TemplateHandler.this;

		@Override
		public void onJallaTixMessageFinish(JallaTixMessage message) {
			Message msg = owner.handler.obtainMessage(JallaTixCode.Request_AD_Action);
			msg.obj = message;
			msg.sendToTarget();
		}
	}

}

/*
 * Keeps one eagerly created dispatcher. Its constructor builds the template, asset-download, cache
 * and remote-page managers, all on the inherited handler, and stores each one in slotMap under the
 * actionType that manager set in its own constructor.
 */
package com.jallatix.android;

/**
 * Singleton that registers each action manager in slotMap under its actionType (1005, 1013, 1006,
 * 1014).
 */
final class ActionDispatcher extends MessageDispatcher {
	
	private static final ActionDispatcher instance = new ActionDispatcher();
	
	public static ActionDispatcher getInstance() {
		return instance;
	}
	
	private ActionDispatcher() {
		ActionManager templateHandler = new TemplateHandler(handler);
		this.slotMap.put(templateHandler.actionType, templateHandler);
		ActionManager assetDownloader = new AssetDownloadHandler(handler);
		this.slotMap.put(assetDownloader.actionType, assetDownloader);
		ActionManager cacheManager = new CacheHandler(handler);
		this.slotMap.put(cacheManager.actionType, cacheManager);
		ActionManager remotePageDownloader = new RemotePageHandler(handler);
		this.slotMap.put(remotePageDownloader.actionType, remotePageDownloader);
	}
}

/*
 * Drives one banner through its ad cycle. The constructors resolve the size and post
 * initJallaTixAdView, which builds two BannerWebViews inside a ViewSwitcher. requestADFromDE and
 * sendADRequest push a request to ActionDispatcher, and RequestCallback posts the outcome back to
 * mainHandler. requestADFinish accepts only the result of currentAction and loads its HTML into
 * backWebView. onLoadAdFinish then flips the switcher, and the subclass swaps the two references
 * in switchAdView. destoryAdView ends the cycle by emptying the handler and cancelling any pending
 * request.
 */
package com.jallatix.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ViewSwitcher;

/**
 * Base of the banners. An ad is requested through slot 1005, its HTML loads into backWebView, and
 * once loaded the switcher shows it in place of frontWebView. The subclasses set the switcher's
 * animations, swap the two references when the hide animation ends, and refresh on a timer.
 */
abstract class JallaTixAdView extends FrameLayout {

	/** On the UI thread: 1000/1001 a request ended, 1004 the refresh timer fired. */
	protected Handler mainHandler;
	protected ViewSwitcher viewSwitcher;
	/**
	 * The child of viewSwitcher now on screen; after every shown ad it trades places with
	 * backWebView, so neither reference names a fixed child.
	 */
	protected BannerWebView frontWebView;
	protected BannerWebView backWebView;
	/**
	 * Never Size_NA after construction: startAdView replaces that with chooseBannerSize(), and
	 * width and height are derived from the result.
	 */
	protected int adSize;
	/** 0 shown or idle, 1 an ad is loading into backWebView, 2 switching to it. */
	protected int adViewState = 0;
	protected int width;
	protected int height;
	/**
	 * Styling sent with every request; nothing here assigns these, so they go out as null until
	 * something else sets them.
	 */
	protected String fontSize;
	protected String fontColor;
	protected String backgroundColor;
	protected IJallaTixAdViewListener listener;

	private String publisherID;
	private String keyword;
	private String customData;
	/** The request whose result is awaited; destoryAdView cancels it. */
	JallaTixAction currentAction;
	/**
	 * Set by destoryAdView and never cleared, so a destroyed view never requests again.
	 */
	private boolean destroyed = false;

	/** From layout XML: the attributes publisherID, keyword and customData; the size fits the screen. */
	public JallaTixAdView(Context context, AttributeSet attr) {
		super(context, attr);
		// getAttributeValue with a null namespace reads the plain attribute names; a missing
		// attribute gives null, which is passed on as is.
		startAdView(context, JallaTixAdSize.Size_NA, attr.getAttributeValue(null, "publisherID"),
				attr.getAttributeValue(null, "keyword"), attr.getAttributeValue(null, "customData"));
	}

	public JallaTixAdView(Context context, String publisherID, String keyword, String customData) {
		super(context);
		startAdView(context, JallaTixAdSize.Size_NA, publisherID, keyword, customData);
	}

	public JallaTixAdView(Context context, int adSize, String publisherID, String keyword, String customData) {
		super(context);
		startAdView(context, adSize, publisherID, keyword, customData);
	}

	private void startAdView(final Context context, int adSize, String publisherID, String keyword,
			String customData) {
		JallaTixManager.getInstance().initJallaTixManager(context);
		// Without a size the widest banner that fits the screen is taken.
		this.adSize = adSize == JallaTixAdSize.Size_NA ? JallaTixAdSize.chooseBannerSize() : adSize;
		this.width = JallaTixAdSize.getSizeWidth(this.adSize);
		this.height = JallaTixAdSize.getSizeHeight(this.adSize);
		this.publisherID = publisherID;
		this.keyword = keyword;
		this.customData = customData;
		// Bound to the main looper, so results posted from the dispatcher's thread and the delayed
		// retry run on the UI thread.
		mainHandler = new Handler(Looper.getMainLooper(), new MainHandlerCallback());
		// The first request waits for the app to finish setting the banner up (listener,
		// attributes), so it is posted rather than made here.
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				initJallaTixAdView(context);
			}
		});
	}

	protected void initJallaTixAdView(Context context) {
		// One relay serves both web views, so a click on either reaches the current listener.
		IJallaTixAdViewListener clickRelay = new ClickRelay();
		frontWebView = new BannerWebView(context, this, clickRelay);
		backWebView = new BannerWebView(context, this, clickRelay);
		viewSwitcher = new ViewSwitcher(context);
		// frontWebView is added first, so it is child 0, the one a new ViewSwitcher shows;
		// showNext later moves to backWebView.
		for (BannerWebView webView : new BannerWebView[] { frontWebView, backWebView }) {
			webView.setPublisherId(publisherID);
			webView.setCustomData(customData);
			viewSwitcher.addView(webView);
		}
		addView(viewSwitcher, new FrameLayout.LayoutParams(width, height, Gravity.CENTER));
	}

	public void setJallaTixAdViewListener(IJallaTixAdViewListener listener) {
		this.listener = listener;
	}

	/** Sends a request unless the "adswitch" setting is off; false once the view is destroyed. */
	protected boolean requestADFromDE() {
		if (destroyed)
			return false;
		if ((Boolean) ConfigManager.getInstance().getConfigValue("adswitch"))
			sendADRequest();
		// True whenever the view is alive, even when the switch is off and nothing was sent.
		return true;
	}

	protected void sendADRequest() {
		JallaTixAction action = new JallaTixAction();
		action.params.putString("PublisherID", publisherID);
		action.params.putString("Keyword", keyword);
		action.params.putString("CustomData", customData);
		action.params.putInt("AdSize", adSize);
		action.params.putInt("Width", width);
		action.params.putInt("Height", height);
		action.params.putString("FontSize", fontSize);
		action.params.putString("FontColor", fontColor);
		action.params.putString("BackgroundColor", backgroundColor);
		action.callback = new RequestCallback();
		// A request still pending is superseded here rather than cancelled: its result still
		// arrives, but requestADFinish drops it.
		currentAction = action;
		ActionDispatcher.getInstance().pushJallaTixAction(JallaTixCode.Request_AD_Action, action);
	}

	/**
	 * Loads the ad's HTML into backWebView and has the landing pages it references cached (slot
	 * 1006). Without HTML, as after a cancelled request, the listener hears an error and the
	 * request is made again in 15 seconds.
	 */
	protected void requestADFinish(JallaTixAction action) {
		// A cancelled or superseded request is ignored.
		if (action != currentAction)
			return;
		// Cleared so destoryAdView no longer cancels a request that has already ended.
		currentAction = null;
		String bannerHTML = action.result.getString("BannerHTML");
		if (bannerHTML == null) {
			if (listener != null)
				listener.onJallaTixAdViewError(this);
			// The retry comes back through requestADFromDE, so a destroyed view or a switch turned
			// off stops it; destoryAdView also removes it while it is still pending.
			mainHandler.sendEmptyMessageDelayed(JallaTixCode.ADView_Refresh_Task, 15000);
			return;
		}
		if (action.result.containsKey("LpgCache")) {
			JallaTixAction cacheAction = new JallaTixAction();
			cacheAction.params.putStringArrayList("LpgCache", action.result.getStringArrayList("LpgCache"));
			ActionDispatcher.getInstance().pushJallaTixAction(JallaTixCode.Request_LPG_Cache_Action, cacheAction);
		}
		// Marks the load as in progress; onLoadAdFinish does not change it.
		adViewState = 1;
		// The assets are file: URLs, which a page from a file: base may load.
		backWebView.loadDataWithBaseURL("file:///", bannerHTML, "text/html", "UTF-8", null);
	}

	/** backWebView has loaded: show it and tell the listener. */
	protected void onLoadAdFinish() {
		// showNext moves to the switcher's other child, which holds the freshly loaded
		// backWebView, before the subclass swaps the references.
		viewSwitcher.showNext();
		switchAdView();
		if (listener != null)
			listener.onJallaTixAdViewShow(this);
	}

	protected abstract void switchAdView();

	public void destoryAdView() {
		destroyed = true;
		// Drops the pending refresh, the retry and any posted results; if initJallaTixAdView had
		// not run yet it is dropped too, and both web views stay null.
		mainHandler.removeCallbacksAndMessages(null);
		if (currentAction != null) {
			// The cancel makes onActionCancel post an error message, but currentAction is cleared
			// just below, so requestADFinish ignores that late result.
			ActionDispatcher.getInstance().pushJallaTixAction(JallaTixCode.Cancel_AD_Action, currentAction);
			currentAction = null;
		}
		if (frontWebView != null)
			frontWebView.destroy();
		if (backWebView != null)
			backWebView.destroy();
		listener = null;
	}

	final class MainHandlerCallback implements Handler.Callback {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case JallaTixCode.ADView_AD_Request_Finish:
			case JallaTixCode.ADView_AD_Request_Error:
				// Both codes take the same path; a cancelled request differs only in carrying no
				// BannerHTML, which requestADFinish treats as a failure.
				requestADFinish((JallaTixAction) msg.obj);
				return true;
			case JallaTixCode.ADView_Refresh_Task:
				requestADFromDE();
				return true;
			}
			return false;
		}
	}

	/** Runs on the dispatcher's thread, so the result is handed to the UI thread. */
	final class RequestCallback implements ActionCallback {
		@Override
		public void onActionComplete(JallaTixAction action) {
			mainHandler.obtainMessage(JallaTixCode.ADView_AD_Request_Finish, action).sendToTarget();
		}

		@Override
		public void onActionCancel(JallaTixAction action) {
			// A cancelled request is a failure, even where its HTML was made before the cancel.
			action.result.remove("BannerHTML");
			mainHandler.obtainMessage(JallaTixCode.ADView_AD_Request_Error, action).sendToTarget();
		}
	}

	/**
	 * The web views' AdClickHandler reports clicks here, and they reach whichever listener the app
	 * has set by then.
	 */
	final class ClickRelay implements IJallaTixAdViewListener {
		@Override
		public void onJallaTixAdViewClick(Object obj) {
			// listener is read at click time, so a listener set after the web views were built is
			// used, and one cleared by destoryAdView is not.
			if (listener != null)
				listener.onJallaTixAdViewClick(JallaTixAdView.this);
		}

		@Override
		public void onJallaTixAdViewShow(Object obj) {
		}

		@Override
		public void onJallaTixAdViewHide(Object obj) {
		}

		@Override
		public void onJallaTixAdViewUpdate(Object obj) {
		}

		@Override
		public void onJallaTixAdViewError(Object obj) {
		}
	}
}

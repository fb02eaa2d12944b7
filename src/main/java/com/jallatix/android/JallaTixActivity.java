/*
 * Shows one of three full-screen contents, chosen by the launching intent's "type" extra: "baidu"
 * gives a BaiduSearchView, "vad" gives a video player with a countdown label, and any other value
 * gives a DefaultAdWebView, with both web views sharing a FullscreenChromeClient. In video mode a
 * Timer makes the main-thread handler refresh the countdown every 100 ms. seekTime and
 * dialogShowing carry the playback position and the quit-confirmation state through back presses,
 * onPause/onResume, saved instance state and the dialog buttons. A completion with no prior error
 * pushes a video tracking action built from the intent's ids.
 */
package com.jallatix.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.util.Timer;
import java.util.TimerTask;

public final class JallaTixActivity extends Activity {
	private static boolean initialized = false;
	protected static final FrameLayout.LayoutParams COVER_SCREEN_PARAMS = new FrameLayout.LayoutParams(
			ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
	/**
	 * Static, so it outlives any one activity: ErrorListener sets it, CompletionListener reads and
	 * clears it, and onVideoViewDestroy clears it again.
	 */
	static boolean errorOccurred = false;
	static boolean configChanged = false;

	/** Called when the activity is first created. */
	@Override
	protected final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Window features must be requested before any setContentView call, so these come ahead of
		// the type switch.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		requestWindowFeature(Window.FEATURE_PROGRESS);
		setProgressBarIndeterminateVisibility(true);
		setProgressBarVisibility(true);

		Intent intent = getIntent();
		String type = intent.getStringExtra("type");
		// The mode is fixed for the life of the activity. contentView stays null in video mode and
		// videoView stays null in the web modes, and the null checks in the key, menu and
		// lifecycle methods rely on this.
		if (type.equals("baidu")) {
			contentView = new BaiduSearchView(this, intent);
			webChromeClient = new FullscreenChromeClient(this);
			contentView.setWebChromeClient(webChromeClient);

			setContentView(contentView);
		} else if (type.equals("vad")) {
			// onSaveInstanceState writes these keys. A restored dialog_showing makes the code
			// below only seek instead of restarting, and onResume applies a restored seek_time
			// again.
			if (savedInstanceState != null) {
				seekTime = savedInstanceState.getInt("seek_time");
				dialogShowing = savedInstanceState.getBoolean("dialog_showing");
			}
			rootLayout = new RelativeLayout(this);
			rootLayout.setLayoutParams(COVER_SCREEN_PARAMS);
			setContentView(rootLayout);

			initialized = false;
			videoPath = intent.getStringExtra("lpg");
			publisherId = intent.getStringExtra("pid");
			adId = intent.getStringExtra("adid");
			adGroupId = intent.getStringExtra("adgroupid");
			token = intent.getStringExtra("token");
			if (intent.hasExtra("customdata"))
				customData = intent.getStringExtra("customdata");
			rootLayout.removeAllViews();
			rootLayout.setBackgroundColor(Color.BLACK);
			if (videoView == null && timeRemainingView == null) {
				videoView = new PlaybackVideoView(JallaTixActivity.this);
				videoView.setOnPreparedListener(new PreparedListener());
				MediaController mediaController = new MediaController(JallaTixActivity.this);
				videoView.setMediaController(mediaController);
				videoView.setOnCompletionListener(new CompletionListener());
				videoView.setOnErrorListener(new ErrorListener());

				videoView.setListener(new PlaybackVideoView.PlaybackListener(this));
				videoView.setVideoPath(videoPath);
				RelativeLayout.LayoutParams videoParams = new RelativeLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				videoParams.addRule(RelativeLayout.CENTER_IN_PARENT);
				videoView.setLayoutParams(videoParams);

				// 视频加载后的剩余时间
				timeRemaining = videoView.getDuration() / 1000;

				// 视频底部的剩余时间
				timeRemainingView = new TextView(JallaTixActivity.this);
				timeRemainingView.setTextSize(timeTextSize);
				timeRemainingView.setTypeface(Typeface.create("default", Typeface.BOLD), Typeface.BOLD);
				RelativeLayout.LayoutParams tRemainingParams = new RelativeLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				tRemainingParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				timeRemainingView.setLayoutParams(tRemainingParams);
			}
			videoView.requestFocus();
			// Example: state saved at 12000 ms with the dialog up restores paused at 12000 and
			// leaves resuming to the dialog buttons. Otherwise playback starts from 0, and
			// onResume then seeks to any positive seekTime.
			if (dialogShowing) {
				videoView.seekTo(seekTime);
			} else {
				videoView.seekTo(0);
				videoView.start();
			}

			if (progressTimer != null) {
				progressTimer.cancel();
			}
			progressTimer = new Timer();
			// The first tick comes after 500 ms and then every 100 ms, on the Timer's own thread.
			progressTimer.schedule(new ProgressTimerTask(), 500, 100);

			// RelativeLayout draws children in the order they are added, so the label added second
			// sits over the video's lower edge.
			rootLayout.addView(videoView);
			rootLayout.addView(timeRemainingView);
		} else {
			contentView = new DefaultAdWebView(this, intent);
			webChromeClient = new FullscreenChromeClient(this);
			contentView.setWebChromeClient(webChromeClient);

			setContentView(contentView);
		}
	}

	@Override
	public final boolean onKeyDown(final int keyCode, final KeyEvent event) {
		// Back first closes a full-screen custom view from the web chrome client. In video mode it
		// then either asks before quitting unfinished playback, or stops and finishes ended
		// playback that is still playing; every other case goes to the default Activity handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (webChromeClient != null && webChromeClient.isShowingCustomView()) {
				webChromeClient.onHideCustomView();
				return true;
			}

			if (videoView != null) {
				if (!isPlaybackEnded) {
					seekTime = videoView.getCurrentPosition();
					videoView.pause();
					// dialogShowing must be true before showDialog(0), because while it is false
					// onCreateDialog returns the cached dialog instead of building one.
					dialogShowing = true;
					showDialog(0);
					return true;
				} else {
					if (videoView.isPlaying()) {
						videoView.stopPlayback();
						videoView.clearFocus();
						if (progressTimer != null) {
							progressTimer.cancel();
						}
						finish();
						return true;
					}
				}
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public final void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		configChanged = true;
	}

	/**
	 * Called from onDestroy: stops the countdown timer, detaches the playback listener and drops
	 * the view references. The static flags are reset so the next activity starts with no stale
	 * error state.
	 */
	protected final void onVideoViewDestroy() {
		try {
			if (progressTimer != null) {
				progressTimer.cancel();
				progressTimer = null;
			}
			if (videoView != null) {
				videoView.destroyDrawingCache();
				videoView.setListener(null);
				videoView = null;
			}
			if (timeRemainingView != null) {
				timeRemainingView.destroyDrawingCache();
				timeRemainingView = null;
			}

			initialized = false;
			errorOccurred = false;

			if (rootLayout != null) {
				rootLayout.removeAllViews();
				rootLayout = null;
			}
		} catch (Exception e) {
			// failures while releasing the views are ignored
		}
	}

	@Override
	protected final void onPause() {
		super.onPause();

		// Records where playback stopped so onResume can seek back to it.
		if (videoView != null && videoView.isPlaying()) {
			seekTime = videoView.getCurrentPosition();
			videoView.pause();
		}
	}

	@Override
	protected final void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Only in video mode; onCreate reads both keys back when the activity is recreated.
		if (videoView != null) {
			seekTime = videoView.getCurrentPosition();
			outState.putBoolean("dialog_showing", dialogShowing);
			outState.putInt("seek_time", seekTime);
		}
		if (videoView != null && videoView.isPlaying()) {
			videoView.pause();
		}
	}

	@Override
	protected final Dialog onCreateDialog(int id) {
		final JallaTixActivity activity = this;
		// While no confirmation is pending, this hands back the previous dialog, which is null
		// before the first build.
		if (!dialogShowing) {
			return dialog;
		}
		switch (id) {
		case 0:
			// Dialog id 0 is the quit confirmation. The negative button resumes from seekTime and
			// clears dialogShowing; the positive one stops playback and finishes the activity.
			dialog = new AlertDialog.Builder(this)
					.setTitle("取消播放?")
					.setMessage("视频未播放完毕,是否要取消播放视频?")
					.setNegativeButton("继续播放", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int arg1) {
							dialog.dismiss();
							videoView.seekTo(seekTime);
							videoView.requestFocus();
							videoView.start();
							dialogShowing = false;
						}
					}).setPositiveButton("不再播放", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							videoView.stopPlayback();
							videoView.clearFocus();
							activity.finish();
						}
					}).create();
			// Cancelling the dialog, for example with the back key, resumes playback the same way
			// as the negative button.
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					dialog.dismiss();
					videoView.seekTo(seekTime);
					videoView.requestFocus();
					videoView.start();
					dialogShowing = false;
				}
			});
			dialog.show();
			dialogShowing = true;
			break;

		default:
			dialog = null;
			break;
		}
		return dialog;
	}

	@Override
	protected final void onDestroy() {
		super.onDestroy();

		onVideoViewDestroy();
	}

	@Override
	protected final void onResume() {
		super.onResume();

		// A seekTime of 0 leaves playback alone, and playback is not restarted while the
		// confirmation dialog is on screen. Example: pausing at 45000 ms sets seekTime to 45000 in
		// onPause, and here the video seeks there and starts.
		if (videoView != null && seekTime > 0) {
			videoView.seekTo(seekTime);
			if (!(dialogShowing && dialog != null && dialog.isShowing())) {
				videoView.start();
			}
		}
	}

	final class ErrorListener implements MediaPlayer.OnErrorListener {
		@Override
		public final boolean onError(MediaPlayer mp, int what, int extra) {
			// Marks playback ended, so back no longer asks for confirmation, and stops the
			// countdown. Returning false leaves the error to the player's default handling; if
			// that leads to onCompletion, this flag keeps it from reporting.
			errorOccurred = true;
			isPlaybackEnded = true;
			if (progressTimer != null) {
				progressTimer.cancel();
			}
			return false;
		}
	}

	final class CompletionListener implements MediaPlayer.OnCompletionListener {
		private JallaTixActivity activity = JallaTixActivity.this;

		@Override
		public void onCompletion(MediaPlayer mp) {
			// Reports only after an error-free play whose duration is at least one whole second;
			// ct and wt are the position and the duration in seconds. Example: a 30500 ms video
			// finished at 30500 ms sends ct "30" and wt "30".
			if (errorOccurred == false) {
				int duration = videoView.getDuration() / 1000;
				if (duration != 0) {
					JallaTixAction track = new JallaTixAction();
					track.params.putString("AdGroupID", activity.adGroupId);
					track.params.putString("AdID", activity.adId);
					track.params.putString("Token", activity.token);
					if (activity.customData != null) {
						track.params.putString("CustomData", activity.customData);
					}
					track.params.putString("ve", "2");
					track.params.putString("ct", String.valueOf(videoView.getCurrentPosition() / 1000));
					track.params.putString("wt", String.valueOf(duration));
					track.params.putString("pid", activity.publisherId);
					JallaTixTrackModule.getInstance().pushJallaTixAction(JallaTixCode.Track_VideoAd_Action, track);

					JallaTixAction action = new JallaTixAction();
					action.params.putString("EventType", String.valueOf(2));
					action.params.putString("Token", activity.token);
					action.params.putString("AdID", activity.adId);
					action.params.putString("AdGroupID", activity.adGroupId);
					action.params.putString("Tag", "");
					if (activity.customData != null) {
						action.params.putString("CustomData", activity.customData);
					}
					action.params.putString("PublisherID", activity.publisherId);
				}
			}
			// Both flags are set whether or not a report was sent, so a later back press never
			// shows the dialog.
			isPlaybackEnded = true;
			errorOccurred = false; // reset this flag
		}
	}

	/**
	 * Reports a start ("1") or pause ("2") of the video with the same 2009 track that
	 * CompletionListener sends at the end.
	 */
	final void reportPlayback(String ve) {
		JallaTixAction track = new JallaTixAction();
		track.params.putString("AdGroupID", adGroupId);
		track.params.putString("AdID", adId);
		track.params.putString("Token", token);
		if (customData != null) {
			track.params.putString("CustomData", customData);
		}
		track.params.putString("ve", ve);
		// Needs videoView to be set. Unlike CompletionListener, it reports even when an error
		// occurred or the duration rounds to 0 seconds.
		track.params.putString("ct", String.valueOf(videoView.getCurrentPosition() / 1000));
		track.params.putString("wt", String.valueOf(videoView.getDuration() / 1000));
		track.params.putString("pid", publisherId);
		JallaTixTrackModule.getInstance().pushJallaTixAction(JallaTixCode.Track_VideoAd_Action, track);
	}

	final class ProgressTimerTask extends TimerTask {
		public final void run() {
			// Timer tasks run off the main thread, so the view update is posted to handler, which
			// was created on the thread that constructed the activity.
			handler.post(countdownTask);
		}
	};

	final Handler handler = new Handler();
	// Create runnable for posting
	final Runnable countdownTask = new Runnable() {
		public final void run() {
			if (timeRemainingView != null) {
				int secondsRemaining = 0;
				if (videoView != null) {
					// Example: a duration of 30000 ms and a position of 12345 ms give 17655 / 1000
					// = 17, shown as "17 秒". A negative difference, such as while the duration is
					// still unknown, shows 0.
					secondsRemaining = (videoView.getDuration() - videoView.getCurrentPosition()) / 1000;
					secondsRemaining = secondsRemaining < 0 ? 0 : secondsRemaining;
				}
				timeRemainingView.setText(secondsRemaining + " 秒");
			}
		}
	};

	final class PreparedListener implements MediaPlayer.OnPreparedListener {
		@Override
		public final void onPrepared(MediaPlayer mp) {
		}
	}

	PlaybackVideoView videoView;
	private TextView timeRemainingView = null;
	private RelativeLayout rootLayout;
	private String videoPath = "";
	String publisherId;
	String adId;
	String adGroupId;
	String token;
	String customData;

	private int timeRemaining = 0;
	/**
	 * Set by CompletionListener and ErrorListener; onKeyDown uses it to decide whether back asks
	 * for confirmation.
	 */
	private boolean isPlaybackEnded = false;
	/**
	 * Playback position in milliseconds: onPause, onSaveInstanceState and onKeyDown write it, and
	 * it is read when resuming.
	 */
	private int seekTime = 0;

	private Dialog dialog;
	/**
	 * True while the quit confirmation is pending; it gates onCreateDialog and keeps onResume from
	 * restarting playback.
	 */
	private boolean dialogShowing = false; // default: false

	private Timer progressTimer = null;
	private static int timeTextSize = 16;

	@Override
	public final boolean onCreateOptionsMenu(Menu menu) {
		// Item ids 0, 1 and 2 match the cases in onOptionsItemSelected. An IOException from any
		// asset stops adding the items after it.
		try {
			InputStream icon = getAssets().open("jallatix/back.png");
			menu.add(Menu.NONE, 0, 0, "后退").setIcon(Drawable.createFromStream(icon, null));
			icon.close();
			icon = getAssets().open("jallatix/foward.png");
			menu.add(Menu.NONE, 1, 0, "前进").setIcon(Drawable.createFromStream(icon, null));
			icon.close();
			icon = getAssets().open("jallatix/close.png");
			menu.add(Menu.NONE, 2, 0, "关闭").setIcon(Drawable.createFromStream(icon, null));
			icon.close();
		} catch (IOException e) {
			/* intentially make it quiet */
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 0:
			// A video ("vad") has no web view to navigate.
			if (contentView != null)
				contentView.goBack();
			return true;
		case 1:
			if (contentView != null)
				contentView.goForward();
			return true;
		case 2:
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Null in video mode, like webChromeClient, which is why back and the menu check for null.
	 */
	private BaseWebView contentView;
	private FullscreenChromeClient webChromeClient;
}

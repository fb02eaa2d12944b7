/*
 * A VideoView that notifies a listener after each start or pause. The listener reports the change
 * to its activity as "1" for start and "2" for pause.
 */
package com.jallatix.android;

import android.content.Context;
import android.widget.VideoView;

final class PlaybackVideoView extends VideoView {
	private PlaybackListener playbackListener;

	public PlaybackVideoView(Context context) {
		super(context);
	}

	/**
	 * Setting null turns reporting off.
	 */
	public final void setListener(PlaybackListener paramPlaybackListener) {
		playbackListener = paramPlaybackListener;
	}

	@Override
	public final void pause() {
		// The superclass call runs first, so the listener hears of the change only after the view
		// has handled it.
		super.pause();
		if (this.playbackListener != null)
			this.playbackListener.onPause();
	}

	@Override
	public final void start() {
		super.start();
		if (this.playbackListener != null)
			this.playbackListener.onStart();
	}

	static class PlaybackListener {
        final JallaTixActivity activity;

        PlaybackListener(JallaTixActivity paramActivity) {
            this.activity = paramActivity;
        }

        public void onPause() {
          this.activity.reportPlayback("2");
        }

        public void onStart() {
            // A start while configChanged is set only clears the flag and reports
            // nothing.
            if (JallaTixActivity.configChanged) {
              JallaTixActivity.configChanged = false;
              return;
            }
        	
            this.activity.reportPlayback("1");
        }
    }
}

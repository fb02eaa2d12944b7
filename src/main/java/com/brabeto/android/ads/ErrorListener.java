/*
 * Turns a MediaPlayer error into the owner's playback report, but only when the owner has a
 * playback controller.
 */
package com.brabeto.android.ads;

import android.media.MediaPlayer;

/**
 * A playback error is reported to the page as state -1.
 */
final class ErrorListener implements MediaPlayer.OnErrorListener {
    private AudioPlayer owner;

    ErrorListener(AudioPlayer owner) {
        this.owner = owner;
    }

    @Override // android.media.MediaPlayer.OnErrorListener
    public final boolean onError(MediaPlayer mp, int what, int extra) {
        if (owner.playback != null) owner.playback.notifyState(-1);
        // Returning true marks the error as handled, so the player doesn't go on to call its
        // OnCompletionListener.
        return true;
    }
}

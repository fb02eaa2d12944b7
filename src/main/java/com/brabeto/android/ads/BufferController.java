/*
 * Wraps one MediaPlayer at a time. play releases any earlier player, checks the download cache,
 * and prepares a new player asynchronously with the stored listeners. buffering stays true from
 * play until stopBuffering, which seeks to startOffset when it is positive and then starts
 * playback. pause and resume act only when a player exists and is not buffering. The listener
 * fields must be set before play, because each new player takes them at creation.
 */
package com.brabeto.android.ads;

import android.content.Context;
import android.media.MediaPlayer;

import java.io.IOException;

/**
 * Owns the MediaPlayer. An item plays from its cached file once that is complete, else from its
 * URL; it is buffering until prepared, then plays from startOffset.
 */
final class BufferController {
    private Context context;
    private MediaPlayer mediaPlayer;
    private boolean buffering = false;
    int thresholdPercent;
    int startOffset;
    int bufferPercent;
    MediaPlayer.OnPreparedListener preparedListener;
    MediaPlayer.OnCompletionListener completionListener;
    MediaPlayer.OnErrorListener errorListener;

    BufferController(Context context) {
        this.context = context;
    }

    final void configure(int thresholdPercent, int startOffset) {
        this.thresholdPercent = thresholdPercent;
        this.startOffset = startOffset;
    }

    final boolean isReady() {
        return mediaPlayer != null && !buffering;
    }

    final void stopBuffering() {
        buffering = false;
        if (mediaPlayer != null) {
            if (startOffset > 0) {
                mediaPlayer.seekTo(startOffset);
            }
            mediaPlayer.start();
        }
    }

    final void play(String url) throws IOException {
        stop();
        String source = url;
        try {
            bufferPercent = 0;
            // bufferPercent is reset before the listener is attached. The cached path is used only
            // if the value reads 100 right after attachProgressListener returns.
            String path = DownloadCache.getCachePath(context, url);
            DownloadCache.attachProgressListener(path, new BufferProgressListener(this));
            if (bufferPercent == 100) {
                source = path;
            }
        } catch (Throwable t) {
        }
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(preparedListener);
        mediaPlayer.setOnCompletionListener(completionListener);
        mediaPlayer.setOnErrorListener(errorListener);
        mediaPlayer.setDataSource(source);
        buffering = true;
        // The player is not prepared yet, so isReady stays false until stopBuffering runs.
        mediaPlayer.prepareAsync();
    }

    final void pause() {
        if (isReady()) mediaPlayer.pause();
    }

    final void resume() {
        if (isReady()) mediaPlayer.start();
    }

    final void setLooping(boolean looping) {
        if (mediaPlayer != null) mediaPlayer.setLooping(looping);
    }

    final void stop() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        buffering = false;
    }
}

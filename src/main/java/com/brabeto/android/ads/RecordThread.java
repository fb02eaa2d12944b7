/*
 * A polling thread that samples the player's recorder and reports through
 * AudioPlayer.dispatchCallbacks.
 */
package com.brabeto.android.ads;

import strings.StringDecoder;

import android.media.MediaRecorder;

/**
 * While running, reports the recording's loudness to the page under tag ten times a second.
 */
final class RecordThread extends Thread {
    private AudioPlayer player;
    private String tag;
    /**
     * Volatile, so clearing it from another thread stops the loop within about one sleep.
     */
    volatile boolean running = true;

    RecordThread(AudioPlayer player, String tag) {
        this.player = player;
        this.tag = tag;
    }

    @Override // java.lang.Thread
    public final void run() {
        try {
            while (running) {
                // Read anew on each pass, so a recorder set or cleared later is followed; with
                // none, the loop only sleeps. getMaxAmplitude gives the peak since its previous
                // call.
                MediaRecorder recorder = player.recorder;
                if (recorder != null) {
                    AudioPlayer.dispatchCallbacks(player, StringDecoder.decode(170) + tag + StringDecoder.decode(182)
                            + recorder.getMaxAmplitude() + StringDecoder.decode(184));
                }
                Thread.sleep(100L);
            }
        } catch (Throwable t) {
        }
    }
}

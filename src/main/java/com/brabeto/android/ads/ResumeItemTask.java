/*
 * A Runnable that looks up the player's buffer controller only when it runs, then resumes it.
 */
package com.brabeto.android.ads;

/**
 * Resumes the playing item.
 */
final class ResumeItemTask implements Runnable {
    private PlaybackController controller;

    ResumeItemTask(PlaybackController controller) {
        this.controller = controller;
    }

    @Override // java.lang.Runnable
    public final void run() {
        controller.player.bufferController.resume();
    }
}

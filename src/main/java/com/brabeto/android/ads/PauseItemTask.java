/*
 * A Runnable that looks up the player's buffer controller only when it runs, then pauses it.
 */
package com.brabeto.android.ads;

/**
 * Pauses the playing item.
 */
final class PauseItemTask implements Runnable {
    private PlaybackController controller;

    PauseItemTask(PlaybackController controller) {
        this.controller = controller;
    }

    @Override // java.lang.Runnable
    public final void run() {
        controller.player.bufferController.pause();
    }
}

/*
 * A Runnable that looks up the player's buffer controller only when it runs, then stops it.
 */
package com.brabeto.android.ads;

/**
 * Stops the playing item.
 */
final class StopItemTask implements Runnable {
    private PlaybackController controller;

    StopItemTask(PlaybackController controller) {
        this.controller = controller;
    }

    @Override // java.lang.Runnable
    public final void run() {
        controller.player.bufferController.stop();
    }
}

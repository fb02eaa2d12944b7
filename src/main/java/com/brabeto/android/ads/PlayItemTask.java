/*
 * A Runnable that selects one playlist entry and starts it.
 */
package com.brabeto.android.ads;

/**
 * Plays item index of the playlist; if it can't start, the page gets state -1.
 */
final class PlayItemTask implements Runnable {
    private PlaybackController controller;
    private int index;

    PlayItemTask(PlaybackController controller, int index) {
        this.controller = controller;
        this.index = index;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // Set before playing, so a failure report from notifyState carries this index. An index
        // outside urls, or null urls, throws and is reported as -1.
        controller.player.currentIndex = index;
        try {
            controller.player.bufferController.play(controller.player.urls[index]);
        } catch (Throwable t) {
            controller.notifyState(-1);
        }
    }
}

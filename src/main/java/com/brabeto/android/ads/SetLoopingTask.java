/*
 * A Runnable that keeps the looping flag chosen when it was built and applies it to the player's
 * buffer controller when it runs.
 */
package com.brabeto.android.ads;

/**
 * Sets whether the playing item loops.
 */
final class SetLoopingTask implements Runnable {
    private PlaybackController controller;
    private boolean looping;

    SetLoopingTask(PlaybackController controller, boolean looping) {
        this.controller = controller;
        this.looping = looping;
    }

    @Override // java.lang.Runnable
    public final void run() {
        controller.player.bufferController.setLooping(looping);
    }
}

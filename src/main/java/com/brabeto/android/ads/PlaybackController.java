/*
 * Shared by the item tasks, which reach the player through it.
 */
package com.brabeto.android.ads;

import strings.StringDecoder;

/**
 * Reports the playing item's state to the page: 1 prepared, 3 completed, -1 failed.
 */
final class PlaybackController {
    AudioPlayer player;

    PlaybackController(AudioPlayer player) {
        this.player = player;
    }

    final void notifyState(int state) {
        // Nothing is sent until the player has a label. The message is built from decoded
        // fragments around the label, the current index and the state.
        if (player.label != null) {
            AudioPlayer.dispatchCallbacks(player, StringDecoder.decode(170) + player.label + StringDecoder.decode(182)
                    + player.currentIndex + StringDecoder.decode(25) + state + StringDecoder.decode(184));
        }
    }
}

/*
 * A callback interface with a single method that takes the show id.
 */
package com.brabeto.android.ads;

/**
 * Told when the media with the given show id is prepared.
 */
interface ShowListener {
    void onShow(int showId);
}

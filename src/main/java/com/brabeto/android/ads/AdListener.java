/*
 * Single callback through which a banner reports its integer event codes.
 */
package com.brabeto.android.ads;

/**
 * Receives a banner's events: AdView.EVENT_NEWAD, EVENT_INVALIDAD, EVENT_INCOMPLETE_PERMISSION.
 */
public interface AdListener {
    void onAdEvent(AdView adView, int event);
}

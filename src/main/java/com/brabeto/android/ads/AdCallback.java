/*
 * Single-method callback that receives script text for the ad page.
 */
package com.brabeto.android.ads;

/**
 * Takes the script text that answers the ad page.
 */
interface AdCallback {
    void onCallback(String script);
}

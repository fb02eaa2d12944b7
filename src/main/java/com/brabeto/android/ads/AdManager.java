/*
 * Static, process-wide settings shared by every banner; the private constructor prevents
 * instances. Ads start enabled and not in fullscreen mode. Each user profile field reads as null
 * while it is unset.
 */
package com.brabeto.android.ads;

import android.content.Context;

/**
 * The app's settings for every banner: the application id, whether ads are enabled, whether links
 * open in the in-app browser, and the user's profile, which each request sends where it is known.
 */
public final class AdManager {
    private static String applicationId;
    private static String userAge, userGender, userBirthday, userCity, userPostcode;
    private static String userKeywords, userInterests, userIncome;
    /**
     * Starts as true, so banners stay on unless setEnabled(false) is called.
     */
    private static boolean enabled = true;
    private static boolean fullscreen = false;

    private AdManager() {
    }

    public static final String getApplicationId() {
        return applicationId;
    }

    public static final void setApplicationId(Context context, String appId) {
        applicationId = appId;
    }

    public static final boolean isEnabled() {
        return enabled;
    }

    public static final void setEnabled(boolean value) {
        enabled = value;
    }

    public static final boolean isFullscreen() {
        return fullscreen;
    }

    public static final void setFullscreen(boolean value) {
        fullscreen = value;
    }

    /**
     * Each getter returns its field as stored, or null when it is unset.
     */
    public static final String getUserAge() { return userAge; }
    public static final String getUserGender() { return userGender; }
    public static final String getUserBirthday() { return userBirthday; }
    public static final String getUserCity() { return userCity; }
    public static final String getUserPostcode() { return userPostcode; }
    public static final String getUserKeywords() { return userKeywords; }
    public static final String getUserInterests() { return userInterests; }
    public static final String getUserIncome() { return userIncome; }
}

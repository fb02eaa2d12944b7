package com.brabeto.android.ads;

import android.content.Context;

/**
 * The app's settings for every banner: the application id, the user's profile sent with each
 * request, whether ads are enabled, and whether links open in the in-app browser.
 */
public final class AdManager {
    private static String applicationId;
    private static String userAge, userGender, userBirthday, userCity, userPostcode;
    private static String userKeywords, userInterests, userIncome;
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

    public static final String getUserAge() { return userAge; }
    public static final void setUserAge(String value) { userAge = value; }
    public static final String getUserGender() { return userGender; }
    public static final void setUserGender(String value) { userGender = value; }
    public static final String getUserBirthday() { return userBirthday; }
    public static final void setUserBirthday(String value) { userBirthday = value; }
    public static final String getUserCity() { return userCity; }
    public static final void setUserCity(String value) { userCity = value; }
    public static final String getUserPostcode() { return userPostcode; }
    public static final void setUserPostcode(String value) { userPostcode = value; }
    public static final String getUserKeywords() { return userKeywords; }
    public static final void setUserKeywords(String value) { userKeywords = value; }
    public static final String getUserInterests() { return userInterests; }
    public static final void setUserInterests(String value) { userInterests = value; }
    public static final String getUserIncome() { return userIncome; }
    public static final void setUserIncome(String value) { userIncome = value; }
}

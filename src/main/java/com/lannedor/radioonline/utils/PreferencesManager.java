/*
 * Reads and writes two values in the app's default SharedPreferences: a stored live station, kept
 * as a string, and an ads-free flag. When nothing has been stored yet, the getters return null and
 * false. The setters use apply(), which updates memory at once and writes to disk in the
 * background.
 */
package com.lannedor.radioonline.utils;

import android.content.Context;
import android.preference.PreferenceManager;

public class PreferencesManager {

    private static String PREF_STORED_LIVE_STATION = "PREF_STORED_LIVE_STATION";
    private static String PREF_STORED_ADS_FREE = "PREF_STORED_ADS_FREE";

    public static String getStoredLiveStation(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(PREF_STORED_LIVE_STATION, null);
    }

    public static void setStoredLiveStation(Context context, String stationStored) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(PREF_STORED_LIVE_STATION, stationStored).apply();
    }

    public static Boolean getStoredAdsFree(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(PREF_STORED_ADS_FREE, false);
    }

    /**
     * adsFreeStored must not be null, because putBoolean takes a primitive and unboxing a null
     * Boolean throws.
     */
    public static void setStoredAdsFree(Context context, Boolean adsFreeStored) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(PREF_STORED_ADS_FREE, adsFreeStored).apply();
    }
}

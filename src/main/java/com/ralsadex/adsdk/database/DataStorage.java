package com.ralsadex.adsdk.database;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Small values kept across restarts. A missing key reads 0 or "".
 */
public class DataStorage {
    private final SharedPreferences mPreferences;

    private DataStorage(Context context) {
        // The app's private preferences file "ad_sdk".
        mPreferences = context.getSharedPreferences("ad_sdk", Context.MODE_PRIVATE);
    }

    /**
     * The Context caches its SharedPreferences, so each call reads the same store.
     */
    public static DataStorage getInstance(Context context) {
        return new DataStorage(context);
    }

    public int getInt(String key) {
        return mPreferences.getInt(key, 0);
    }

    public void putInt(String key, int value) {
        // commit writes to disk before returning, so the caller blocks on it and the value
        // outlives the process.
        mPreferences.edit().putInt(key, value).commit();
    }

    public String getString(String key) {
        return mPreferences.getString(key, "");
    }

    public void putString(String key, String value) {
        mPreferences.edit().putString(key, value).commit();
    }
}

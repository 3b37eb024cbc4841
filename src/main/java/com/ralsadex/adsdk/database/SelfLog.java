/*
 * Sends every SDK message to Android's debug log under the caller's tag.
 */
package com.ralsadex.adsdk.database;

import android.util.Log;

/**
 * The SDK's logging.
 */
public class SelfLog {
    public static void show(String tag, String msg) {
        Log.d(tag, msg);
    }
}

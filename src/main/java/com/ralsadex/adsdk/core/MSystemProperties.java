package com.ralsadex.adsdk.core;

import android.text.TextUtils;

import com.ralsadex.adsdk.database.SelfLog;

import java.lang.reflect.Method;

/**
 * Reads Android system properties through android.os.SystemProperties, which apps reach only by
 * reflection.
 */
public class MSystemProperties {
    private static final String TAG = "MSystemProperties";
    private static final MSystemProperties INSTANCE = new MSystemProperties();

    public static MSystemProperties getInstance() {
        return INSTANCE;
    }

    /**
     * Gives def when the property is empty or can't be read.
     */
    public String get(String key, String def) {
        try {
            // Looked up on every call; where the class is missing the catch returns def.
            Method get = Class.forName("android.os.SystemProperties").getMethod("get", String.class);
            String value = (String) get.invoke(null, key);
            // Null and "" both give def.
            return TextUtils.isEmpty(value) ? def : value;
        } catch (Exception e) {
            SelfLog.show(TAG, "get " + key + " failed: " + e);
            return def;
        }
    }
}

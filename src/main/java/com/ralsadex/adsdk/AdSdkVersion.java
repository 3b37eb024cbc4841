/*
 * Holds the SDK version code, version name and a revision string as static strings behind getters;
 * SVNVERSION is public and not final, so any caller can reassign it.
 */
package com.ralsadex.adsdk;

/**
 * 用来记录SDK的版本号
 *
 */

public class AdSdkVersion {
    private static String VERSION_CODE = "3000";
    private static String VERSION_NAME = "3.0.00";
    public static String SVNVERSION="1";
    
    public static String getSvnversion(){
        return SVNVERSION;
    }
    
    public static String getVersionCode(){
        return VERSION_CODE ;
    }
    
    public static String getVersionName(){
        return VERSION_NAME ;
    }
}

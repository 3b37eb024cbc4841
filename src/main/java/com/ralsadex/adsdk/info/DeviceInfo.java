/*
 * Holds the device values used in ad requests and the User-Agent; each starts as "" and is changed
 * only through its setter. Client brand and browser version have no setter here, so they read ""
 * unless a subclass or reflection changes them. The class has no synchronization, and a getter
 * returns whatever the last setter stored.
 */
package com.ralsadex.adsdk.info;

/**
 * The device's values that the ad requests and the User-Agent carry. Each starts as "".
 */
public class DeviceInfo {
    /**
     * Has a getter but no setter in this class.
     */
    private String mClientBrand = "";
    private String mClienttype = "";
    private String mSystemVersion = "";
    /**
     * Has a getter but no setter in this class.
     */
    private String mBrowserVersion = "";
    private String mDeviceNum = "";
    private String mDeviceToken = "";
    private String mDeviceId = "";
    private String mHuanId = "";
    private String mUserToken = "";

    public String getmClientBrand() {
        return mClientBrand;
    }

    public String getmClienttype() {
        return mClienttype;
    }

    public String getmSystemVersion() {
        return mSystemVersion;
    }

    public String getmBrowserVersion() {
        return mBrowserVersion;
    }

    public String getmDeviceNum() {
        return mDeviceNum;
    }

    public String getmDeviceToken() {
        return mDeviceToken;
    }

    public String getmDeviceId() {
        return mDeviceId;
    }

    public String getmHuanId() {
        return mHuanId;
    }

    public String getmUserToken() {
        return mUserToken;
    }

    public void setmClienttype(String mClienttype) {
        this.mClienttype = mClienttype;
    }

    public void setmSystemVersion(String mSystemVersion) {
        this.mSystemVersion = mSystemVersion;
    }

    public void setmDeviceNum(String mDeviceNum) {
        this.mDeviceNum = mDeviceNum;
    }

    public void setmDeviceToken(String mDeviceToken) {
        this.mDeviceToken = mDeviceToken;
    }

    public void setmDeviceId(String mDeviceId) {
        this.mDeviceId = mDeviceId;
    }

    public void setmHuanId(String mHuanId) {
        this.mHuanId = mHuanId;
    }

    public void setmUserToken(String mUserToken) {
        this.mUserToken = mUserToken;
    }
}

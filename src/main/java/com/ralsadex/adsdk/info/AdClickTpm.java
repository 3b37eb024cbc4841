/*
 * Wraps a single string value that starts empty and is stored unchanged.
 */
package com.ralsadex.adsdk.info;

public class AdClickTpm {
    private String mAdClickTpm = "";

    public String getAdClicktpm() {
        return mAdClickTpm;
    }

    public void setAdClicktpm(String mAdClicktpm) {
        this.mAdClickTpm = mAdClicktpm;
    }
}

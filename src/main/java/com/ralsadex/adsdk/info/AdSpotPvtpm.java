/*
 * Holds one string value, empty by default, that the setter replaces verbatim.
 */
package com.ralsadex.adsdk.info;

public class AdSpotPvtpm {
    private String mAdPvtpm = "";

    public String getAdPvtpm() {
        return mAdPvtpm;
    }

    public void setAdPvtpm(String mAdPvtpm) {
        this.mAdPvtpm = mAdPvtpm;
    }
}

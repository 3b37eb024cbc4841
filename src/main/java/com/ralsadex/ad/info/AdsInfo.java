package com.ralsadex.ad.info;

/**
 * One loaded material of an ad spot, as handed to the host app.
 */
public class AdsInfo {
    /**
     * AdMaterialManagerCommonImp finds the spot's AdObject by this id, so it must match the id
     * given to loadAd.
     */
    public String mAdId;
    public String mAdMaterialId;
    public int mAdWidth;
    public int mAdHeight;
    public String mAdTitle;
    public String mAdType;
    public String mAdMaterialUrl;
    public String mAdText;
    public int mAdShowTime;
    public int mAdShowInterval;
    public int mAdExposureModel;
    /** the cached material file */
    public String mAdFileOutputPath;
    public boolean isMD5ok;
    /** the spot's cycle rate */
    public int extInt1;

    public AdsInfo() {
    }
}

/*
 * One ad spot's delivery: its materials in a live list that callers add to, and the spot's cycle
 * rate, which is 0 until set.
 */
package com.ralsadex.adsdk.info;

import java.util.ArrayList;

/**
 * What the ad server delivers for one ad spot.
 */
public class AdsInformation {
    private ArrayList<AdsContent> mAdsContentList = new ArrayList<>();
    private int mCycleRate;

    public ArrayList<AdsContent> getAdsContentList() {
        return mAdsContentList;
    }

    public int getmCycleRate() {
        return mCycleRate;
    }

    public void setmCycleRate(int mCycleRate) {
        this.mCycleRate = mCycleRate;
    }
}

/*
 * Holds one start and end time pair as strings, both starting empty; values are stored unchanged
 * with no parsing or ordering check.
 */
package com.ralsadex.adsdk.info;

public class AdExpiryTime{
    private String mAdStartTime = "";
    private String mAdEndTime = "";

    public String getAdEndTime(){
        return mAdEndTime;
    }
    public String getAdStartTime(){
        return mAdStartTime;
    }

    public void setAdEndTime(String mAdEndTime){
        this.mAdEndTime = mAdEndTime;
    }
    public void setAdStartTime(String mAdStartTime){
        this.mAdStartTime = mAdStartTime;
    }

}

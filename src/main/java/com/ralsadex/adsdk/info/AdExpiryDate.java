/*
 * Holds a start and end date as raw strings plus a list of AdExpiryTime windows; nothing here
 * parses the dates or checks that the start comes before the end.
 */
package com.ralsadex.adsdk.info;

import java.util.ArrayList;

public class AdExpiryDate{
    private String mAdStartDate = "";
    private String mAdEndDate = "";
    private ArrayList<AdExpiryTime> mAdExpiryTimeList = new ArrayList<>();

    public String getAdEndDate(){
        return mAdEndDate;
    }
    /**
     * Returns the live list, not a copy.
     */
    public ArrayList<AdExpiryTime> getAdExpiryTimeList(){
        return mAdExpiryTimeList;
    }
    public String getAdStartDate(){
        return mAdStartDate;
    }
    public void setAdEndDate(String mAdEndDate){
        this.mAdEndDate = mAdEndDate;
    }
    public void setAdExpiryTimeList(ArrayList<AdExpiryTime> mAdExpiryTimeList){
        this.mAdExpiryTimeList = mAdExpiryTimeList;
    }
    public void setAdStartDate(String mAdStartDate){
        this.mAdStartDate = mAdStartDate;
    }

}

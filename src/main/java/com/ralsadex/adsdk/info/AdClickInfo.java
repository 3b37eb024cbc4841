/*
 * Carries the details of one ad click as a mutable bean of string fields plus a list of
 * AdClickExtraInfo entries. Each field starts non-null (an empty string or an empty list), and
 * each setter stores its argument as given, so setting null later makes the matching getter return
 * null.
 */
package com.ralsadex.adsdk.info;

import java.util.ArrayList;

public class AdClickInfo {
    private String mUrl = "";
    private String viewType = "";
    private String appid = "";
    private String icon = "";
    private String ldpType = "";
    private String pkg = "";
    private String activity = "";
    private String videoId = "";
    /**
     * Created once per instance and handed out by reference, so callers that add to the list
     * returned by getmAdClickExtraInfoList change this object's contents directly.
     */
    private ArrayList<AdClickExtraInfo> mAdClickExtraInfoList = new ArrayList<>();
    private String extend1 = "";
    private String extend2 = "";
    private String extend3 = "";
    private String opentype = "";
    private String action = "";

    public String getAction() {
        return action;
    }

    public String getActivity() {
        return activity;
    }

    public String getAppid() {
        return appid;
    }

    public String getExtend1() {
        return extend1;
    }

    public String getExtend2() {
        return extend2;
    }

    public String getExtend3() {
        return extend3;
    }

    public String getIcon() {
        return icon;
    }

    public String getLdpType() {
        return ldpType;
    }

    public String getOpentype() {
        return opentype;
    }

    public String getPkg() {
        return pkg;
    }

    public String getVideoId() {
        return videoId;
    }

    public String getViewType() {
        return viewType;
    }

    /**
     * Returns the live list, not a copy, and it is an empty list rather than null until a caller
     * replaces it.
     */
    public ArrayList<AdClickExtraInfo> getmAdClickExtraInfoList() {
        return mAdClickExtraInfoList;
    }

    public String getmUrl() {
        return mUrl;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setActivity(String activity) {
        this.activity = activity;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public void setExtend1(String extend1) {
        this.extend1 = extend1;
    }

    public void setExtend2(String extend2) {
        this.extend2 = extend2;
    }

    public void setExtend3(String extend3) {
        this.extend3 = extend3;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setLdpType(String ldpType) {
        this.ldpType = ldpType;
    }

    public void setOpentype(String opentype) {
        this.opentype = opentype;
    }

    public void setPkg(String pkg) {
        this.pkg = pkg;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public void setViewType(String viewType) {
        this.viewType = viewType;
    }

    /**
     * Replaces the list reference without copying, so later changes the caller makes to its list
     * show up here, and passing null drops the default empty list.
     */
    public void setmAdClickExtraInfoList(ArrayList<AdClickExtraInfo> mAdClickExtraInfoList) {
        this.mAdClickExtraInfoList = mAdClickExtraInfoList;
    }

    public void setmUrl(String mUrl) {
        this.mUrl = mUrl;
    }

}

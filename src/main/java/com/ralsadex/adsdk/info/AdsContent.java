/*
 * Holds one delivered material: display values, MD5 inputs, landing page, and PV and click report
 * data. A parser fills it through setters, and AdDownload sets the BC flag and the MD5 state. The
 * cached file path comes from the ad id, the BC flag and the material URL, and the ClickEvent is
 * built from the ldp and click values each time it is asked for. The fields are plain, with no
 * synchronization.
 */
package com.ralsadex.adsdk.info;

import com.ralsadex.adsdk.click.ClickEvent;
import com.ralsadex.adsdk.core.AdUtil;
import com.ralsadex.adsdk.plugin.AdPlugin;

import java.util.ArrayList;

/**
 * One material of an ad spot as the ad server delivers it, with its PV and click reports. The lists
 * start empty and are returned live, so a parser adds to them.
 */
public class AdsContent {
    /** compared with the MD5 of a file by AdUtil.isMD5Equals */
    public static String fileMD5String = "";
    /**
     * Stays "" until set, and then the file name begins with "---".
     */
    private String mAdId = "";
    /**
     * Chooses the "/bc" subfolder in getAdFileOutputPath; AdDownload's constructor sets it before
     * it downloads.
     */
    private boolean mIsBC = false;
    private String mAdMaterialId = "";
    private int mAdWidth;
    private int mAdHeight;
    private String mAdTitle = "";
    private String mAdType = "";
    private String mAdMaterialUrl = "";
    private String mAdText = "";
    private int mAdShowTime;
    private int mAdShowInterval;
    private int mAdExposureModel;
    /**
     * false until AdDownload records the result of its MD5 check.
     */
    private boolean mMD5State;
    private int mAdsLength;
    /**
     * -1 until a parser sets it.
     */
    private int mMD5Type = -1;
    private String mAdKey = "";
    private String mAdMD5 = "";
    private String mFileMD5 = "";
    /**
     * Left as "", it makes ClickEvent.create fail to parse, so getClickEvent gives null.
     */
    private String mLdp = "";
    private String mAdPvm = "";
    /**
     * This list and the PV and click lists below start empty and are returned live, so a parser
     * adds to them directly.
     */
    private ArrayList<AdSpotPvtpm> mAdPvtpmList = new ArrayList<>();
    private AdUploadInfo mAdPvpaAdUploadInfo = new AdUploadInfo();
    private ArrayList<AdUploadInfo> mAdPvpbList = new ArrayList<>();
    private String mClickm = "";
    /**
     * Unlike the PV upload info, this starts null, so a click event may carry a null clickpa.
     */
    private AdUploadInfo mClickpaAdUploadInfo;
    private String mClicktpm = "";
    private ArrayList<AdClickTpm> mClicktpmList = new ArrayList<>();
    private ArrayList<AdUploadInfo> mClickpbAdUploadInfoList = new ArrayList<>();

    public String getAdMaterialId() {
        return mAdMaterialId;
    }

    public int getAdWidth() {
        return mAdWidth;
    }

    public int getAdHeight() {
        return mAdHeight;
    }

    public String getAdTitle() {
        return mAdTitle;
    }

    public String getAdType() {
        return mAdType;
    }

    public String getAdMaterialUrl() {
        return mAdMaterialUrl;
    }

    public String getAdText() {
        return mAdText;
    }

    public int getAdShowTime() {
        return mAdShowTime;
    }

    public int getAdShowInterval() {
        return mAdShowInterval;
    }

    public int getAdExposureModel() {
        return mAdExposureModel;
    }

    public boolean getMD5State() {
        return mMD5State;
    }

    public int getAdsLength() {
        return mAdsLength;
    }

    public int getmMD5Type() {
        return mMD5Type;
    }

    public String getAdKey() {
        return mAdKey;
    }

    public String getAdMD5() {
        return mAdMD5;
    }

    public String getmFileMD5() {
        return mFileMD5;
    }

    public String getLdp() {
        return mLdp;
    }

    public String getAdPvm() {
        return mAdPvm;
    }

    public ArrayList<AdSpotPvtpm> getAdPvtpmList() {
        return mAdPvtpmList;
    }

    public AdUploadInfo getmAdPvpaAdUploadInfo() {
        return mAdPvpaAdUploadInfo;
    }

    public ArrayList<AdUploadInfo> getmAdPvpbList() {
        return mAdPvpbList;
    }

    /**
     * The cached file: <adId>---<file name of the material URL> in AdUtil.getAdSavePath(), or in its
     * "/bc" folder.
     */
    public String getAdFileOutputPath() {
        // For example, if the save path is /data/ads, the id is kaiji and lastPathComponent gives
        // a.jpg, the result is /data/ads/kaiji---a.jpg, or /data/ads/bc/kaiji---a.jpg with BC set.
        // Two materials of one id with the same file name share one file.
        return AdUtil.getAdSavePath() + (mIsBC ? "/bc/" : "/") + mAdId + "---" + getAdsFileName();
    }

    public String getAdsFileName() {
        return AdUtil.lastPathComponent(mAdMaterialUrl);
    }

    /**
     * The click event that the landing page describes, or null when it gives no click.
     */
    public ClickEvent getClickEvent(AdPlugin adPlugin) {
        // Each call builds a new ClickEvent, and a picture click gets this material's cached file
        // path.
        return ClickEvent.create(mLdp, getAdFileOutputPath(), adPlugin, mClickm, mClickpaAdUploadInfo, mClicktpm,
                mClicktpmList, mClickpbAdUploadInfoList);
    }

    public void setAdId(String mAdId) {
        this.mAdId = mAdId;
    }

    public void setBC(boolean mIsBC) {
        this.mIsBC = mIsBC;
    }

    public void setAdMaterialId(String mAdMaterialId) {
        this.mAdMaterialId = mAdMaterialId;
    }

    public void setAdWidth(int mAdWidth) {
        this.mAdWidth = mAdWidth;
    }

    public void setAdHeight(int mAdHeight) {
        this.mAdHeight = mAdHeight;
    }

    public void setAdTitle(String mAdTitle) {
        this.mAdTitle = mAdTitle;
    }

    public void setAdType(String mAdType) {
        this.mAdType = mAdType;
    }

    public void setAdMaterialUrl(String mAdMaterialUrl) {
        this.mAdMaterialUrl = mAdMaterialUrl;
    }

    public void setAdText(String mAdText) {
        this.mAdText = mAdText;
    }

    public void setAdShowTime(int mAdShowTime) {
        this.mAdShowTime = mAdShowTime;
    }

    public void setAdShowInterval(int mAdShowInterval) {
        this.mAdShowInterval = mAdShowInterval;
    }

    public void setAdExposureModel(int mAdExposureModel) {
        this.mAdExposureModel = mAdExposureModel;
    }

    public void setMD5State(boolean mMD5State) {
        this.mMD5State = mMD5State;
    }

    public void setAdsLength(int mAdsLength) {
        this.mAdsLength = mAdsLength;
    }

    public void setmMD5Type(int mMD5Type) {
        this.mMD5Type = mMD5Type;
    }

    public void setAdKey(String mAdKey) {
        this.mAdKey = mAdKey;
    }

    public void setAdMD5(String mAdMD5) {
        this.mAdMD5 = mAdMD5;
    }

    public void setmFileMD5(String mFileMD5) {
        this.mFileMD5 = mFileMD5;
    }

    public void setLdp(String mLdp) {
        this.mLdp = mLdp;
    }

    public void setAdPvm(String mAdPvm) {
        this.mAdPvm = mAdPvm;
    }

    public void setmAdPvpaAdUploadInfo(AdUploadInfo mAdPvpaAdUploadInfo) {
        this.mAdPvpaAdUploadInfo = mAdPvpaAdUploadInfo;
    }

    public void setClickm(String mClickm) {
        this.mClickm = mClickm;
    }

    public void setClickpaAdUploadInfo(AdUploadInfo mClickpaAdUploadInfo) {
        this.mClickpaAdUploadInfo = mClickpaAdUploadInfo;
    }

    public void setClicktpm(String mClicktpm) {
        this.mClicktpm = mClicktpm;
    }

    /**
     * Replaces the live list, so a parser still holding the old list no longer changes this
     * object.
     */
    public void setClicktpmList(ArrayList<AdClickTpm> mClicktpmList) {
        this.mClicktpmList = mClicktpmList;
    }

    public void setClickpbAdUploadInfoList(ArrayList<AdUploadInfo> mClickpbAdUploadInfoList) {
        this.mClickpbAdUploadInfoList = mClickpbAdUploadInfoList;
    }
}

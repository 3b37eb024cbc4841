/*
 * Requests an ad description over HTTP, downloads its materials, tells a listener the outcome and
 * later sends exposure and click reports for the shown ads. A plugin picked from an access
 * configuration builds the request URL, cookie, user agent, parser and report URLs. The
 * constructor starts a request at once. A pool thread fetches and parses the JSON and then runs
 * downLoad, which fills a list and the shared path-keyed content map and stores report URLs in the
 * database for non-app ads. The `state` field moves from 2 (requesting) to 3 (downloading) and
 * back to 1 in notifyAdReceived, and uploadListener starts a new request only at 1. The plugin and
 * access info are static, so every instance in the process shares them.
 */
package com.ralsadex.adsdk.core;

import android.os.SystemClock;
import android.text.TextUtils;

import com.ralsadex.ad.AdMaterialManager;
import com.ralsadex.ad.info.AdsInfo;
import com.ralsadex.adsdk.ADExecutorPool;
import com.ralsadex.adsdk.click.ClickEvent;
import com.ralsadex.adsdk.database.AdInforDatabase;
import com.ralsadex.adsdk.database.DataStorage;
import com.ralsadex.adsdk.database.SelfLog;
import com.ralsadex.adsdk.info.AdAccessInfo;
import com.ralsadex.adsdk.info.AdUploadInfo;
import com.ralsadex.adsdk.info.AdsContent;
import com.ralsadex.adsdk.info.AdsInformation;
import com.ralsadex.adsdk.plugin.AdPlugin;
import com.ralsadex.adsdk.plugin.HuanAdPlugin;
import com.ralsadex.adsdk.plugin.TCLAdPlugin;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.CountDownLatch;

public class AdObject {
    private static final String TAG = "AdObject";
    private String mAdId;
    private AdsInformation mAdsInformation;
    /**
     * Shared by all instances. sendRequest sets it only while no plugin exists, and setAdAccess
     * and downLoad read it, so it must be set before either runs.
     */
    private static AdAccessInfo mAdAccessInfo;
    private AdInforDatabase mAdInforDatabase;
    private ArrayList<AdsContent> mAdsContents;
    private AdMaterialManager.AdLoadListener mAdLoadListener;
    /**
     * 1 = idle or finished (set by notifyAdReceived), 2 = request submitted (sendRequest), 3 =
     * downloading (downLoad). uploadListener starts a new request only when this is 1.
     */
    private int state = 1;

    /**
     * Static and chosen by setAdAccess. Every request URL, cookie, user agent, parse and report
     * URL goes through it, and being a HuanAdPlugin decides whether some reports ask for a cookie.
     */
    private static AdPlugin mAdPlugin;
    /**
     * The caller passes this map in and it is changed in place here. It holds the content entry
     * for each material file path, which the exposure and click methods look up.
     */
    private HashMap<String, AdsContent> mAdsContentHashMap;
    private CountDownLatch mCountDownLatch;
    /**
     * Exposures not yet reported, passed to getUploadUrl. For the ids "kaiji", "str-kaiji" and
     * "guanji" (when not BC) uploadPV loads it from the database and stores it back. For other ids
     * it lives only in this object.
     */
    int adShowTimes = 0;

    /**
     * Constructor of ad object.
     * @param adId Unique ID of ad
     * @param adLoadListener Ad loading status listener
     * @param adsContentHashMap Cached ad contents keyed by file path
     * @param adInforDatabase ad database
     */
    public AdObject(String adId, AdMaterialManager.AdLoadListener adLoadListener, HashMap<String, AdsContent> adsContentHashMap,
                     AdInforDatabase adInforDatabase,boolean isBC) {
        mAdsContentHashMap = adsContentHashMap;
        mAdId = adId;
        mAdInforDatabase = adInforDatabase;
        mAdLoadListener = adLoadListener;
        // The fields are assigned first because sendRequest may call notifyAdReceived on this
        // thread right away when offline, and the background task reads mAdId.
        sendRequest(isBC);
    }

    /**
     * Sends exposures from the database when no content is cached in memory. For the three boot
     * ids it uploads every stored primary report with the current count, then every child report
     * stored under that primary URL. In all other cases it sends nothing and leaves adShowTimes as
     * uploadPV set it.
     */
    private void  delayedExposure(boolean isBC,AdsInfo adsInfo){
        try {
            if (!isBC && (adsInfo.mAdId.equalsIgnoreCase("kaiji") ||
                    adsInfo.mAdId.equalsIgnoreCase("str-kaiji") ||
                    adsInfo.mAdId.equalsIgnoreCase("guanji"))) {
                ArrayList<AdInforDatabase.AdDatabaseInfo> adDatabaseInfos = mAdInforDatabase.getAdSpotInfoList(adsInfo.mAdId);
                if (null!=adDatabaseInfos&&adDatabaseInfos.size()>0) {
                    for (int adSpotIndex = 0; adSpotIndex < adDatabaseInfos.size(); adSpotIndex++) {
                        final String adPvm = adDatabaseInfos.get(adSpotIndex).mUrl;
                        String adPvmCookie = adDatabaseInfos.get(adSpotIndex).mCookie;
                        String adPvmUa = adDatabaseInfos.get(adSpotIndex).mUA;
                        SelfLog.show(TAG, "adPvm  ~~~~~~~ " + adPvm);
                        if (!TextUtils.isEmpty(adPvm)) {
                            boolean isNeedCookie = false;
                            // A stored cookie is sent as is. Only when none is stored and the
                            // plugin is a HuanAdPlugin does the upload ask for one, so with a
                            // TCLAdPlugin the flag is always false.
                            if (TextUtils.isEmpty(adPvmCookie)) {
                                if (mAdPlugin instanceof HuanAdPlugin) {
                                    isNeedCookie = true;
                                }
                            }
                            SelfLog.show(TAG, "delayedExposure sendcookie  ~~~~~~~ " + isNeedCookie);
                            mAdPlugin.uploadPV(mAdPlugin.getUploadUrl(adPvm, adShowTimes), adPvmCookie, adPvmUa, isNeedCookie);
                            // Child rows are looked up by the primary URL, the same key
                            // setpvtpmData uses when it writes them.
                            ArrayList<AdInforDatabase.AdDatabaseInfo> pvtpmList = mAdInforDatabase.getAdBootSpotPvtpmInfoList(adPvm);
                            if (null != pvtpmList && pvtpmList.size() > 0) {
                                for (int adPvtpmIndex = 0; adPvtpmIndex < pvtpmList.size(); adPvtpmIndex++) {
                                    String adPvtpm = pvtpmList.get(adPvtpmIndex).mUrl;
                                    String adpvtpmCookie = pvtpmList.get(adPvtpmIndex).mCookie;
                                    String adpvtpmUa = pvtpmList.get(adPvtpmIndex).mUA;
                                    SelfLog.show(TAG, "adPvtpm  ~~~~~~~ " + adPvtpm);
                                    if (!TextUtils.isEmpty(adPvtpm)) {
                                        mAdPlugin.uploadPV(mAdPlugin.getUploadUrl(adPvtpm, adShowTimes), adpvtpmCookie, adpvtpmUa, false);
                                    }
                                }
                            }
                        }
                    }
                    // Once the stored reports are sent, the pending count starts again from 0.
                    // When nothing is stored, the count that uploadPV raised for this call stays.
                    adShowTimes=0;
                }
            }
            SelfLog.show(TAG," start count down latch....");
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Sends exposures from the cached content for this ad's file path. It sends the pvm report
     * through getUploadUrl, or else the pvpa upload info unchanged with its own cookie and UA. It
     * then sends the pvtpm list through getUploadUrl, or else the pvpb list unchanged.
     */
    private void realTimeExposure(AdsInfo adsInfo){
        try {
            if (mAdsContentHashMap.get(adsInfo.mAdFileOutputPath)!=null) {
                if (!TextUtils.isEmpty(mAdsContentHashMap.get(adsInfo.mAdFileOutputPath).getAdPvm())) {
                    String pvm = mAdPlugin.getUploadUrl(mAdsContentHashMap.get(adsInfo.mAdFileOutputPath).getAdPvm(), adShowTimes);
                    SelfLog.show(TAG, " realTimeExposure pvm url = " + pvm);

                    // Same cookie rule as the delayed path, except no cookie is ever stored here,
                    // so a HuanAdPlugin always asks for one.
                    boolean isNeedCookie = false;
                    if (mAdPlugin instanceof HuanAdPlugin) {
                        isNeedCookie = true;
                    }
                    SelfLog.show(TAG, " realTimeExposure sendcookie ~~~~~~~~~ " + isNeedCookie);
                    mAdPlugin.uploadPV(pvm, "", "", isNeedCookie);

                } else {
                    if (!TextUtils.isEmpty(mAdsContentHashMap.get(adsInfo.mAdFileOutputPath).getmAdPvpaAdUploadInfo().getmUrl())) {
                        String adPVPma = mAdsContentHashMap.get(adsInfo.mAdFileOutputPath).getmAdPvpaAdUploadInfo().getmUrl();
                        mAdPlugin.uploadPV(adPVPma, mAdsContentHashMap.get(adsInfo.mAdFileOutputPath).getmAdPvpaAdUploadInfo().getmCookie(),
                                mAdsContentHashMap.get(adsInfo.mAdFileOutputPath).getmAdPvpaAdUploadInfo().getmUA(), false);
                    } else {
                        SelfLog.show(TAG, "adPvm() is null****");
                    }
                }
                if (mAdsContentHashMap.get(adsInfo.mAdFileOutputPath).getAdPvtpmList() != null && mAdsContentHashMap.get(adsInfo.mAdFileOutputPath).getAdPvtpmList().size() > 0) {
                    for (int j = 0; j < mAdsContentHashMap.get(adsInfo.mAdFileOutputPath).getAdPvtpmList().size(); j++) {
                        if (!TextUtils.isEmpty(mAdsContentHashMap.get(adsInfo.mAdFileOutputPath).getAdPvtpmList().get(j).getAdPvtpm())) {
                            String pvtpm = mAdPlugin.getUploadUrl(mAdsContentHashMap.get(adsInfo.mAdFileOutputPath).getAdPvtpmList().get(j).getAdPvtpm(), adShowTimes);
                            SelfLog.show(TAG, " realTimeExposure pvtpm url = " + pvtpm);
                            mAdPlugin.uploadPV(pvtpm, "", "", false);
                        }
                    }
                } else {
                    if (mAdsContentHashMap.get(adsInfo.mAdFileOutputPath).getmAdPvpbList() != null && mAdsContentHashMap.get(adsInfo.mAdFileOutputPath).getmAdPvpbList().size() > 0) {
                        for (int j = 0; j < mAdsContentHashMap.get(adsInfo.mAdFileOutputPath).getmAdPvpbList().size(); j++) {
                            if (!TextUtils.isEmpty(mAdsContentHashMap.get(adsInfo.mAdFileOutputPath).getmAdPvpbList().get(j).getmUrl())) {
                                String adPVPbUrl = mAdsContentHashMap.get(adsInfo.mAdFileOutputPath).getmAdPvpbList().get(j).getmUrl();
                                mAdPlugin.uploadPV(adPVPbUrl, mAdsContentHashMap.get(adsInfo.mAdFileOutputPath).getmAdPvpbList().get(j).getmCookie(),
                                        mAdsContentHashMap.get(adsInfo.mAdFileOutputPath).getmAdPvpbList().get(j).getmUA(), false);
                            } else {
                                SelfLog.show(TAG, "adPvtpm() is null****");
                            }
                        }
                    }
                }
                // This is reached only when the path has a cached entry. With no entry nothing is
                // sent and the count keeps growing on later calls.
                adShowTimes = 0;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Adds one to a persistent per-ad-id request counter, for example 4 becomes 5. The value is
     * read back only to log it.
     */
    private void recodeRequestTimes(){
        int requestTimes=DataStorage.getInstance(AdUtil.getContext()).getInt(mAdId);
        SelfLog.show(TAG,"requestTimes1 == "+requestTimes);
        requestTimes++;
        SelfLog.show(TAG,"requestTimes2 == "+requestTimes+"  mAdId "+mAdId);
        DataStorage.getInstance(AdUtil.getContext()).putInt(mAdId,requestTimes);
        requestTimes=DataStorage.getInstance(AdUtil.getContext()).getInt(mAdId);
        SelfLog.show(TAG,"requestTimes3 == "+requestTimes);
    }
    /**
     * Removes entries whose output path equals the given one. An empty path removes nothing.
     */
    private void removeAdInfoList(ArrayList<AdsInfo> adsInfoList,String mAdFileOutputPath){
        if(null!=adsInfoList && adsInfoList.size()>0){
            for(int listIndex=0;listIndex<adsInfoList.size();listIndex++){
                SelfLog.show(TAG,"removeAdInfoList() adsInfoList.get(listIndex).mAdFileOutputPath=="+adsInfoList.get(listIndex).mAdFileOutputPath+" listIndex=="+listIndex);
                if (!TextUtils.isEmpty(mAdFileOutputPath)) {
                    if (adsInfoList.get(listIndex).mAdFileOutputPath.equals(mAdFileOutputPath)) {
                        adsInfoList.remove(listIndex);
                    }
                }
            }
        }
    }
    /**
     * Drops the cached content for a failed app item so that clicks and exposures can no longer
     * find it. An empty path or an empty map makes it do nothing.
     */
    private void removeAdsContentHashMap(String mAdFileOutputPath){
        SelfLog.show(TAG,"removeAdsContentHashMap~~~~~~~~~~~~~~ ");
        if (!TextUtils.isEmpty(mAdFileOutputPath)) {
            if (null != mAdsContentHashMap && mAdsContentHashMap.size() > 0) {
                SelfLog.show(TAG, "mAdsContentHashMap.size()~~ " + mAdsContentHashMap.size());
                if(mAdsContentHashMap.get(mAdFileOutputPath) != null) {
                    mAdsContentHashMap.remove(mAdFileOutputPath);
                }
            }
        }
    }
    /**
     * Performs at most three GET attempts. After a failed attempt the thread sleeps 5 s and then
     * 10 s, and there is no sleep after the third attempt. A 200 response with a body returns the
     * body. A 200 response with an empty body stops retrying. A non-200 code or
     * an exception counts as a failed attempt. The method returns "" when no body was obtained.
     */
    private String requestAd(boolean isBC) {
        SelfLog.show(TAG, "requestAd in ------- isBC " + isBC);
        // Counted once per call, even when every attempt fails.
        recodeRequestTimes();
        String adJson = "";
        int i = 0;
        // Up to three attempts, waiting longer before each retry
        while (i < 3) {
            HttpURLConnection urlConnection = null;
            InputStream in = null;
            StringBuilder respond  = null;
            try {
                // The URL is rebuilt from the plugin on each attempt.
                URL url = new URL(mAdPlugin.getRequestUrl(mAdId,isBC));
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setDoInput(true);
                urlConnection.setConnectTimeout(60000);
                urlConnection.setReadTimeout(60000);
                urlConnection.setRequestMethod("GET");
                String cookie = mAdPlugin.getCookie();
                if (!TextUtils.isEmpty(cookie)){
                    SelfLog.show(TAG,"requestAd cookie set");
                    urlConnection.setRequestProperty("Cookie", cookie);
                }
                String ua = mAdPlugin.getUserAgent();
                if (!TextUtils.isEmpty(ua)){
                    SelfLog.show(TAG,"requestAd ua = " +ua);
                    urlConnection.addRequestProperty("User-Agent", ua);
                }
                SelfLog.show(TAG, "urlConnection.getResponseCode() == " + urlConnection.getResponseCode());
                // A code other than 200 leaves respond null, so the attempt counts as failed.
                if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    respond = new StringBuilder();
                    in = new BufferedInputStream(urlConnection.getInputStream());
                    BufferedReader read = new BufferedReader(new InputStreamReader(in));
                    String line;
                    while ((line = read.readLine()) != null) {
                        respond.append(line);
                    }
                }
            } catch (Exception e) {
                SelfLog.show(TAG, "Exception -------------------------------------- " + e.getMessage());
                e.printStackTrace();
                // Any body partly read before the exception is discarded, so a broken read is
                // treated as a failure and not returned.
                respond = null;
            } finally {
                try {
                    if (urlConnection != null) {
                        urlConnection.disconnect();
                    }
                    if (in != null) {
                        in.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            // Setting i to 3 and then the increment below makes it 4, which ends the loop and
            // skips the sleep.
            if (respond != null) {
                if (!TextUtils.isEmpty(respond.toString())) {
                    adJson = respond.toString();
                    i = 3;
                } else {
                    i = 3;
                }
            } else {
                if (i >= 3) {
                    notifyAdReceived(102,null, isBC);
                }
            }
            // The sleep uses the counter after the increment: a failure at i=0 sleeps 1 × 5000 ms
            // and at i=1 sleeps 2 × 5000 ms.
            i++;
            if (i < 3) {
                try {
                    Thread.sleep(i * 5000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        SelfLog.show(TAG, "requestAd adJson== "+adJson);
        return adJson;
    }

    /**
     * Picks the plugin from the access info, which sendRequest must have set first. The lock is on
     * the class, so two instances cannot change the shared plugin at the same time.
     */
    private static synchronized void  setAdAccess(String adId) {
        SelfLog.show(TAG, "setAdAccess in ------- adId " + adId);
        SelfLog.show(TAG,"setAdAccess adId = " + adId);
        String adAccess ="";
        // Ids whose type is "app" use the app access value. All others use the boot access value.
        if (AdUtil.getAdType(adId).equalsIgnoreCase("app")){
            adAccess = mAdAccessInfo.getAppAdAccess();
        }else {
            adAccess = mAdAccessInfo.getBootAdAccess();
        }
        SelfLog.show(TAG,"setAdAccess adAccess = " + adAccess);
        // With no plugin yet, "HUAN" gives HuanAdPlugin and any other value, including empty,
        // gives TCLAdPlugin. An existing plugin is replaced only by an explicit switch to the
        // other name, so an unknown value keeps the current one.
        if (mAdPlugin == null){
            if (adAccess.equalsIgnoreCase("HUAN")){
                mAdPlugin = new HuanAdPlugin();
            }else if (adAccess.equalsIgnoreCase("TCL")){
                mAdPlugin = new TCLAdPlugin();
            }else {
                mAdPlugin = new TCLAdPlugin();
            }
        }else {
            if (mAdPlugin instanceof HuanAdPlugin){
                if (adAccess.equalsIgnoreCase("TCL")){
                    mAdPlugin = new TCLAdPlugin();
                }
            }else {
                if (adAccess.equalsIgnoreCase("HUAN")) {
                    mAdPlugin = new HuanAdPlugin();
                }
            }
        }
        SelfLog.show(TAG, "setAdAccess out ------- mAdPlugin " + mAdPlugin);
    }
    /**
     * Copies the display fields of one content into a new AdsInfo and adds the cycle rate from
     * mAdsInformation, so mAdsInformation must be set. Any earlier entry for the same output path
     * is removed first, so each path appears at most once.
     */
    private void setAdInfoList(ArrayList<AdsInfo> adsInfoList, AdsContent adsContent){
        AdsInfo adsInfo=new AdsInfo();
        adsInfo.mAdId = mAdId;
        adsInfo.mAdMaterialId = adsContent.getAdMaterialId();
        adsInfo.mAdWidth = adsContent.getAdWidth();
        adsInfo.mAdHeight = adsContent.getAdHeight();
        adsInfo.mAdTitle = adsContent.getAdTitle();
        adsInfo.mAdType = adsContent.getAdType();
        adsInfo.mAdMaterialUrl = adsContent.getAdMaterialUrl();
        adsInfo.mAdText = adsContent.getAdText();
        adsInfo.mAdShowTime = adsContent.getAdShowTime();
        adsInfo.mAdShowInterval = adsContent.getAdShowInterval();
        adsInfo.mAdExposureModel = adsContent.getAdExposureModel();
        adsInfo.mAdFileOutputPath = adsContent.getAdFileOutputPath();
        adsInfo.isMD5ok = adsContent.getMD5State();
        adsInfo.extInt1 = mAdsInformation.getmCycleRate();
        if(null!=adsInfoList && adsInfoList.size()>0){
            SelfLog.show(TAG,"setAdInfoList() mAdsInfoList.size()=="+adsInfoList.size()+" adsInfo.mAdFileOutputPath=="+adsInfo.mAdFileOutputPath);
            for(int listIndex=0;listIndex<adsInfoList.size();listIndex++){
                SelfLog.show(TAG,"setAdInfoList() mAdsInfoList.get(listIndex).mAdFileOutputPath=="+adsInfoList.get(listIndex).mAdFileOutputPath+" listIndex=="+listIndex);
                if (adsInfoList.get(listIndex).mAdFileOutputPath.equals(adsContent.getAdFileOutputPath())) {
                    adsInfoList.remove(listIndex);
                }
            }
        }
        adsInfoList.add(adsInfo);
        SelfLog.show(TAG,"setAdInfoList() out mAdsInfoList.size()=="+adsInfoList.size());
    }

    /**
     * Stores this content under its path, replacing any earlier one. A null path or content leaves
     * the map unchanged.
     */
    private void setAdsContentHashMap (String mAdFileOutputPath,AdsContent adsContent){
        SelfLog.show(TAG,"setAdsContentHashMap~~~~~~~~~~~~~~ ");
        SelfLog.show(TAG,"path === " + mAdFileOutputPath);
        SelfLog.show(TAG,"adContent === " + adsContent);
        if (mAdFileOutputPath!=null&&adsContent!=null) {
            if (null != mAdsContentHashMap && mAdsContentHashMap.size() > 0) {
                SelfLog.show(TAG, "mAdsContentHashMap.size()~~ " + mAdsContentHashMap.size());
                if(mAdsContentHashMap.get(mAdFileOutputPath) != null) {
                    mAdsContentHashMap.remove(mAdFileOutputPath);
                }
            }
            mAdsContentHashMap.put(mAdFileOutputPath, adsContent);
            SelfLog.show(TAG, "mAdsContentHashMap.size()~~~~ " + mAdsContentHashMap.size());
        }
    }
    /**
     * For non-app ads, stores one item's report URLs for later exposures. It adds the pvm URL to
     * adPvmList, or else the pvpa info to adUploadInfoList. It then deletes the child rows stored
     * under that parent URL and writes them again, so repeated downloads do not pile up
     * duplicates.
     */
    private void setpvtpmData(ArrayList<String> adPvmList,ArrayList<AdUploadInfo> adUploadInfoList,AdsContent adsContent){
        if (!AdUtil.getAdType(mAdId).equalsIgnoreCase("app")){
            if (!TextUtils.isEmpty(adsContent.getAdPvm())) {
                adPvmList.add(adsContent.getAdPvm());
                SelfLog.show(TAG, "adPvmList===== " + adPvmList.size());
                SelfLog.show(TAG, "adsContent.getAdPvtpmList().size()===== " + adsContent.getAdPvtpmList().size());
                mAdInforDatabase.deleteBootPvtpmItem(adsContent.getAdPvm());
                for (int pvtpmIndex = 0; pvtpmIndex < adsContent.getAdPvtpmList().size(); pvtpmIndex++) {
                    SelfLog.show(TAG, "WaittingTask pvtpmIndex===== " + pvtpmIndex);
                    // The pvm path stores children with empty cookie and UA. The pvpa path below
                    // keeps each pvpb's own cookie and UA.
                    mAdInforDatabase.addAdSpotPvtpmInfor(adsContent.getAdPvm(), adsContent.getAdPvtpmList().get(pvtpmIndex).getAdPvtpm(), "", "");
                }
            }else {
                if (adsContent.getmAdPvpaAdUploadInfo() != null){
                    adUploadInfoList.add(adsContent.getmAdPvpaAdUploadInfo());
                    SelfLog.show(TAG, "adUploadInfoList===== " + adUploadInfoList.size());
                    SelfLog.show(TAG, "adsContent.getmAdPvpbList().size()===== " + adsContent.getmAdPvpbList().size());
                    mAdInforDatabase.deleteBootPvtpmItem(adsContent.getmAdPvpaAdUploadInfo().getmUrl());
                    for (int pvtpmIndex = 0; pvtpmIndex < adsContent.getmAdPvpbList().size(); pvtpmIndex++) {
                        SelfLog.show(TAG, "WaittingTask pvtpmIndex===== " + pvtpmIndex);
                        mAdInforDatabase.addAdSpotPvtpmInfor(adsContent.getmAdPvpaAdUploadInfo().getmUrl(), adsContent.getmAdPvpbList().get(pvtpmIndex).getmUrl(),
                                adsContent.getmAdPvpbList().get(pvtpmIndex).getmCookie(), adsContent.getmAdPvpbList().get(pvtpmIndex).getmUA());
                    }
                }
            }
        }else{
            SelfLog.show(TAG, "unknow adcontent type");
        }
    }
    /**
     * Processes every parsed content on the calling thread, called from the request task. When
     * done it reports 0 if the cached file count for this id matches the content count, 102 if it
     * does not or if an exception occurs, and 101 if there are no contents.
     */
    public void downLoad(boolean isBC) {
        try {
            state=3;
            SelfLog.show(TAG,"downLoad() state~~~~~~~~ "+state);
            ArrayList<AdsInfo> adsInfoList = new ArrayList<>();
            ArrayList<AdUploadInfo> adUploadInfoList = new ArrayList<>();
            ArrayList<String> adPvmList = new ArrayList<>();
            boolean isDownload = false;
            mAdsContents = mAdsInformation.getAdsContentList();
            // Becomes false when boot files are deleted for a VIP user or because boot animation
            // or video is turned off. It is passed to AdDownload and lets the reports be stored
            // even when the load is incomplete.
            boolean bootMD5 = true;
            if (null != mAdsContents && mAdsContents.size() > 0) {
                SelfLog.show(TAG,"downLoad() mAdsContents.size()== "+mAdsContents.size());
                for (AdsContent adsContent : mAdsContents) {
                    // Reset for each item so that one item's result never carries over to the
                    // next.
                    isDownload = false;
                    if (null != adsContent) {
                        if (!TextUtils.isEmpty(adsContent.getAdType())) {
                            SelfLog.show(TAG, "downLoad() adsContent.getAdType()== " + adsContent.getAdType());
                            // An item of type "T" is never downloaded here. It counts as loaded
                            // only if the existing file passes AdUtil.MD5Check.
                            if (adsContent.getAdType().equals("T")) {
                                if (AdUtil.MD5Check(adsContent.getAdsLength(), adsContent, adsContent.getAdFileOutputPath())) {
                                    isDownload = true;
                                } else {
                                    isDownload = false;
                                }
                            } else {
                                SelfLog.show(TAG, "download start" + SystemClock.currentThreadTimeMillis());
                                // With no network a non-"T" item stays not loaded.
                                if (AdUtil.isNetworkAvailable()) {
                                    if (!AdUtil.getAdType(mAdId).equalsIgnoreCase("app")&&mAdAccessInfo.getIsVip().equalsIgnoreCase("true")){
                                        AdUtil.deleteFile(mAdId, mAdsContents, isBC,true);
                                        bootMD5 =false;
                                    }
                                    // Only the id "kaiji" (any case) is checked here. Type "Z"
                                    // follows the boot animation switch and any other type the
                                    // boot video switch, and the text "false" deletes the files.
                                    if (mAdId.equalsIgnoreCase("kaiji")) {
                                        if (adsContent.getAdType().equalsIgnoreCase("Z")){
                                            SelfLog.show(TAG,"downLoad() mAdAccessInfo.getBootAnimation()== "+mAdAccessInfo.getBootAnimation());
                                            if (mAdAccessInfo.getBootAnimation().equalsIgnoreCase("false")){
                                                AdUtil.deleteFile(mAdId, mAdsContents, isBC,true);
                                                bootMD5 = false;
                                            }
                                        }else {
                                            SelfLog.show(TAG,"downLoad() mAdAccessInfo.getBootVideo()== "+mAdAccessInfo.getBootVideo());
                                            if (mAdAccessInfo.getBootVideo().equalsIgnoreCase("false")){
                                                AdUtil.deleteFile(mAdId, mAdsContents, isBC,true);
                                                bootMD5 = false;
                                            }
                                        }
                                    }
                                    AdDownload adDownload = new AdDownload(mAdId, adsContent,isBC);
                                    // Up to three attempts that stop at the first success. For
                                    // example fail, fail, success ends with true, and three
                                    // failures end with false.
                                    for (int downloadIndex = 0; downloadIndex < 3; downloadIndex++) {
                                        SelfLog.show(TAG,"downLoad() isBootAdDownload== "+bootMD5);
                                        isDownload = adDownload.downLoad(bootMD5);
                                        SelfLog.show(TAG, "downLoad s===== " + isDownload);
                                        if (isDownload) {
                                            break;
                                        }
                                    }
                                }
                                SelfLog.show(TAG, "download end" + SystemClock.currentThreadTimeMillis());
                            }
                        }

                        // App ads keep only items that loaded. A failed item is taken out of both
                        // the result list and the content map.
                        if (AdUtil.getAdType(mAdId).equals("app")) {
                            SelfLog.show(TAG,"APP_ADTYPE downLoad isSuccessful===== " + isDownload);
                            if (isDownload) {
                                setAdInfoList(adsInfoList, adsContent);
                                SelfLog.show(TAG,"APP_ADTYPE downLoad adsInfoList.size()===== " + adsInfoList.size());
                                setAdsContentHashMap(adsContent.getAdFileOutputPath(), adsContent);
                            }else {
                                removeAdInfoList(adsInfoList,adsContent.getAdFileOutputPath());
                                removeAdsContentHashMap(adsContent.getAdFileOutputPath());
                            }
                        } else {
                            // Non-app items go into the list and map even when loading failed.
                            // Only storing their reports depends on success and on not being BC.
                            setAdInfoList(adsInfoList, adsContent);
                            SelfLog.show(TAG,"downLoad adsInfoList.size()===== " + adsInfoList.size());
                            setAdsContentHashMap(adsContent.getAdFileOutputPath(), adsContent);
                            //储存数据库
                            SelfLog.show(TAG,"downLoad isSuccessful===== " + isDownload);
                            if (isDownload) {
                                if (!isBC) {
                                    setpvtpmData(adPvmList, adUploadInfoList, adsContent);
                                }
                            }
                        }
                    }
                }
                SelfLog.show(TAG, "mAdsContents.size()===== " + mAdsContents.size());
                SelfLog.show(TAG, "adPvmList.size()===== " + adPvmList.size());
                SelfLog.show(TAG, "adsInfoList.size()===== " + adsInfoList.size());
                SelfLog.show(TAG, "adUploadInfoList.size()===== " + adUploadInfoList.size());
                // For example 3 contents but only 2 cached files for this id gives 102 with the
                // partial list. The reports are then stored only when bootMD5 is false.
                if (AdUtil.sameIdCacheFile(mAdId) == mAdsContents.size()) {
                    notifyAdReceived(0, adsInfoList, isBC);
                    SelfLog.show(TAG, "loadCompleted~~~~~~~~~~~~~~~ ");
                    if (!AdUtil.getAdType(mAdId).equalsIgnoreCase("app")) {
                        if (!isBC) mAdInforDatabase.addAdSpotInfor(mAdId, adUploadInfoList, adPvmList);

                    }
                } else {
                    if (!bootMD5&&!isBC&&!AdUtil.getAdType(mAdId).equalsIgnoreCase("app")){
                        mAdInforDatabase.addAdSpotInfor(mAdId, adUploadInfoList, adPvmList);
                    }
                    notifyAdReceived(102,adsInfoList, isBC);
                    SelfLog.show(TAG, "loadError~~~~~~~~~~~~~~~ ");
                }
            }
            else {
                {
                    SelfLog.show(TAG, "loadError~~~~delete~~~~~~ " + adsInfoList.size());
                    // Code 101 makes notifyAdReceived delete this id's files.
                    notifyAdReceived(101,adsInfoList, isBC);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
            // The list built so far is not delivered when an exception occurs.
            notifyAdReceived(102, null, isBC);
        }
    }

    public AdsInformation getAdInformation() {
        return mAdsInformation;
    }

    public int getState() {
        return state;
    }

    /**
     * Sets state back to 1 before calling the listener, so a later uploadListener can start a new
     * request. The codes used in this class are 0 (loaded), 101 (no contents, files deleted) and
     * 102 (failed or incomplete).
     */
    public final synchronized void notifyAdReceived(int requestState, ArrayList<AdsInfo> adsInfoList, boolean isBC) {
        state = 1;
        SelfLog.show(TAG, "notifyAdReceived() state~~~ " + state +"   requestState = "+requestState);
        if (requestState == 101){
            AdUtil.deleteFile(mAdId, null, isBC,false);
        }
        synchronized (mAdLoadListener) {
            if (mAdLoadListener != null) {
                mAdLoadListener.loadCompleted(mAdId, requestState, adsInfoList);
            }
        }
    }

    /**
     * Runs the click only when the cached content for this path has a non-empty landing value and
     * the plugin yields a click event. A path that is not cached does nothing.
     */
    public void performClick(AdsInfo adsInfo) {
        SelfLog.show(TAG, "performClick in~~~~~~~~ ");
        if (null != mAdsContentHashMap && mAdsContentHashMap.size() > 0) {
            if (mAdsContentHashMap.get(adsInfo.mAdFileOutputPath) != null) {
                ClickEvent clickEvent = mAdsContentHashMap.get(adsInfo.mAdFileOutputPath).getClickEvent(mAdPlugin);
                if (mAdsContentHashMap.get(adsInfo.mAdFileOutputPath).getLdp() != null &&
                        !mAdsContentHashMap.get(adsInfo.mAdFileOutputPath).getLdp().equals("") && clickEvent != null) {
                    SelfLog.show(TAG, "Click~~~~~~~~ ");
                    clickEvent.run();
                } else {
                    SelfLog.show(TAG, "no Click~~~~~~~~ ");
                }
            }
        }
    }

    /**
     * When offline it reports 102 at once on the calling thread. Otherwise it sets state 2 and
     * runs the fetch, parse and download on the executor pool. The lock covers only this
     * submission, not the background work.
     */
    public synchronized void sendRequest(boolean isBC) {
        SelfLog.show(TAG,"sendRequest() isBC== "+isBC);
        if (AdUtil.isNetworkAvailable()) {
            state = 2;
            SelfLog.show(TAG,"sendRequest() state== "+state);
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    // While no plugin exists, the access JSON is read, or an empty AdAccessInfo is
                    // used when it is empty, and the plugin is chosen. The plugin is static, so
                    // instances created after that skip this step.
                    if(mAdPlugin == null) {
                        String adInfo = AdUtil.getJson();
                        if(!TextUtils .isEmpty(adInfo)){
                            mAdAccessInfo = AdUtil.parseJson(adInfo);
                        }else {
                            mAdAccessInfo = new AdAccessInfo();
                        }
                        setAdAccess(mAdId);
                        SelfLog.show(TAG, "sendRequest() firstTime== " + System.currentTimeMillis());
                    }
                    SelfLog.show(TAG, "requestAd start "+ SystemClock.currentThreadTimeMillis());
                    String adJson = requestAd(isBC);
                    SelfLog.show(TAG, "requestAd end"+ SystemClock.currentThreadTimeMillis());

                    if (!TextUtils.isEmpty(adJson)) {
                        // A null parse result and an empty response both end as 102 with no list.
                        mAdsInformation = mAdPlugin.parseInfomation(adJson);
                        if(mAdsInformation != null){
                            // This runs after mAdsInformation is assigned and before downLoad,
                            // which reads its content list.
                            AdUtil.deleteFile(mAdId, mAdsInformation.getAdsContentList(), isBC,false);
                            downLoad(isBC);
                        }else {
                            notifyAdReceived(102,null,isBC);
                        }

                    } else {
                        notifyAdReceived(102,null, isBC);
                    }

                }
            };
            ADExecutorPool.instance().execute(runnable);
        } else {
            notifyAdReceived(102,null, isBC);
        }

    }
    /**
     * downLoad reads the content list from whatever is set here when it starts.
     */
    public final synchronized void setAdsInformation(AdsInformation mAdsInformation) {
        this.mAdsInformation = mAdsInformation;
    }
    /**
     * Set ad loading status
     *
     * @param state Ad state
     */
    public void setState(int state) {
        // Setting 1 allows uploadListener to start a new request. 2 or 3 stops it from doing so.
        this.state = state;
    }

    /**
     * Uses the plugin's user agent, so the shared plugin must already exist. It is created on the
     * first request.
     */
    public void uploadException(int errorCode,String errorMessage) {
        SelfLog.show(TAG, "uploadException in~~~~~~~~ ");
        AdsExceptionUploadLog adsExceptionUploadLog = new AdsExceptionUploadLog(mAdId,errorCode,errorMessage, mAdPlugin.getUserAgent());
        adsExceptionUploadLog.start();
    }
    /**
     * Called when this AdObject already exists for a new caller: takes over the new listener if it is not null,
     * and starts a new request if no load is currently in progress.
     *
     * @param adLoadListener Ad loading status listener
     */
    public void uploadListener(AdMaterialManager.AdLoadListener adLoadListener, boolean isBC) {
        SelfLog.show(TAG, "uploadListener adLoadListener== " + adLoadListener);
        // Locks this object first, as notifyAdReceived does, so the two never wait on each other.
        synchronized (this) {

            if (adLoadListener != null) {
                mAdLoadListener = adLoadListener;
            }
            SelfLog.show(TAG, "uploadListener getState()== " + getState()+ "  isBC == "+isBC);
            if (getState() == 1) {
                SelfLog.show(TAG," state is 1, start request ad");
                sendRequest(isBC);
            }
        }
    }

    /**
     * Records one display of the ad. For the three boot ids, when not BC, the count is loaded from
     * the database first and saved afterwards, so it survives restarts. For example stored 2 while
     * offline becomes 3 and is saved. Online with cached content, 3 is sent and 0 is saved. The
     * method is synchronized so that concurrent calls do not mix their count updates.
     */
    public synchronized void uploadPV(AdsInfo adsInfo,boolean isBC) {
        SelfLog.show(TAG, "uploadPVLog(AdsInfo adsInfo)**************");
        try {
            if (!isBC && (adsInfo.mAdId.equalsIgnoreCase("kaiji") || adsInfo.mAdId.equalsIgnoreCase("str-kaiji") ||
                    adsInfo.mAdId.equalsIgnoreCase("guanji"))) {
                adShowTimes = mAdInforDatabase.getAdExposureTimes(adsInfo.mAdId);
            }
            SelfLog.show(TAG, "boot adShowTimes = " + adShowTimes);
            if (AdUtil.isNetworkAvailable()) {
                adShowTimes++;
                // Cached content means this object has loaded materials itself, so reports come
                // from memory. Otherwise they come from the database rows written by an earlier
                // load.
                if (mAdsContentHashMap != null && mAdsContentHashMap.size() > 0) {
                    SelfLog.show(TAG, "mAdsContentHashMap.size()==" + mAdsContentHashMap.size());
                    realTimeExposure(adsInfo);
                } else {
                    delayedExposure(isBC,adsInfo);
                }
            } else {
                // An offline display is still counted, so the next online report carries the
                // total.
                adShowTimes++;
                SelfLog.show(TAG, "no net****");
            }
            SelfLog.show(TAG, "adShowTimes ~~~~~~~~~ " + adShowTimes);
            if (!isBC && (adsInfo.mAdId.equalsIgnoreCase("kaiji") ||
                    adsInfo.mAdId.equalsIgnoreCase("str-kaiji") ||
                    adsInfo.mAdId.equalsIgnoreCase("guanji"))) {
                mAdInforDatabase.addAdExposure(adsInfo.mAdId, adShowTimes);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}

/*
 * Routes a host's load, PV, click and exception calls to one AdObject per ad id, kept in a map.
 * The first loadAd for an id builds that object with an empty content map, the shared
 * AdInforDatabase and the BC flag; later calls for the id only pass on the new listener. PV, click
 * and exception calls look the object up by the AdsInfo's mAdId, so until that id has been loaded
 * they only write a log line.
 */
package com.ralsadex.adsdk;

import android.content.Context;

import com.ralsadex.ad.AdMaterialManager;
import com.ralsadex.ad.info.AdsInfo;
import com.ralsadex.adsdk.core.AdObject;
import com.ralsadex.adsdk.core.AdUtil;
import com.ralsadex.adsdk.database.AdInforDatabase;
import com.ralsadex.adsdk.database.SelfLog;
import com.ralsadex.adsdk.info.AdsContent;

import java.util.HashMap;

/**
 * Joins the SDK together: one AdObject per ad id, each with the content it cached.
 */
public class AdMaterialManagerCommonImp {
    private static final String TAG = "AdMaterialManagerCommonImp";
    /**
     * The same flag goes to each new AdObject and again with each listener update and PV upload.
     */
    private final boolean mIsBC;
    private final AdInforDatabase mAdInforDatabase;
    /**
     * Keyed by ad id and read or written only inside the synchronized loadAd and getAdObject.
     */
    private final HashMap<String, AdObject> mAdObjectHashMap = new HashMap<>();

    public AdMaterialManagerCommonImp(Context ctx, boolean isBC) {
        AdUtil.InitAd(ctx);
        mIsBC = isBC;
        // One database helper is shared by every AdObject this instance creates.
        mAdInforDatabase = new AdInforDatabase(ctx);
    }

    /**
     * The first load of an id creates its AdObject, which starts the request; a later one hands
     * the listener to that object.
     */
    public synchronized void loadAd(String adId, AdMaterialManager.AdLoadListener adLoadListener) {
        // The check and the put happen under one lock, so two concurrent first loads of one id
        // still create a single AdObject.
        AdObject adObject = mAdObjectHashMap.get(adId);
        if (adObject == null) {
            mAdObjectHashMap.put(adId, new AdObject(adId, adLoadListener, new HashMap<String, AdsContent>(),
                    mAdInforDatabase, mIsBC));
        } else {
            adObject.uploadListener(adLoadListener, mIsBC);
        }
    }

    public void setAdFilePath(String filePath) {
        AdUtil.setAdFilePath(filePath);
    }

    public void uploadPV(AdsInfo adsInfo) {
        AdObject adObject = getAdObject(adsInfo);
        if (adObject != null) {
            adObject.uploadPV(adsInfo, mIsBC);
        }
    }

    public void performClick(AdsInfo adsInfo) {
        AdObject adObject = getAdObject(adsInfo);
        if (adObject != null) {
            adObject.performClick(adsInfo);
        }
    }

    public void uploadException(AdsInfo adsInfo, int errorCode, String errorMsg) {
        AdObject adObject = getAdObject(adsInfo);
        if (adObject != null) {
            adObject.uploadException(errorCode, errorMsg);
        }
    }

    private synchronized AdObject getAdObject(AdsInfo adsInfo) {
        // A null AdsInfo and an id never passed to loadAd both give null, which each caller treats
        // as nothing to do.
        AdObject adObject = adsInfo == null ? null : mAdObjectHashMap.get(adsInfo.mAdId);
        if (adObject == null) {
            SelfLog.show(TAG, "no ad object for " + (adsInfo == null ? null : adsInfo.mAdId));
        }
        return adObject;
    }
}

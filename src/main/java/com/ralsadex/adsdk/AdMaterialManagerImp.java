/*
 * A singleton front end that forwards ad loading and reporting (impressions, clicks and errors) to
 * one AdMaterialManagerCommonImp. That object is built from the first caller's context. Both
 * getInstance variants use double-checked locking on a volatile field, so only the first call's
 * arguments take effect and later calls return the same object. Each forwarding method checks the
 * delegate for null and then passes its arguments through unchanged. setTestServer writes a static
 * flag in AdUtil rather than going through the delegate.
 */
package com.ralsadex.adsdk;

import android.content.Context;
import android.text.TextUtils;

import com.ralsadex.ad.AdMaterialManager;
import com.ralsadex.ad.info.AdsInfo;
import com.ralsadex.adsdk.core.AdUtil;
import com.ralsadex.adsdk.database.SelfLog;

/**
 * 开屏广告2.0 先调用getinstance()，得到实例。 调用loadad()，得到相关的开屏内容。 调用performclick()，统计点击量。
 * 调用uploadPV()，统计展示量。
 */
public class AdMaterialManagerImp {
    private static final String TAG = "AdMaterialManagerImp";
    private AdMaterialManagerCommonImp mAdMaterialManagerCommonImp;
    /**
     * volatile, so that threads which skip the lock in getInstance see a fully constructed object.
     */
    private static volatile AdMaterialManagerImp adMaterialManager = null;

    private AdMaterialManagerImp(Context ctx) {
        // The only place the delegate is assigned, so it is non-null for every instance that
        // exists.
        this.mAdMaterialManagerCommonImp = new AdMaterialManagerCommonImp(ctx,  false);
    }

    public static AdMaterialManagerImp getInstance(Context ctx) {
        // The outer check skips locking once the instance exists. The inner check stops two racing
        // threads from both constructing one.
        if (adMaterialManager == null) {
            synchronized (AdMaterialManagerImp.class) {
                if (adMaterialManager == null) {
                    adMaterialManager = new AdMaterialManagerImp(ctx);
                }

            }
        }
        SelfLog.show("[devlog]", "current version: " + AdSdkVersion.getVersionCode());
        return adMaterialManager;
    }

    /**
     * 
     * @param ctx 应用上下文
     * @param UniqueID 硬件唯一标示
     * @param model 硬件型号
     */
    public static AdMaterialManagerImp getInstance(Context ctx, String UniqueID, int model) {
        if (adMaterialManager == null) {
            synchronized (AdMaterialManagerImp.class) {
                if (adMaterialManager == null) {
                    adMaterialManager = new AdMaterialManagerImp(ctx);
                    // Device settings apply only when this call creates the instance. If the
                    // one-argument getInstance ran first, UniqueID and model are ignored. An empty
                    // or null ID leaves the device info untouched, while model is recorded
                    // whenever creation happens here.
                    if (!TextUtils.isEmpty(UniqueID))
                        AdUtil.setDeviceInfo(UniqueID);
                    AdUtil.setDeviceType(model);
                }
            }
        }
        SelfLog.show("[devlog]", "current version: " + AdSdkVersion.getVersionCode());
        return adMaterialManager;
    }

    /**
     * 请求开屏广告
     * 
     * @param adPositionCode 广告位标识
     * @param adLoadListener 获取广告回调接口
     */
    public void loadAd(String adPositionCode, AdMaterialManager.AdLoadListener adLoadListener) {
        if (mAdMaterialManagerCommonImp != null) {
            mAdMaterialManagerCommonImp.loadAd(adPositionCode, adLoadListener);
        }
    }

    /**
     * 更新本地广告文件路径
     */
    public void setAdFilePath(String filePath) {
        if (mAdMaterialManagerCommonImp != null) {
            mAdMaterialManagerCommonImp.setAdFilePath(filePath);
        }
    }

    /**
     * 展示计费上报接口
     * 
     * @param adsInfo 展示信息
     */
    public synchronized void uploadPV(AdsInfo adsInfo) {
        // The method locks this instance, so concurrent impression reports run one at a time; the
        // other forwarding methods take no lock.
        SelfLog.show(TAG, "uploadPV in~~~~~~~~ ");
        if (mAdMaterialManagerCommonImp != null) {
            mAdMaterialManagerCommonImp.uploadPV(adsInfo);
        }
    }

    /**
     * 点击上报接口
     * 
     * @param adsInfo 点击的广告信息
     */
    public void performClick(AdsInfo adsInfo) {
        SelfLog.show(TAG, "performClick in~~~~~~~~ ");
        if (mAdMaterialManagerCommonImp != null) {
            mAdMaterialManagerCommonImp.performClick(adsInfo);
        }
    }

    /**
     * 异常上报接口
     * 
     * @param adsInfo 展示信息
     * @param errorCode 错误码
     * @param errorMsg 错误提示内容
     */
    public void uploadException(AdsInfo adsInfo, int errorCode, String errorMsg) {
        SelfLog.show(TAG, "uploadException in~~~~~~~~ ");
        if (mAdMaterialManagerCommonImp != null) {
            mAdMaterialManagerCommonImp.uploadException(adsInfo, errorCode, errorMsg);
        }
    }

    /**
     * 设置测试服务器开关
     * 
     * @param IsTestServer true：打开测试服务器开关；false：关闭服务器开关
     */
    public void setTestServer(boolean IsTestServer) {
        SelfLog.show(TAG, "setTestServer in~~~~~~~~ " + IsTestServer);
        // The flag lives in AdUtil's static state, so it can be set through any instance and does
        // not depend on the delegate.
        AdUtil.setTestServer(IsTestServer);
    }
}

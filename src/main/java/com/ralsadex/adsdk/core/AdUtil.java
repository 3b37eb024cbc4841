/*
 * Static helpers shared across the ad SDK. InitAd stores the Context, screen size and app version
 * that many other methods read, so it has to run first. setDeviceInfo supplies the device fields.
 * Those fields, the MAC and the network details go into a user agent string that is built once and
 * cached. doGet sends that string on each request, and getJson uses doGet to fetch the ad
 * configuration that parseJson turns into an AdAccessInfo. Ad files live under getAdSavePath,
 * named with the ad ID before a "---" separator, and the count and delete helpers match files on
 * that prefix. Other helpers check MD5 sums, unpack zip archives inside a target folder, decode
 * bitmaps with downsampling and launch viewer or store activities.
 */
package com.ralsadex.adsdk.core;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.ralsadex.adsdk.AdSdkVersion;
import com.ralsadex.adsdk.database.AdInforDatabase;
import com.ralsadex.adsdk.database.DataStorage;
import com.ralsadex.adsdk.database.SelfLog;
import com.ralsadex.adsdk.info.AdAccessInfo;
import com.ralsadex.adsdk.info.AdsContent;
import com.ralsadex.adsdk.info.DeviceInfo;
import com.ralsadex.adsdk.info.MD5Util;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONException;
import org.json.JSONObject;

public final class AdUtil {

    private static final String TAG = "AdUtil";

    /**
     * Holds only static members, so no instance is created.
     */
    private AdUtil() {

    }

    /**
     * 是否使用测试服务器，决定广告配置接口使用 <i>ACCESS_SERVER_URL_TEST</i> 还是 <i>ACCESS_SERVER_URL</i>
     */
    private static boolean mIsTestServer = false;
    //userAgent
    private static int jarVerCode = 1001;
    /**
     * Default SDK version values. The user agent builder replaces both from AdSdkVersion on its
     * first run, so values passed to setVerCode or setVerName before then are overwritten.
     */
    private static String jarVerName = "1.0.01";
    /**
     * Filled by InitAd from this package's PackageInfo; the name and version stay empty and 0
     * until then.
     */
    private static String appVersionName = "";
    private static int appVersionCode = 0;
    private static String packageName = "";

    /**
     * Set by deleteFile(String, ArrayList, boolean, boolean) right before it calls deleteDatabase.
     * deleteDatabase reads it when deleteAll is false. It keeps its last value between calls.
     */
    private static boolean isDel = false;

    // screen size
    private static int mScreenWidth;
    /**
     * Screen size in pixels from InitAd. Both stay 0 until it runs, and the user agent embeds them
     * as width*height.
     */
    private static int mScreenHeight;
    /**
     * Cache for the built user agent. It is null until the first build and is never cleared in
     * this class, so later changes to device info, network or versions don't reach it.
     */
    private static String mUserAgentString = null;
    private static String mHuanUserAgentString = null;
    /**
     * Created on demand by InitAd, setDeviceInfo, getDeviceInfomation and the user agent builder;
     * setDeviceInfo fills its fields from JSON.
     */
    private static DeviceInfo mDeviceInfo;
    /**
     * Context from InitAd. The network, storage, database and activity helpers all dereference it.
     */
    private static Context mContext;

    public static final String HTTP_TEST_KEY = "persist.tcl.ad.test";
    /**
     * Read through MSystemProperties. A value longer than four characters replaces the built-in
     * host for both the delivery and the config endpoints.
     */
    public static final String SERVER_URL_KEY = "persist.url.adsdk";
    public static final String HUAN_SERVER_URL_KEY = "persist.huanurl.adsdk";
    /**
     * SERVER_URL 更新接口
     */
    public static final String AD_UPDATE_SERVERURL = "persist.sys.ad.update.serverurl";

    /**
     * Default delivery endpoint, used when the property override is absent; setAdServerURL can
     * replace it at run time.
     */
    public static String SERVER_URL = "https://ads.api.adplatform.example/ads/delivery/ad";
    /**
     * getJson chooses between this endpoint and the test one below by mIsTestServer, unless the
     * property override is set.
     */
    public static String ACCESS_SERVER_URL = "https://ads.api.adplatform.example/ads/adConfig/config";
    public static String ACCESS_SERVER_URL_TEST = "https://testads.api.adplatform.example/ads/adConfig/config";

    public static String HUAN_SERVER_URL = "";

    public static String SERVER_URL_TEST = "http://testads.api.adplatform.example/ads/delivery/ad";
    public static String SERVER_URL_DEV = "http://devads.api.adplatform.example/ads/delivery/ad";
    // ad update server URL
    public static String AD_UPDATE_SERVER_URL = "http://testupgrade.api.adplatform.example/upgrade/upgradeApi/v1/getUpgradePlan";

    /**
     * Property read by getDeviceInfo.
     */
    public static final String DEVICE_TAG = "ro.hardware";
    /**
     * Property read by getCustomCode.
     */
    public static final String CUSTOM_CODE_TAG = "ro.sita.model.CyberUI.ContentProvider";
    /**
     * Override for the ad storage folder, set by setAdFilePath. When it is empty, getAdSavePath
     * uses the app files directory plus /ad.
     */
    private static String mAdFilePath = "";
    /**
     * Only stored and returned, through setDeviceType and getDeviceType.
     */
    private static int mDeviceType = 0;
    public static final String md5Temp = "MD5Temp";
    private static String clientType;

    /**
     * Must run before any method that uses mContext or the screen size. Display.getWidth and
     * getHeight give the default display size in pixels. Version code and name come from this
     * package's PackageInfo. An existing DeviceInfo is kept, so fields set earlier survive.
     */
    public static final void InitAd(Context c) {
        mContext = c;
        packageName = mContext.getPackageName();
        // get screen size
        final WindowManager w = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        final Display d = w.getDefaultDisplay();
        mScreenWidth = d.getWidth();
        mScreenHeight = d.getHeight();
        // try to get app version info
        PackageInfo info = null;
        try {
            info = mContext.getPackageManager().getPackageInfo(packageName, 0);
        } catch (final PackageManager.NameNotFoundException e1) {
            e1.printStackTrace();
        }
        appVersionCode = info.versionCode;
        appVersionName = info.versionName;
        if (mDeviceInfo == null) {
            SelfLog.show(TAG, "InitAd mDeviceInfo is null ");
            mDeviceInfo = new DeviceInfo();
        }
    }

    /**
     * Overwritten on the first user agent build, which reloads both version values from
     * AdSdkVersion.
     */
    public static final void setVerCode(int code) {
        AdUtil.jarVerCode = code;
    }

    public static final void setVerName(String name) {
        AdUtil.jarVerName = name;
    }

    /**
     * 获取请求广告内容参数的userAgent
     *
     * @return
     */
    public static final String getTclUserAgentString() {
        // Built only once; every later call returns the cached string unchanged.
        if (mUserAgentString == null) {
            final StringBuilder sb = new StringBuilder();
            String android_version_str = "Android " + Build.VERSION.RELEASE;
            // Language and country are lower-cased. When either is empty, the fallbacks zh and CN
            // are used, and CN stays upper-case.
            String language_str = Locale.getDefault().getLanguage()
                    .toLowerCase();
            String region_str = Locale.getDefault().getCountry().toLowerCase();
            if (language_str == null || language_str.length() == 0) {
                language_str = "zh";
            }
            if (region_str == null || region_str.length() == 0) {
                region_str = "CN";
            }
            final String modelName = Build.MODEL + " Build/" + Build.ID;
            // Browser-like prefix, e.g. Mozilla/5.0 (Android; U; Android <release>; <model>
            // Build/<id>; en-us) WebKit/525.1+ (KHTML,likeGecko, Safari/525.1+).
            sb.append("Mozilla/5.0 (Android; U; ").append(android_version_str)
                    .append("; ").append(modelName).append("; ")
                    .append(language_str).append("-").append(region_str)
                    .append(") ").append("WebKit/525.1+ ")
                    .append("(KHTML,like").append("Gecko, Safari/525.1+)");

            // Wi-Fi details are read only when the active network is Wi-Fi. Otherwise the MAC and
            // name stay empty and RSSI stays -1.
            String mac = getMacAddress();
            String wifiMAC = "";
            int wifiRssi = -1;
            String wifiName = "";
            if (updateConnectedFlags()) {
                final WifiManager wifiManager = (WifiManager) mContext
                        .getSystemService(Context.WIFI_SERVICE);
                final WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                wifiMAC = wifiInfo.getMacAddress();
                SelfLog.show("AD", "wifiMAC==" + wifiMAC);
                wifiRssi = wifiInfo.getRssi();
                SelfLog.show("AD", "wifiRssi==" + wifiRssi);
                if (wifiInfo != null) {
                    wifiName = wifiInfo.getSSID();
                } else {
                    wifiName = "";
                }
                SelfLog.show("AD", "wifiName==" + wifiName);
            }

            if (mDeviceInfo == null) {
                mDeviceInfo = new DeviceInfo();
            }
            // parseInt throws NumberFormatException if the SDK version code is not numeric.
            jarVerCode = Integer.parseInt(AdSdkVersion.getVersionCode());
            jarVerName = AdSdkVersion.getVersionName();
            // After the #3.0# marker come brand/clienttype/systemVersion/browserVersion/W*H. Then
            // follow (device num, device token; device id, another ID, user token), (MAC, , ),
            // (SDK code, SDK name, app code, app name) and (connect type, Wi-Fi MAC, RSSI, SSID,
            // Wi-Fi flag). A 1920x1080 screen appears as 1920*1080.
            mUserAgentString = sb.toString() + "#3.0#" + mDeviceInfo.getmClientBrand() + "/"
                    + mDeviceInfo.getmClienttype() + "/"
                    + mDeviceInfo.getmSystemVersion() + "/"
                    + mDeviceInfo.getmBrowserVersion() + "/" + mScreenWidth
                    + "*" + mScreenHeight + "(" + mDeviceInfo.getmDeviceNum() + "," + mDeviceInfo.getmDeviceToken()
                    + ";" + mDeviceInfo.getmDeviceId() + "," + mDeviceInfo.getmHuanId() + "," + mDeviceInfo.getmUserToken() + ")" + "("
                    + mac + ", , )(" + jarVerCode + "," + jarVerName
                    + "," + appVersionCode + "," + appVersionName
                    + ")(" + netConnectType() + "," + wifiMAC + "," + wifiRssi + "," + wifiName + "," + updateConnectedFlags() + ")";

            // the user agent carries device and user tokens, so only its size is logged
            SelfLog.show("AdUtil", "mUserAgentString length = " + mUserAgentString.length());
        }
        return mUserAgentString;
    }

    /**
     * Returns WIFI when the active connected network is Wi-Fi, and ETHERNET in every other case,
     * including when nothing is connected.
     */
    public static String netConnectType() {
        String connectType = "ETHERNET";
        if (updateConnectedFlags()) {
            connectType = "WIFI";
        }
        SelfLog.show("AD", "connectType==" + connectType);

        return connectType;
    }

    /**
     * 当前已连接的网络是否为 WiFi
     *
     * @return
     */
    public static boolean updateConnectedFlags() {
        // Returns true only for a connected Wi-Fi network. It returns false when no network is
        // active or the active one is not yet connected. Needs mContext from InitAd.
        final ConnectivityManager connectivityManager = (ConnectivityManager) mContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        final NetworkInfo activeInfo = connectivityManager
                .getActiveNetworkInfo();
        if (activeInfo != null && activeInfo.isConnected()) {
            return activeInfo.getType() == ConnectivityManager.TYPE_WIFI;
        }
        return false;
    }

    /**
     * Scans every network, not just the active one, and returns true on the first one in CONNECTED
     * state. Returns false without a context or ConnectivityManager.
     */
    public static boolean isNetworkAvailable() {
        if (mContext != null) {
            final ConnectivityManager connectivityManager = (ConnectivityManager) mContext
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager != null) {
                final NetworkInfo[] allInfo = connectivityManager.getAllNetworkInfo();
                if (allInfo != null) {
                    for (int i = 0; i < allInfo.length; i++) {
                        if (allInfo[i].getState() == NetworkInfo.State.CONNECTED) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Single-field version of the Wi-Fi MAC read in the user agent builder: empty unless the
     * active network is Wi-Fi.
     */
    private static String wifiMac() {
        String wifiMAC = "";
        if (updateConnectedFlags()) {
            final WifiManager wifiManager = (WifiManager) mContext
                    .getSystemService(Context.WIFI_SERVICE);
            wifiMAC = wifiManager.getConnectionInfo().getMacAddress();
            SelfLog.show("AD", "wifiMAC==" + wifiMAC);
        }
        return wifiMAC;
    }

    /**
     * Returns the SSID only on Wi-Fi, otherwise an empty string.
     */
    private static String wifiName() {
        String wifiName = "";
        if (updateConnectedFlags()) {
            final WifiManager wifiManager = (WifiManager) mContext
                    .getSystemService(Context.WIFI_SERVICE);
            final WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            if (wifiInfo != null) {
                wifiName = wifiInfo.getSSID();
            } else {
                wifiName = "";
            }
            SelfLog.show("AD", "wifiName==" + wifiName);
        }
        return wifiName;
    }

    /**
     * Returns -1 unless the active network is Wi-Fi.
     */
    private static int wifiRssi() {
        int wifiRssi = -1;
        if (updateConnectedFlags()) {
            final WifiManager wifiManager = (WifiManager) mContext
                    .getSystemService(Context.WIFI_SERVICE);
            wifiRssi = wifiManager.getConnectionInfo().getRssi();
            SelfLog.show("AD", "wifiRssi==" + wifiRssi);
        }
        return wifiRssi;
    }

    /**
     * Builds the path from the system data directory and packageName, so it depends on InitAd.
     * Returns null only when create is true and the folder can't be made. With create false, the
     * path is returned whether it exists or not.
     */
    @Deprecated
    public static final String getAppCacheDir(Boolean create) {
        final String cacheDir = Environment.getDataDirectory().getPath() + "/data/" + packageName + "/files/ad";
        final File fileDir = new File(cacheDir);
        if (!fileDir.exists() && create) {
            try {
                if (!fileDir.mkdirs()) {
                    return null;
                }
            } catch (final SecurityException error) {
                SelfLog.show(TAG, "create cache directory failed");
                return null;
            }
        }
        return cacheDir;
    }

    /**
     * A property value longer than four characters is treated as a host base and gets /delivery/ad
     * appended. A value such as http is too short, so SERVER_URL is used instead.
     */
    public static final String getAdsServerPath() {
        String adURL = "";
        final MSystemProperties msyspro = MSystemProperties.getInstance();
        final String sysServer = msyspro.get(SERVER_URL_KEY, "");
        if (!TextUtils.isEmpty(sysServer) && sysServer.length() > 4) {
            adURL = sysServer + "/delivery/ad";
        } else {
            adURL = SERVER_URL;
        }
        SelfLog.show(TAG, "adURL " + adURL);
        return adURL;
    }

    /**
     * Reads status, msg, data.realTimeAd.server, data.boot.server, isCartoon and isVideo, and
     * data.isVip; absent keys leave the AdAccessInfo defaults. A JSONException, e.g. malformed
     * text or data not being an object, stops parsing and returns the fields set so far.
     */
    public static AdAccessInfo parseJson(String json) {
        final AdAccessInfo adAccessInfo = new AdAccessInfo();
        SelfLog.show(TAG, "parseJson in = " + json);

        try {
            final JSONObject configJson = new JSONObject(json);
            if (configJson.has("status")) {
                adAccessInfo.setStatus(configJson.getInt("status"));
            }
            if (configJson.has("msg")) {
                adAccessInfo.setStatusMsg(configJson.getString("msg"));
            }
            if (configJson.has("data")) {
                final JSONObject dataJson = configJson.getJSONObject("data");
                if (dataJson.has("realTimeAd")) {
                    final JSONObject appAdJson = dataJson.getJSONObject("realTimeAd");
                    if (appAdJson.has("server")) {
                        adAccessInfo.setAppAdAccess(appAdJson.getString("server"));
                        SelfLog.show(TAG, "parseJson adAccessInfo.getAppAdAccess() = " + adAccessInfo.getAppAdAccess());
                    }
                }
                if (dataJson.has("boot")) {
                    final JSONObject boot = dataJson.getJSONObject("boot");
                    if (boot.has("server")) {
                        adAccessInfo.setBootAdAccess(boot.getString("server"));
                        SelfLog.show(TAG, "parseJson adAccessInfo.getBootAdAccess() = " + adAccessInfo.getBootAdAccess());
                    }
                    if (boot.has("isCartoon")) {
                        adAccessInfo.setBootAnimation(boot.getString("isCartoon"));
                        SelfLog.show(TAG, "parseJson adAccessInfo.getBootAnimation() = " + adAccessInfo.getBootAnimation());
                    }
                    if (boot.has("isVideo")) {
                        adAccessInfo.setBootVideo(boot.getString("isVideo"));
                        SelfLog.show(TAG, "parseJson adAccessInfo.getBootVideo() = " + adAccessInfo.getBootVideo());
                    }
                }

                if (dataJson.has("isVip")) {
                    adAccessInfo.setIsVip(dataJson.getString("isVip"));
                    SelfLog.show(TAG, "parseJson adAccessInfo.getIsVip() = " + adAccessInfo.getIsVip());
                }
            }
        } catch (final JSONException e) {
            e.printStackTrace();
        }
        return adAccessInfo;
    }

    /**
     * Lazily creates an empty DeviceInfo so callers never get null. Its fields stay unset until
     * setDeviceInfo runs.
     */
    public static DeviceInfo getDeviceInfomation() {
        if (mDeviceInfo == null) {
            SelfLog.show(TAG, "getDeviceInfomation mDeviceInfo is null ");
            mDeviceInfo = new DeviceInfo();
        }
        return mDeviceInfo;
    }

    public static Context getContext() {
        return mContext;
    }

    public static int sameIdCacheFile(String AdId) {
        SelfLog.show("AdUtil", "AdId ==" + AdId);

        final String adFilePath = getAdSavePath();
        int size = 0;
        final File f = new File(adFilePath);
        if (f.exists()) {
            final File[] files = f.listFiles();
            for (int i = 0; i < files.length; i++) {
                SelfLog.show("AdUtil", "files[i].getName() ====" + files[i].getName());
                final String str = files[i].getName();
                final String[] item = str.split("---");
                final String fileNameId = item[0];
                SelfLog.show("AdUtil", "  sameIdCacheFile  fileNameId==" + fileNameId);
                if (fileNameId.equalsIgnoreCase(AdId)) {
                    size++;
                }
            }
        }
        SelfLog.show("AdUtil", "size ====" + size);
        return size;
    }

    /**
     * Probes the class path for that class name. Returns true when it loads and false on
     * ClassNotFoundException.
     */
    public static boolean isAddonHasRootseeker() {
        try {
            Class.forName("com.ralsadex.seeker.RootSeeker");
            return true;
        } catch (final ClassNotFoundException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 启动广告图片View
     *
     * @param imagePath
     * @return
     */
    public static Intent startPicViewer(String imagePath) {
        // Sends a custom VIEWLIST action carrying a one-item selectImages list and selectIndex 0.
        // NEW_TASK is needed when mContext is not an Activity. Any failure, such as no matching
        // activity, is logged and returns null; otherwise the started intent is returned.
        try {
            SelfLog.show("AdUtil", "startPicViewer in ======= ");
            final Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEWLIST");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            final Bundle bundle = new Bundle();
            final ArrayList<String> files = new ArrayList<String>();
            files.add(imagePath);
            bundle.putStringArrayList("selectImages", files);
            bundle.putInt("selectIndex", 0);
            intent.putExtras(bundle);
            mContext.startActivity(intent);
            SelfLog.show("AdUtil", "startPicViewer out ======= ");
            return intent;
        } catch (final Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 启动MA
     *
     * @param packageName
     * @return
     */
    public static Intent startAppStore(String packageName) {
        // Opens an explicit detail activity of the store app, with the package passed under appid.
        // Returns null if starting it throws, e.g. when that app is absent.
        try {
            SelfLog.show("AdUtil", "startAppStore in ======= ");
            final Intent intent = new Intent();
            intent.putExtra("appid", packageName);
            intent.setComponent(new ComponentName("com.ralsadex.appmarket2", "com.ralsadex.appmarket2.ActivityDetail"));
            intent.setAction(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
            SelfLog.show("AdUtil", "startAppStore out ======= ");
            return intent;
        } catch (final Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Delegates to MD5Util.md5 with the same arguments.
     */
    public static String md5(String materialId, int md5Type, String materialUrl,
                             String materialKey) {
        return MD5Util.md5(materialId, md5Type, materialUrl, materialKey);
    }

    /**
     * Local date as yyyy-MM-dd, the zero-padded form that isDateMoreThanWeek compares as text.
     */
    public static String getCurrDate() {
        String curDate = "";
        final Calendar cal = Calendar.getInstance();
        final SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        curDate = formatter.format(cal.getTime());
        SelfLog.show("AdUtil", "curDate~~~~~~~~~~~~~~~ " + curDate);
        return curDate;
    }

    /**
     * Local time of day in 24-hour HH:mm:ss.
     */
    public static String getCurrTime() {
        String curTime = "";
        final Calendar cal = Calendar.getInstance();
        final SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");
        curTime = formatter.format(cal.getTime());
        SelfLog.show("AdUtil", "curTime~~~~~~~~~~~~~~~ " + curTime);
        return curTime;
    }

    /**
     * Dates are compared as yyyy-MM-dd strings, whose text order matches date order. On the first
     * call nothing is stored yet, so today is saved and false returned. Later, if the stored date
     * is seven or more days old (weekAgo >= stored) or the ad folder holds at least 100 MB, today
     * is saved again and true returned; otherwise the stored date is kept.
     */
    public static boolean isDateMoreThanWeek() {
        boolean moreThanWeek = false;
        final SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        final Calendar cal = Calendar.getInstance();
        final String today = formatter.format(cal.getTime());
        cal.add(Calendar.DATE, -7);
        SelfLog.show("AdUtil", "cal time is -7  " + cal.getTime());
        final String weekAgo = formatter.format(cal.getTime());
        // The start date persists in DataStorage under delete_start_time, so the week spans app
        // restarts.
        final String startTime = DataStorage.getInstance(mContext).getString("delete_start_time");
        if (!TextUtils.isEmpty(startTime)) {
            // 距上次记录已满一周或缓存超过100M时返回true，并重新记录时间
            if (weekAgo.compareTo(startTime) >= 0 || getAdFileSize(getAdSavePath()) >= 100) {
                DataStorage.getInstance(mContext).putString("delete_start_time", today);
                moreThanWeek = true;
            }
        } else {
            DataStorage.getInstance(mContext).putString("delete_start_time", today);
        }
        return moreThanWeek;
    }

    /**
     * Values from InitAd; both are 0 before it runs.
     */
    public static int getHeight() {
        return mScreenHeight;
    }

    public static int getWidth() {
        return mScreenWidth;
    }

    /**
     * String.split drops trailing empty parts, so a/b/c.png gives c.png and a/b/ gives b. A string
     * without / comes back whole.
     */
    public static final String lastPathComponent(final String path) {
        if (path == null) {
            return null;
        }
        final String[] item = path.split("/");
        return item[item.length - 1];
    }

    /**
     * Works like lastPathComponent but splits on -, so ad-12-x.jpg gives x.jpg.
     */
    public static final String lastPathComponenthenggang(final String path) {
        if (path == null) {
            return null;
        }
        final String[] item = path.split("-");
        SelfLog.show("AdUtil", "item[item.length - 1] == " + item[item.length - 1]);
        return item[item.length - 1];
    }

    /**
     * Returns the second-to-last part split on -, so a-b-c gives b. Needs at least two parts, so a
     * value such as abc throws ArrayIndexOutOfBoundsException.
     */
    public static final String secondlastPathComponent(final String path) {
        if (path == null) {
            return null;
        }
        final String[] item = path.split("-");
        SelfLog.show("AdUtil", "item[item.length - 2] == " + item[item.length - 2]);
        return item[item.length - 2];
    }

    /**
     * Only checks that java.net.URL accepts the syntax and protocol; no connection is made.
     */
    public static final Boolean isValidURL(final String url) {
        try {
            new URL(url);
            return true;
        } catch (final MalformedURLException e) {
            SelfLog.show("AdUtil", "invalid url");
            return false;
        }
    }

    /**
     * Matches a package: URI against a bare package name, ignoring case; package:Com.Foo equals
     * com.foo.
     */
    public static final Boolean equalPackages(final String packageUri, final String packageName) {
        return packageUri.equalsIgnoreCase("package:" + packageName);
    }

    /**
     * Reads a stream to its end in 1 KB chunks, closes it, and returns the collected bytes.
     */
    private static class StreamTool {

        public static byte[] readInputStream(InputStream inputStream)
                throws Exception {
            final ByteArrayOutputStream bout = new ByteArrayOutputStream();
            final byte[] buffer = new byte[1024];
            int len = 0;
            while ((len = inputStream.read(buffer)) != -1) {
                bout.write(buffer, 0, len);
            }
            inputStream.close();
            return bout.toByteArray();
        }

    }

    /**
     * Type -1 skips the check. Types 0 and 1 compare the hash MD5Util.md5 builds from material ID,
     * adsLength, URL and key against getAdMD5. Type 2 hashes the file at adsContentPath and
     * compares it with getmFileMD5. Any other type fails.
     */
    public static boolean MD5Check(final int adsLength, final AdsContent adsContent,
                                   String adsContentPath) {
        SelfLog.show("AdUtil", "    adsContent.getmMD5Type() ==  "
                + adsContent.getmMD5Type());// -1 表示无需校验
        switch (adsContent.getmMD5Type()) {
            case -1:
                return true;
            case 0:
            case 1:
                final String md5Value = AdUtil.md5(adsContent.getAdMaterialId(), adsLength,
                        adsContent.getAdMaterialUrl(), adsContent.getAdKey());
                SelfLog.show("AdUtil", "    md5Value ==  " + md5Value
                        + "    adsContent.getAdMD5() ==  "
                        + adsContent.getAdMD5());
                return md5Value.equals(adsContent.getAdMD5());
            case 2:
                final String filemd5Value = MD5Util.getFileMD5(adsContentPath);
                SelfLog.show("AdUtil", "filemd5Value ==  " + filemd5Value
                        + " adsContent.getmFileMD5() ==" + adsContent.getmFileMD5());
                return filemd5Value.equals(adsContent.getmFileMD5());
            default:
                break;
        }
        return false;
    }

    /**
     * Creates the output folder, then writes each entry beneath it. ZipInputStream.read returns -1
     * at the end of the current entry, so the inner loop copies exactly one entry. Every target
     * passes through zipEntryTarget, which throws IOException for an entry that would land outside
     * the folder. The archive stream closes in finally.
     */
    public static void UnZipFolder(String zipFileString,
                                   String outPathString) throws Exception {
        final ZipInputStream inZip = new ZipInputStream(
                new FileInputStream(zipFileString));
        ZipEntry zipEntry;
        String szName = "";
        final File file = new File(outPathString);
        if (!file.exists()) {
            file.mkdirs();
        }
        try {
            while ((zipEntry = inZip.getNextEntry()) != null) {
                szName = zipEntry.getName();
                SelfLog.show("AdUtil", "UnZipFolder  szName ====" + szName);
                if (zipEntry.isDirectory()) {
                    SelfLog.show("AdUtil", "UnZipFolder  zipEntry isDirectory ====");
                    // strip the trailing separator of the directory entry
                    szName = szName.substring(0, szName.length() - 1);
                    final File folder = zipEntryTarget(outPathString, szName);
                    folder.mkdirs();
                } else {
                    SelfLog.show("AdUtil", "UnZipFolder  zipEntry is not Directory ====");
                    final File file2 = zipEntryTarget(outPathString, szName);
                    // createNewFile returns false for an existing file; FileOutputStream then
                    // truncates it, so old contents are replaced.
                    file2.createNewFile();
                    // get the output stream of the file
                    try (FileOutputStream out = new FileOutputStream(file2)) {
                        int len;
                        final byte[] buffer = new byte[1024];
                        while ((len = inZip.read(buffer)) != -1) {
                            out.write(buffer, 0, len);
                            out.flush();
                        }
                    }
                }
            }
        } finally {
            inZip.close();
        }
    }

    /**
     * Resolves both paths canonically, which collapses .. and links. With output /x/ad, entry
     * sub/a.png gives /x/ad/sub/a.png and passes, while ../b.png gives /x/b.png and throws.
     * Comparing against the base plus a separator stops a sibling such as /x/adv from passing as a
     * prefix match.
     */
    private static File zipEntryTarget(String outPathString, String szName) throws IOException {
        final String basePath = new File(outPathString + File.separator).getCanonicalPath();
        final File target = new File(outPathString + File.separator + szName);
        final String targetPath = target.getCanonicalPath();
        final String basePrefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        if (!targetPath.equals(basePath) && !targetPath.startsWith(basePrefix)) {
            throw new IOException("Zip entry outside of target directory: " + szName);
        }
        return target;
    }

    /**
     * Largest power of two not above n, e.g. 6 gives 4 and 8 gives 8; n must be positive.
     */
    private static int prevPowerOf2(int n) {
        if (n <= 0)
            throw new IllegalArgumentException();
        return Integer.highestOneBit(n);
    }

    /**
     * Joins the lines with their breaks removed, so two lines a and b read as ab. A directory or
     * missing file yields an empty string, and getMacString depends on that. An IOException
     * mid-read returns the text gathered so far.
     */
    public static String readFileAsString(String filePath) {
        String fileContent = "";
        final File file = new File(filePath);
        if (file.isDirectory()) {
            Log.d("TestFile", "The File doesn't exist.");
        } else {
            try {

                final InputStream instream = new FileInputStream(file);
                InputStreamReader inputreader = null;
                if (instream != null) {
                    try {
                        inputreader = new InputStreamReader(instream);
                        final BufferedReader buffreader = new BufferedReader(
                                inputreader);
                        String line = "";
                        // 分行读取
                        while ((line = buffreader.readLine()) != null) {
                            fileContent += line;
                        }
                    } finally {
                        instream.close();
                    }
                }
            } catch (final FileNotFoundException e) {
                Log.d("TestFile", "The File doesn't exist.");
            } catch (final IOException e) {
                Log.d("TestFile", e.getMessage());
            }
        }
        return fileContent;

    }

    /**
     * Deletes only an existing path; a failed delete is not reported.
     */
    public static void deleteFile(String filePath) {
        final File f = new File(filePath);
        if (f != null && f.exists() && f.delete()) {
            SelfLog.show(TAG, "delete file name: " + f.getName());
        }
    }

    /**
     * Compares the file's MD5 with the static AdsContent.fileMD5String.
     */
    public static boolean isMD5Equals(String filePath) {
        return AdsContent.fileMD5String.equals(MD5Util.getFileMD5(filePath));
    }

    /**
     * Boot ads (abBootAd) are looked up in the bc subfolder, others in the ad folder itself, and a
     * missing folder is created. Each file whose name before --- matches AdId is removed with its
     * database rows, unless its name is among the new list's names. abSplashAd forces removal. An
     * empty or unlistable folder counts as deleted and clears the database rows.
     */
    public static void deleteFile(String AdId, ArrayList<AdsContent> adsList, boolean abBootAd, boolean abSplashAd) {
        String filePath = "";
        if (abBootAd) {
            filePath = AdUtil.getAdSavePath() + "/bc";
        } else {
            filePath = AdUtil.getAdSavePath();
        }
        SelfLog.show("AdUtil", "   deleteFile filePath .......  " + filePath);
        final File f = new File(filePath);
        if (!f.exists()) {
            f.mkdirs();
        }
        // listFiles returns null when the path isn't a readable folder, so that case falls to the
        // else branch.
        final File[] files = f.listFiles();
        if (files != null && files.length > 0) {
            for (File file : files) {
                SelfLog.show("AdUtil", "  deleteFile  f.getName() .......  " + file.getName());
                final String str = file.getName();
                final String[] item = str.split("---");
                final String fileNameId = item[0];
                SelfLog.show("AdUtil", "  deleteFile  fileNameId==" + fileNameId + " adId==" + AdId);
                if (fileNameId.equalsIgnoreCase(AdId)) {
                    if (!isCacheFileEqualNewFile(AdId, adsList, file.getName()) || abSplashAd) {
                        // isDel must be set before deleteDatabase runs, since deleteDatabase reads
                        // it when deleteAll is false.
                        isDel = true;
                        AdUtil.deleteFile(file.getAbsolutePath());
                        deleteDatabase(AdId, false);
                    } else {
                        isDel = false;
                    }
                }
            }
        } else {
            // With nothing cached the ad counts as deleted, so its database rows go too.
            isDel = true;
            deleteDatabase(AdId, false);
        }
    }

    /**
     * Rebuilds each expected cache name as AdId---name and compares ignoring case; kaiji with
     * x.mp4 gives kaiji---x.mp4. A null or empty list gives false.
     */
    private static boolean isCacheFileEqualNewFile(String AdId, ArrayList<AdsContent> adsList, String fileName) {
        if (adsList != null && adsList.size() > 0) {
            for (int i = 0; i < adsList.size(); i++) {
                final String newAdIDFileName = AdId + "---" + adsList.get(i).getAdsFileName();
                SelfLog.show("AdUtil", "    isCacheFileEqualNewFile newFileName .......  " + newAdIDFileName);
                if (fileName.equalsIgnoreCase(newAdIDFileName)) {
                    SelfLog.show("AdUtil", "    isCacheFileEqualNewFile true .......  ");
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Acts when the last deleteFile pass set isDel or deleteAll is true. It never acts for IDs
     * that getAdType maps to app, i.e. anything but guanji, kaiji and str-kaiji. Boot state rows
     * are removed per stored URL before the pvm and exposure rows of the ad. Nothing is removed
     * when the ad has no spot rows.
     */
    public static void deleteDatabase(final String adId, boolean deleteAll) {
        SelfLog.show("AdUtil", "   deleteFile in.......  " + isDel + "    " + deleteAll);
        // 通过数据库记录删除Item
        if ((isDel || deleteAll) && !getAdType(adId).equalsIgnoreCase("app")) {
            AdInforDatabase database = new AdInforDatabase(mContext);
            ArrayList<AdInforDatabase.AdDatabaseInfo> adPvmList = database.getAdSpotInfoList(adId);
            if (adPvmList != null && adPvmList.size() > 0) {
                SelfLog.show("AdUtil", "    adPvmList.size() .......  " + adPvmList.size());
                for (int i = 0; i < adPvmList.size(); i++) {
                    SelfLog.show("AdUtil", "    adPvmList.get(i) .......  " + i + "    " + adPvmList.get(i));
                    // 删除boot_pvtp中的广告状态
                    database.deleteBootPvtpmItem(adPvmList.get(i).mUrl);
                }
                database.deletePvmItem(adId);
                database.deleteAdExposureItem(adId);
            }
        }
    }

    // 保存广告内容位置
    public static String getAdSavePath() {
        // The default is <files dir>/ad, and a path from setAdFilePath wins over it. The folder is
        // created on each call if missing.
        String adFilePath = "";
        if (mContext != null) {
            if (mContext.getFilesDir() != null) {
                adFilePath = mContext.getFilesDir().getPath() + "/ad";
            } else {
                SelfLog.show("AdUtil", "c.getCacheDir() is null ");
            }
        } else {
            SelfLog.show("AdUtil", "c is null ");
        }
        if (mAdFilePath != null && !mAdFilePath.equals("")) {
            adFilePath = mAdFilePath;
        }
        SelfLog.show("AdUtil", "path " + adFilePath);
        final File adFileFolder = new File(adFilePath);
        if (!adFileFolder.exists()) {
            adFileFolder.mkdirs();
        } else {
            SelfLog.show("AdUtil", "adFileFolder exists ");
        }
        return adFilePath;
    }

    /**
     * Maps the three fixed IDs guanji, kaiji and str-kaiji (case ignored) to strend, boot and
     * strstart; every other ID is app.
     */
    public static String getAdType(String AdId) {
        String adType = "";
        if (AdId.equalsIgnoreCase("guanji")) {
            adType = "strend";
        } else if (AdId.equalsIgnoreCase("kaiji")) {
            adType = "boot";
        } else if (AdId.equalsIgnoreCase("str-kaiji")) {
            adType = "strstart";
        } else {
            adType = "app";
        }
        SelfLog.show("AD", "adType==" + adType);
        return adType;
    }

    /**
     * Makes two passes over the same descriptor. The first, with inJustDecodeBounds, only fills
     * outWidth and outHeight. The second decodes with the sample size from computeSampleSize. An
     * IOException returns null, and the stream is closed in finally.
     */
    public static Bitmap fetchBitmap(String filePath) {
        Bitmap bp = null;
        SelfLog.show("HuanAdsSample", filePath);
        final BitmapFactory.Options options = new BitmapFactory.Options();
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(filePath);
            final FileDescriptor fd = fis.getFD();

            options.inPurgeable = false;
            options.inInputShareable = true;
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFileDescriptor(fd, null, options);
            options.inSampleSize = computeSampleSize(options, 512);
            // 这一次是真正的生成bitmap
            options.inJustDecodeBounds = false;
            bp = BitmapFactory.decodeFileDescriptor(fd, null, options);
            return bp;
        } catch (final IOException e1) {
            SelfLog.show("HuanAdsSample", "here");
            return bp;
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (final Exception e2) {
                    e2.printStackTrace();
                }
            }
        }
    }

    /**
     * 计算缩小比例
     *
     * @param options
     * @param maxSideLength
     * @return
     */
    private static int computeSampleSize(BitmapFactory.Options options, int maxSideLength) {
        // Divides each side by maxSideLength with integer division and takes the larger ratio.
        // 1920x1080 with 512 gives max(3, 2) = 3, rounded down to the power of two 2. 8000x4000
        // gives 15, rounded down to a multiple of eight, 8. Any image up to 1023 pixels on both
        // sides gives 1.
        final int w = options.outWidth;
        final int h = options.outHeight;
        final int initialSize = Math.max(w / maxSideLength, h / maxSideLength);
        if (initialSize <= 1) {
            return 1;
        }
        if (initialSize <= 8) {
            return prevPowerOf2(initialSize);
        }
        return initialSize / 8 * 8;
    }

    /**
     * Decodes at full size. An OutOfMemoryError is caught and null returned, as also happens when
     * decoding fails.
     */
    public static final Bitmap getNewImage(String localPath) {
        Bitmap image = null;
        try {
            image = BitmapFactory.decodeFile(localPath);
        } catch (final OutOfMemoryError e) {
            SelfLog.show("AdUtil", "OutOfMemoryError ~~~~~~~~~~~~~~~~~~~~~~~~~~~~~");
        }
        return image;
    }

    /**
     * A relative filePath is resolved in the files directory. An existing non-empty file counts as
     * success without any download. Files placed directly in the files directory are written
     * through openFileOutput, others through FileOutputStream. Returns false on any IOException,
     * including a bad URL or an HTTP error status.
     */
    public static boolean downLoadPicture(String fileUrl, String filePath) {
        boolean state = true;
        SelfLog.show("AdUtil", "downLoadPicture in ======= ");
        // 本地文件已存在且不为空则直接返回成功
        File file = new File(filePath);
        // a bare file name stands for a file of the app's files directory
        if (!file.isAbsolute()) {
            file = new File(mContext.getFilesDir(), filePath);
        }
        if (file.exists() && file.length() > 0) {
            return state;
        }
        HttpURLConnection conn = null;
        try {
            SelfLog.show("AdUtil", "downLoadPicture try in ======= ");
            final URL myFileURL = new URL(fileUrl);
            conn = (HttpURLConnection) myFileURL.openConnection();
            conn.setDoInput(true);
            // Only a 5 second read timeout is set; the connect timeout keeps its default.
            conn.setReadTimeout(5000);
            // Both streams close when this block ends, before the connection is disconnected in
            // finally.
            try (DataInputStream dis = new DataInputStream(conn.getInputStream());
                 DataOutputStream dos = new DataOutputStream(file.getParentFile().equals(mContext.getFilesDir())
                         ? mContext.openFileOutput(file.getName(), Context.MODE_WORLD_READABLE) : new FileOutputStream(file))) {// 创建本地图片
                final byte[] buffer = new byte[4096];
                int count = 0;
                while ((count = dis.read(buffer)) > 0) {
                    dos.write(buffer, 0, count);
                }
            }
            SelfLog.show("AdUtil", "downLoadPicture try out ======= ");
        } catch (final IOException e) {
            state = false;
            e.printStackTrace();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return state;
    }

    /**
     * Returns the ro.hardware property, or an empty string when it is unset.
     */
    public static String getDeviceInfo() {
        String deviceInfo = "";
        MSystemProperties msyspro = MSystemProperties.getInstance();
        deviceInfo = msyspro.get(DEVICE_TAG, "");
        SelfLog.show("AdUtil", "getDeviceInfo() deviceInfo ====" + deviceInfo);
        return deviceInfo;
    }

    /**
     * Takes the first 17 characters of the eth0 address file, the length of a colon-separated MAC.
     * When the file is missing, readFileAsString returns empty and substring throws, so the Wi-Fi
     * MAC is used instead. Without WifiManager or WifiInfo the result is empty.
     */
    private static String getMacString() {
        String macSerial = "";
        try {

            macSerial = readFileAsString("/sys/class/net/eth0/address").substring(0, 17);
        } catch (final Exception e) {
            e.printStackTrace();
            final WifiManager wifi = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
            if (wifi != null) {
                final WifiInfo info = wifi.getConnectionInfo();
                if (info != null) {
                    macSerial = info.getMacAddress();
                    return macSerial;
                } else {
                    Log.d("PlatformUtilsImpl", "wifiInfo == null");
                }
            } else {
                Log.d("PlatformUtilsImpl", "WifiManager == null");
            }
            macSerial = "";
        }

        return macSerial;
    }

    /**
     * An empty value stays empty and a value containing Brand becomes empty; anything else is
     * returned as read.
     */
    public static String getCustomCode() {
        String customCode = "";
        final MSystemProperties msyspro = MSystemProperties.getInstance();
        final String systemCustomCode = msyspro.get(CUSTOM_CODE_TAG, "");
        SelfLog.show("AdUtil", "systemCustomCode== " + systemCustomCode);
        if (TextUtils.isEmpty(systemCustomCode)) {
            customCode = systemCustomCode;
        } else {
            customCode = systemCustomCode.contains("Brand") ? "" : systemCustomCode;
        }

        SelfLog.show("AdUtil", "customCode== " + customCode);
        return customCode;
    }

    /**
     * Makes up to three attempts, and an exception or an empty body both count as failure. It
     * waits 5 s after the first failure and 10 s after the second, none after the third, then
     * returns empty. Each request carries the cached user agent and 30 s connect and read
     * timeouts.
     */
    public static String doGet(String urlPath) {
        String configJson = "";
        for (int connectCount = 0; connectCount < 3; connectCount++) {
            HttpURLConnection conn = null;
            InputStream inputStream = null;
            try {
                SelfLog.show("AdUtil", "ReceiveData-Start");
                SelfLog.show("AdUtil", "url: " + urlPath);
                URL url = new URL(urlPath);
                conn = (HttpURLConnection) url.openConnection();
                conn.setReadTimeout(30000);
                conn.setConnectTimeout(30000);
                conn.setRequestMethod("GET");
                conn.addRequestProperty("User-Agent", getTclUserAgentString());
                inputStream = conn.getInputStream();
                byte[] data = StreamTool.readInputStream(inputStream);
                inputStream.close();
                // Decodes with the platform default charset, which is UTF-8 on Android.
                String result = new String(data);
                SelfLog.show("AdUtil", "ReceiveData-Succes");
                configJson = removeBomHeader(result);
            } catch (Exception e) {
                SelfLog.show("AdUtil", "doGet fail, return null;");
                e.printStackTrace();
                configJson = "";
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

            }

            if (!TextUtils.isEmpty(configJson)) {
                break;
            }
            try {
                if (connectCount + 1 < 3) {
                    Thread.sleep((connectCount + 1) * 5000);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        SelfLog.show("AdUtil", "doGet configJson== " + configJson);
        return configJson;
    }

    /**
     * Drops a leading U+FEFF byte order mark so the text starts with the JSON itself.
     */
    private static String removeBomHeader(String json) {
        if (json != null && json.startsWith("\uFEFF")) {
            return json.substring(1);
        }
        return json;
    }

    /**
     * Creates DeviceInfo if needed and copies only the keys present in the JSON; absent keys keep
     * earlier values. Empty input changes nothing, and parse errors are swallowed. Values set
     * after the user agent's first build don't reach the cached string.
     */
    public static void setDeviceInfo(String json) {
        // the json carries device and user tokens, so its content is not logged
        SelfLog.show("AdUtil", "setDeviceInfo in, empty = " + TextUtils.isEmpty(json));
        if (mDeviceInfo == null) {
            SelfLog.show("AdUtil", "setDeviceInfo mDeviceInfo is null ");
            mDeviceInfo = new DeviceInfo();
        }
        try {
            if (!TextUtils.isEmpty(json)) {
                JSONObject deviceJson = new JSONObject(json);

                if (deviceJson.has("clienttype")) {
                    mDeviceInfo.setmClienttype(deviceJson
                            .getString("clienttype"));
                }
                if (deviceJson.has("systemVersion")) {
                    mDeviceInfo.setmSystemVersion(deviceJson
                            .getString("systemVersion"));
                }
                if (deviceJson.has("dnum")) {
                    mDeviceInfo.setmDeviceNum(deviceJson.getString("dnum"));
                }
                if (deviceJson.has("deviceToken")) {
                    mDeviceInfo.setmDeviceToken(deviceJson
                            .getString("deviceToken"));
                }
                if (deviceJson.has("did")) {
                    mDeviceInfo.setmDeviceId(deviceJson.getString("did"));
                }
                if (deviceJson.has("huanId")) {
                    mDeviceInfo.setmHuanId(deviceJson.getString("huanId"));
                }

                // 获取UserToken
                if (deviceJson.has("userToken")) {
                    mDeviceInfo.setmUserToken(deviceJson
                            .getString("userToken"));
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Needs mDeviceInfo to exist; InitAd, setDeviceInfo or getDeviceInfomation create it. The host
     * override gets /adConfig/config appended; otherwise the test flag picks the endpoint. The
     * user ID is sent only when login_user is unset or 1, else it is empty, giving e.g.
     * ?clienttype=X&userId=. Returns the raw doGet result for parseJson, which is empty on
     * failure.
     */
    public static String getJson() {
        String adServerUrl = "";
        MSystemProperties msyspro = MSystemProperties.getInstance();
        String sysUpFileServer = msyspro.get(SERVER_URL_KEY, "");
        if (!TextUtils.isEmpty(sysUpFileServer) && sysUpFileServer.length() > 4) {
            adServerUrl = sysUpFileServer + "/adConfig/config";
        } else {
            if (mIsTestServer) {
                adServerUrl = ACCESS_SERVER_URL_TEST;
            } else {
                adServerUrl = ACCESS_SERVER_URL;
            }
        }
        SelfLog.show(TAG, "adServerUrl = " + adServerUrl);

        String huanId = "";
        if (TextUtils.isEmpty(DataStorage.getInstance(mContext)
                .getString("login_user"))
                || DataStorage.getInstance(mContext)
                .getString("login_user")
                .equals("1")) {
            huanId = mDeviceInfo.getmHuanId();

        }

        SelfLog.show(TAG, "huanId = " + huanId);
        String clientTypeString = "?clienttype=" + mDeviceInfo.getmClienttype();
        String userIdString = "&userId=" + huanId;

        String uriPattern = adServerUrl + clientTypeString + userIdString;
        SelfLog.show(TAG, "uriPattern " + uriPattern);

        String resourceResult = doGet(uriPattern);
        SelfLog.show(TAG, "resourceResult = " + resourceResult);
        return resourceResult;
    }

    /**
     * macSerial starts empty, so getMacString always runs; the result is upper-cased.
     */
    public static String getMacAddress() {
        String macSerial = "";

        if (TextUtils.isEmpty(macSerial)) {
            macSerial = getMacString();
        }
        SelfLog.show("AdUtil", "MAC == " + macSerial);
        return macSerial.toUpperCase();
    }

    public static int getAppVersionCode() {
        return appVersionCode;
    }

    public static String getPackageName() {
        return packageName;
    }

    public static int getDeviceType() {
        SelfLog.show(TAG, "getDeviceType in = " + mDeviceType);
        return mDeviceType;
    }

    public static void setDeviceType(int deviceType) {
        SelfLog.show(TAG, "setDeviceType in = " + deviceType);
        mDeviceType = deviceType;
    }

    public static String getAppVersionName() {
        return appVersionName;
    }

    /**
     * Drops one trailing slash, so /x/ad/ becomes /x/ad, and creates the folder. Once this is set,
     * getAdSavePath returns this path. deleteCacheAdFiles then deletes nothing, because the save
     * path no longer equals the default.
     */
    public static void setAdFilePath(String path) {
        String adFilePath = path;
        if (path.endsWith("/")) {
            adFilePath = path.subSequence(0, path.length() - 1).toString();
        }
        final File adFileFolder = new File(adFilePath);
        if (!adFileFolder.exists()) {
            adFileFolder.mkdirs();
        } else {
            SelfLog.show("AdUtil", "adFileFolder exists ");
        }
        mAdFilePath = adFilePath;
        SelfLog.show(TAG, "mAdFilePath " + mAdFilePath);
    }

    /**
     * Only affects getJson when no host override property is set.
     */
    public static void setTestServer(boolean testServer) {
        SelfLog.show(TAG, "setTestServer in = " + testServer);

        mIsTestServer = testServer;
    }

    public static boolean getTestServer() {
        SelfLog.show(TAG, "getTestServer in = " + mIsTestServer);

        return mIsTestServer;
    }

    /**
     * Replaces the delivery endpoint that getAdsServerPath returns when the property override is
     * absent.
     */
    public static void setAdServerURL(String url) {
        SERVER_URL = url;
    }

    /**
     * Sums only regular files directly in the folder, not subfolders such as bc, then truncates to
     * whole megabytes; 5,000,000 bytes gives 4. A missing folder gives 0.
     */
    public static int getAdFileSize(String adFilePath) {
        File[] files = new File(adFilePath).listFiles();
        long size = 0;
        if (files != null && files.length > 0) {
            for (File f : files) {
                if (f.isFile()) {
                    SelfLog.show("AdUtil", "f.length()== " + f.length());
                    size = size + f.length();
                    SelfLog.show("AdUtil", "size== " + size);
                }
            }
        }
        int fileSize = (int) ((size / 1024) / 1024);
        SelfLog.show("AdUtil", "fileSize== " + fileSize);
        return fileSize;
    }

    /**
     * True when a file exists at that fixed system path.
     */
    public static boolean hasBusyBox() {
        File file = new File("/system/bin/busybox");
        return file.exists();
    }

    /**
     * Runs only when the ad save path is the default files-dir/ad. It returns true only if path
     * exists and every attempted delete succeeded. It returns false when the path is missing or
     * the save path was overridden.
     */
    public static boolean deleteCacheAdFiles(String path) {
        Log.d(TAG, "deleteCacheFiles: " + path);

        boolean result = false;
        if (getAdSavePath().equalsIgnoreCase(mContext.getFilesDir().getPath() + "/ad")) {


            File f = new File(path);
            Log.d(TAG, "deleteCacheFiles: " + f.getAbsolutePath());

            if (f.exists()) {
                result = true;
                if (f.isDirectory()) {
                    File[] files = f.listFiles();
                    for (int i = 0; i < files.length; i++) {
                        if (!files[i].getName().startsWith("screensaver^")) {
                            // A name is deleted when it contains ---, & or ^ away from both ends,
                            // unless it starts with screensaver^. So 12---a.jpg and x&y are
                            // deleted, while ---a.jpg or a^ are kept.
                            if (files[i].getName().contains("---") && files[i].getName().startsWith("---") == false && files[i].getName().endsWith("---") == false) {
                                result &= files[i].delete();
                            } else if (files[i].getName().contains("&") && files[i].getName().startsWith("&") == false && files[i].getName().endsWith("&") == false) {
                                result &= files[i].delete();
                            } else if (files[i].getName().contains("^") && files[i].getName().startsWith("^") == false && files[i].getName().endsWith("^") == false) {
                                result &= files[i].delete();
                            }
                        }
                    }
                }
            } else {
                Log.d(TAG, "deleteCacheFiles file not exist: " + f.getPath());
                result = false;
            }
        }
        return result;
    }

    /**
     * Removes the children first, because a directory must be empty before it can be deleted.
     * Returns true only if every delete succeeded; a missing path gives false.
     */
    public static boolean deleteFiles(String path) {
        Log.d(TAG, "delete: " + path);

        boolean result = false;
        File f = new File(path);
        Log.d(TAG, "delete: " + f.getAbsolutePath());

        if (f.exists()) {
            result = true;
            if (f.isFile()) {
                result &= f.delete();
            } else if (f.isDirectory()) {
                File[] files = f.listFiles();
                for (int i = 0; i < files.length; i++) {
                    result &= deleteFiles(files[i].getAbsolutePath());
                }
                result &= f.delete();
            }
        } else {
            Log.d(TAG, "delete file not exist: " + f.getPath());
            result = false;
        }
        return result;
    }

}

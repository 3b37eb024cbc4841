/*
 * Builds the delivery request for an ad spot, turns the server's delivery JSON into an
 * AdsInformation with one AdsContent per content item, and sends PV and click reports as
 * background GETs. A subclass supplies only getServerUrl, and getRequestUrl appends the spot id
 * and device values to that URL. uploadPV and uploadClick both go through send, which queues the
 * request on ADExecutorPool. getCookie and getUserAgent are the fallbacks that uploadPV and send
 * use. Here getCookie is empty, so no Cookie header goes out unless a subclass or caller supplies
 * one.
 */
package com.ralsadex.adsdk.plugin;

import android.net.Uri;
import android.text.TextUtils;

import com.ralsadex.adsdk.ADExecutorPool;
import com.ralsadex.adsdk.core.AdUtil;
import com.ralsadex.adsdk.database.SelfLog;
import com.ralsadex.adsdk.info.AdClickTpm;
import com.ralsadex.adsdk.info.AdSpotPvtpm;
import com.ralsadex.adsdk.info.AdUploadInfo;
import com.ralsadex.adsdk.info.AdsContent;
import com.ralsadex.adsdk.info.AdsInformation;
import com.ralsadex.adsdk.info.DeviceInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * An ad server: where a spot's ads are requested, and how its delivery is read and its PV and
 * click reports are sent. The delivery JSON is the same for every server (see the README).
 */
public abstract class AdPlugin {
    private static final String TAG = "AdPlugin";

    /**
     * The server that delivers the ads; the spot and the device's values are its query.
     */
    protected abstract String getServerUrl();

    /**
     * The device values are read from AdUtil.getDeviceInfomation on each call and appended after
     * any query the server URL already has. Uri.Builder encodes each value, so spot "app-home"
     * yields "...?adId=app-home&clienttype=...". model is the numeric device type turned into a
     * string.
     */
    public String getRequestUrl(String adId, boolean isBC) {
        DeviceInfo deviceInfo = AdUtil.getDeviceInfomation();
        return Uri.parse(getServerUrl()).buildUpon()
                .appendQueryParameter("adId", adId)
                .appendQueryParameter("clienttype", deviceInfo.getmClienttype())
                .appendQueryParameter("dnum", deviceInfo.getmDeviceNum())
                .appendQueryParameter("did", deviceInfo.getmDeviceId())
                .appendQueryParameter("huanId", deviceInfo.getmHuanId())
                .appendQueryParameter("model", String.valueOf(AdUtil.getDeviceType()))
                .build().toString();
    }

    /**
     * With isNeedCookie true, uploadPV sends this value, and an empty string means send sets no
     * Cookie header at all.
     */
    public String getCookie() {
        return "";
    }

    /**
     * send uses this value whenever the caller's ua is empty.
     */
    public String getUserAgent() {
        return AdUtil.getTclUserAgentString();
    }

    /**
     * @return the delivery, or null when the JSON can't be read
     */
    public AdsInformation parseInfomation(String json) {
        // Any JSONException ends the whole parse with null, so one malformed item throws away
        // every item. Missing fields take the opt defaults: 0 for ints and "" for strings.
        try {
            JSONObject root = new JSONObject(json);
            AdsInformation adsInformation = new AdsInformation();
            adsInformation.setmCycleRate(root.optInt("cycleRate"));
            JSONArray contents = root.optJSONArray("contents");
            // A missing or non-array "contents" gives an AdsInformation with an empty content
            // list, not null.
            for (int i = 0; contents != null && i < contents.length(); i++) {
                JSONObject item = contents.getJSONObject(i);
                AdsContent content = new AdsContent();
                // adId is read from the root, not from the item, so every content carries the
                // spot's id.
                content.setAdId(root.optString("adId"));
                content.setAdMaterialId(item.optString("materialId"));
                content.setAdWidth(item.optInt("width"));
                content.setAdHeight(item.optInt("height"));
                content.setAdTitle(item.optString("title"));
                content.setAdType(item.optString("type"));
                content.setAdMaterialUrl(item.optString("url"));
                content.setAdText(item.optString("text"));
                content.setAdShowTime(item.optInt("showTime"));
                content.setAdShowInterval(item.optInt("showInterval"));
                content.setAdExposureModel(item.optInt("exposureModel"));
                content.setAdsLength(item.optInt("length"));
                // The -1 default tells an absent md5Type apart from a type of 0.
                content.setmMD5Type(item.optInt("md5Type", -1));
                content.setAdKey(item.optString("key"));
                content.setAdMD5(item.optString("md5"));
                content.setmFileMD5(item.optString("fileMD5"));
                // ldp keeps the raw text of whatever value it holds, so an object or array becomes
                // its JSON string; an absent ldp becomes "".
                content.setLdp(item.has("ldp") ? item.get("ldp").toString() : "");
                content.setAdPvm(item.optString("pvm"));
                JSONArray pvtpm = item.optJSONArray("pvtpm");
                // Each pvtpm entry becomes its own AdSpotPvtpm and is appended, in array order, to
                // the content's own list.
                for (int j = 0; pvtpm != null && j < pvtpm.length(); j++) {
                    AdSpotPvtpm adSpotPvtpm = new AdSpotPvtpm();
                    adSpotPvtpm.setAdPvtpm(pvtpm.getString(j));
                    content.getAdPvtpmList().add(adSpotPvtpm);
                }
                // If pvpa is present it must be an object: getJSONObject throws otherwise, and the
                // whole parse returns null. The same holds for clickpa below.
                if (item.has("pvpa")) {
                    content.setmAdPvpaAdUploadInfo(uploadInfo(item.getJSONObject("pvpa")));
                }
                content.getmAdPvpbList().addAll(uploadInfoList(item.optJSONArray("pvpb")));
                content.setClickm(item.optString("clickm"));
                if (item.has("clickpa")) {
                    content.setClickpaAdUploadInfo(uploadInfo(item.getJSONObject("clickpa")));
                }
                content.setClicktpm(item.optString("clicktpm"));
                // clicktpmList is built fresh and replaces the content's list, whereas pvtpm
                // entries are added to the list the content already holds.
                ArrayList<AdClickTpm> clicktpmList = new ArrayList<>();
                JSONArray clicktpm = item.optJSONArray("clicktpmList");
                for (int j = 0; clicktpm != null && j < clicktpm.length(); j++) {
                    AdClickTpm adClickTpm = new AdClickTpm();
                    adClickTpm.setAdClicktpm(clicktpm.getString(j));
                    clicktpmList.add(adClickTpm);
                }
                content.setClicktpmList(clicktpmList);
                content.setClickpbAdUploadInfoList(uploadInfoList(item.optJSONArray("clickpb")));
                adsInformation.getAdsContentList().add(content);
            }
            return adsInformation;
        } catch (JSONException e) {
            SelfLog.show(TAG, "parseInfomation failed: " + e);
            return null;
        }
    }

    /**
     * Missing keys become "" through optString, so the url, cookie and UA are never null.
     */
    private static AdUploadInfo uploadInfo(JSONObject json) {
        AdUploadInfo info = new AdUploadInfo();
        info.setmUrl(json.optString("url"));
        info.setmCookie(json.optString("cookie"));
        info.setmUA(json.optString("ua"));
        return info;
    }

    /**
     * A null array gives an empty list. An element that is not an object throws, and that
     * exception propagates out of parseInfomation.
     */
    private static ArrayList<AdUploadInfo> uploadInfoList(JSONArray array) throws JSONException {
        ArrayList<AdUploadInfo> list = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            list.add(uploadInfo(array.getJSONObject(i)));
        }
        return list;
    }

    /**
     * Adds the exposure count to a PV URL.
     */
    public String getUploadUrl(String url, int showTimes) {
        return Uri.parse(url).buildUpon().appendQueryParameter("showTimes", String.valueOf(showTimes)).build().toString();
    }

    /**
     * @param isNeedCookie send this plugin's own cookie instead of the given one
     */
    public void uploadPV(String url, String cookie, String ua, boolean isNeedCookie) {
        send(url, isNeedCookie ? getCookie() : cookie, ua);
    }

    /**
     * Clicks always send the cookie they are given and never the plugin's own.
     */
    public void uploadClick(String url, String cookie, String ua) {
        send(url, cookie, ua);
    }

    /**
     * A GET off the calling thread; an empty UA sends this plugin's own.
     */
    private void send(final String url, final String cookie, final String ua) {
        // A null or empty URL is dropped here and nothing is queued.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // The method returns before any network activity, so callers learn nothing about the
        // outcome.
        ADExecutorPool.instance().execute(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                try {
                    conn = (HttpURLConnection) new URL(url).openConnection();
                    // Connecting and reading each get 30 seconds.
                    conn.setConnectTimeout(30000);
                    conn.setReadTimeout(30000);
                    if (!TextUtils.isEmpty(cookie)) {
                        conn.setRequestProperty("Cookie", cookie);
                    }
                    conn.addRequestProperty("User-Agent", TextUtils.isEmpty(ua) ? getUserAgent() : ua);
                    // getResponseCode is what actually sends the request. Only the code is logged,
                    // and the body is never read.
                    SelfLog.show(TAG, "upload " + url + " code " + conn.getResponseCode());
                } catch (Exception e) {
                    SelfLog.show(TAG, "upload " + url + " failed: " + e);
                } finally {
                    // disconnect runs in finally, so the connection is released whether the
                    // request succeeded or not.
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        });
    }
}

/*
 * A one-shot thread that reports an ad spot's error code and message to the ad server and logs the
 * HTTP status. The endpoint comes from AdUtil.getAdsServerPath with "/delivery/ad" replaced by
 * "/exception/upload", and the id, code and message are added as query parameters. It is run by
 * start(), and any failure is only logged.
 */
package com.ralsadex.adsdk.core;

import android.net.Uri;

import com.ralsadex.adsdk.database.SelfLog;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sends one exception report of an ad spot to the ad server, at the delivery server's
 * /exception/upload.
 */
public class AdsExceptionUploadLog extends Thread {
    private static final String TAG = "AdsExceptionUploadLog";
    private final String mAdId;
    private final int mErrorCode;
    private final String mErrorMsg;
    private final String mUserAgent;

    public AdsExceptionUploadLog(String adId, int errorCode, String errorMsg, String userAgent) {
        mAdId = adId;
        mErrorCode = errorCode;
        mErrorMsg = errorMsg;
        mUserAgent = userAgent;
    }

    @Override
    public void run() {
        HttpURLConnection conn = null;
        try {
            // For example, a server path ending in /delivery/ad with id kaiji and code 102 becomes
            // .../exception/upload?adId=kaiji&errorCode=102&errorMsg=…, with Uri encoding the
            // message. A path without "/delivery/ad" is used unchanged.
            String url = Uri.parse(AdUtil.getAdsServerPath().replace("/delivery/ad", "/exception/upload")).buildUpon()
                    .appendQueryParameter("adId", mAdId)
                    .appendQueryParameter("errorCode", String.valueOf(mErrorCode))
                    .appendQueryParameter("errorMsg", mErrorMsg).build().toString();
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(30000);
            conn.setReadTimeout(30000);
            conn.addRequestProperty("User-Agent", mUserAgent);
            // getResponseCode is what sends the GET request; the code is only logged and never
            // checked.
            SelfLog.show(TAG, "uploadException " + mAdId + " code " + conn.getResponseCode());
        } catch (Exception e) {
            SelfLog.show(TAG, "uploadException failed: " + e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}

package com.ralsadex.adsdk.core;

import com.ralsadex.adsdk.database.SelfLog;
import com.ralsadex.adsdk.info.AdsContent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches one material of an ad spot to its cached file and checks its MD5.
 */
public class AdDownload {
    private static final String TAG = "AdDownload";
    private final String mAdId;
    private final AdsContent mAdsContent;

    public AdDownload(String adId, AdsContent adsContent, boolean isBC) {
        mAdId = adId;
        mAdsContent = adsContent;
        // Must come before getAdFileOutputPath, since the BC flag picks the "/bc" folder of the
        // cached file.
        mAdsContent.setBC(isBC);
    }

    /**
     * @param isBootAdDownload false after AdObject deleted a boot material that the access config
     *                         turns off: nothing is fetched, and true lets the spot's PV rows be stored.
     * @return whether a file that passes the MD5 check is in place
     */
    public boolean downLoad(boolean isBootAdDownload) {
        if (!isBootAdDownload) {
            SelfLog.show(TAG, mAdId + " material turned off, not fetched");
            return true;
        }
        String path = mAdsContent.getAdFileOutputPath();
        File file = new File(path);
        // A cached file that already passes the check is kept, and nothing is fetched.
        boolean ok = file.exists() && AdUtil.MD5Check(mAdsContent.getAdsLength(), mAdsContent, path);
        if (!ok) {
            ok = fetch(file) && AdUtil.MD5Check(mAdsContent.getAdsLength(), mAdsContent, path);
            if (!ok) {
                // A failed fetch or a mismatched file is removed, so the next call fetches again
                // instead of reusing it.
                file.delete();
            }
        }
        mAdsContent.setMD5State(ok);
        SelfLog.show(TAG, mAdId + " downLoad " + path + " ok = " + ok);
        return ok;
    }

    private boolean fetch(File file) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(mAdsContent.getAdMaterialUrl()).openConnection();
            conn.setConnectTimeout(30000);
            conn.setReadTimeout(30000);
            conn.addRequestProperty("User-Agent", AdUtil.getTclUserAgentString());
            // Any status but 200 fails the fetch before the file is opened.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            // Creates the cache folder, such as "/bc", on first use.
            file.getParentFile().mkdirs();
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int count;
                while ((count = in.read(buffer)) > 0) {
                    out.write(buffer, 0, count);
                }
            }
            return true;
        } catch (Exception e) {
            SelfLog.show(TAG, "fetch failed: " + e);
            return false;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}

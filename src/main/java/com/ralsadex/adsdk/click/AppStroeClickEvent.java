/*
 * A click action that opens an app store detail page for an app id read from the landing JSON,
 * then sends the click reports. The constructor parses mLdp right after super, so mAppID is set
 * before run is called. run asks AdUtil.startAppStore for an intent, hands it to the listener, and
 * reports the click through mAdPlugin.
 */
package com.ralsadex.adsdk.click;

import android.content.Intent;
import android.text.TextUtils;

import com.ralsadex.adsdk.core.AdUtil;
import com.ralsadex.adsdk.database.SelfLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 点击事件（应用商城）
 */
public class AppStroeClickEvent extends ClickEvent {

    private static final String TAG = "AppStroeClickEvent";

    private String mAppID;

    public AppStroeClickEvent(String ldp) {
        super(ldp);
        // The parse result is ignored. On bad JSON or a missing "appid", mAppID stays null and run
        // still passes it to startAppStore.
        parseJson();
    }

    @Override
    public String getActivityName() {
        return "com.ralsadex.appmarket2.ActivityDetail";
    }

    @Override
    protected boolean parseJson() {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(mLdp);
            // getString throws JSONException when the key is absent, so a payload without "appid"
            // makes this return false.
            mAppID = jsonObject.getString("appid");
            SelfLog.show(TAG, "~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~");
            SelfLog.show(TAG, "appid " + mAppID);
            SelfLog.show(TAG, "~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~");
        } catch (JSONException e1) {
            e1.printStackTrace();
            return false;
        }
        return true;
    }

    @Override
    public void run() {
        SelfLog.show(TAG, "mAppID   " + mAppID);
        Intent intent = AdUtil.startAppStore(mAppID);
        // The intent is only passed to the listener here; this method itself never calls
        // startActivity.
        if (intent != null && mAppAdListener != null) {
            mAppAdListener.onActivityStart(intent);
        }

        
        // The main click report goes to mClickm with an empty cookie and user agent. Only when
        // mClickm is empty is the mClickpaAdUploadInfo URL used, with its own cookie and user
        // agent.
        if (!TextUtils.isEmpty(mClickm)) {
            mAdPlugin.uploadClick(mClickm, "", "");
        } else {
            if (mClickpaAdUploadInfo != null) {
                mAdPlugin.uploadClick(mClickpaAdUploadInfo.getmUrl(), mClickpaAdUploadInfo.getmCookie(),
                        mClickpaAdUploadInfo.getmUA());
            }
        }

        // Third-party reports come from exactly one source, in order: mClicktpm, then each
        // non-empty entry of mClicktpmList, then each mClickpbAdUploadInfoList entry with a URL.
        // For example, with mClicktpm empty and a list holding one empty and one filled entry, a
        // single upload is sent.
        if (!TextUtils.isEmpty(mClicktpm)) {
            mAdPlugin.uploadClick(mClicktpm, "", "");
        } else {
            if (mClicktpmList != null && mClicktpmList.size() > 0) {
                for (int i = 0; i < mClicktpmList.size(); i++) {
                    if (!TextUtils.isEmpty(mClicktpmList.get(i).getAdClicktpm())) {
                        mAdPlugin.uploadClick(mClicktpmList.get(i).getAdClicktpm(), "", "");
                    }
                }
            } else {
                if (mClickpbAdUploadInfoList != null && mClickpbAdUploadInfoList.size() > 0) {
                    for (int i = 0; i < mClickpbAdUploadInfoList.size(); i++) {
                        if (!TextUtils.isEmpty(mClickpbAdUploadInfoList.get(i).getmUrl())) {
                            mAdPlugin.uploadClick(mClickpbAdUploadInfoList.get(i).getmUrl(),
                                    mClickpbAdUploadInfoList.get(i).getmCookie(),
                                    mClickpbAdUploadInfoList.get(i).getmUA());
                        }
                    }
                }
            }
        }
    }
}

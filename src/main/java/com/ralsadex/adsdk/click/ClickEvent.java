/*
 * Builds the action for a click on an ad from its landing-page JSON (ldp) and carries the
 * click-report values alongside. create reads ldpType and picks one of four subclasses. Every kind
 * except appstore then parses the ldp into mAdClickInfo, and create attaches the plugin and the
 * report values last. Subclasses supply run and getActivityName, and mAppAdListener is the hook
 * that hears of each activity a click starts.
 */
package com.ralsadex.adsdk.click;

import android.content.Intent;

import com.ralsadex.adsdk.database.SelfLog;
import com.ralsadex.adsdk.info.AdClickExtraInfo;
import com.ralsadex.adsdk.info.AdClickInfo;
import com.ralsadex.adsdk.info.AdClickTpm;
import com.ralsadex.adsdk.info.AdUploadInfo;
import com.ralsadex.adsdk.plugin.AdPlugin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 点击事件：落地页（ldp）描述点击后打开什么，并发送点击上报
 */
public abstract class ClickEvent {
    private static final String TAG = "ClickEvent";

    /**
     * Told of each activity that a click starts.
     */
    public interface AppAdListener {
        void onActivityStart(Intent intent);
    }

    protected String mLdp;
    protected AdClickInfo mAdClickInfo;
    protected AppAdListener mAppAdListener;
    protected AdPlugin mAdPlugin;
    protected String mClickm;
    protected AdUploadInfo mClickpaAdUploadInfo;
    protected String mClicktpm;
    protected ArrayList<AdClickTpm> mClicktpmList;
    protected ArrayList<AdUploadInfo> mClickpbAdUploadInfoList;

    protected ClickEvent(String ldp) {
        mLdp = ldp;
    }

    /**
     * Chooses the click kind by the ldp's ldpType: "appstore", "application", "picture" (picPath:
     * the material's file) or "media". An ldp of no known kind gives null.
     */
    public static ClickEvent create(String ldp, String picPath, AdPlugin adPlugin, String clickm,
                                    AdUploadInfo clickpa, String clicktpm, ArrayList<AdClickTpm> clicktpmList,
                                    ArrayList<AdUploadInfo> clickpbList) {
        String ldpType;
        try {
            // optString gives "" for a missing ldpType; that matches no kind and ends in null,
            // just as malformed JSON does here.
            ldpType = new JSONObject(ldp).optString("ldpType");
        } catch (JSONException e) {
            return null;
        }
        ClickEvent clickEvent;
        // The appstore kind skips parseJson here, so mAdClickInfo stays null unless that subclass
        // fills it itself.
        if (ldpType.equals("appstore")) {
            clickEvent = new AppStroeClickEvent(ldp);
        } else {
            if (ldpType.equals("application")) {
                clickEvent = new ApplicationClickEvent(ldp);
            } else if (ldpType.equals("picture")) {
                clickEvent = new LargeImageClickEvent(ldp, picPath);
            } else if (ldpType.equals("media")) {
                clickEvent = new PlayMediaClickEvent(ldp);
            } else {
                SelfLog.show(TAG, "unknown ldpType " + ldpType);
                return null;
            }
            // Its result is not checked. Because the ldp already parsed above, a failure here can
            // only come from an extras entry that is not an object, and that leaves mAdClickInfo
            // null.
            clickEvent.parseJson();
        }
        // These values are set only after construction and parsing, so they are still null inside
        // the subclass constructors and parseJson.
        clickEvent.mAdPlugin = adPlugin;
        clickEvent.mClickm = clickm;
        clickEvent.mClickpaAdUploadInfo = clickpa;
        clickEvent.mClicktpm = clicktpm;
        clickEvent.mClicktpmList = clicktpmList;
        clickEvent.mClickpbAdUploadInfoList = clickpbList;
        return clickEvent;
    }

    /**
     * Fills mAdClickInfo from the ldp, one key per field; "extras" is a list of key/value objects.
     */
    protected boolean parseJson() {
        try {
            // Each field is read with optString, so a missing key becomes "" rather than an
            // exception.
            JSONObject json = new JSONObject(mLdp);
            AdClickInfo info = new AdClickInfo();
            info.setmUrl(json.optString("url"));
            info.setViewType(json.optString("viewType"));
            info.setAppid(json.optString("appid"));
            info.setIcon(json.optString("icon"));
            info.setLdpType(json.optString("ldpType"));
            info.setPkg(json.optString("pkg"));
            info.setActivity(json.optString("activity"));
            info.setVideoId(json.optString("videoId"));
            info.setExtend1(json.optString("extend1"));
            info.setExtend2(json.optString("extend2"));
            info.setExtend3(json.optString("extend3"));
            info.setOpentype(json.optString("opentype"));
            info.setAction(json.optString("action"));
            // A missing or non-array extras gives null and the loop does not run. For example,
            // [{"key":"a","value":"1"}] adds one extra, a=1.
            JSONArray extras = json.optJSONArray("extras");
            for (int i = 0; extras != null && i < extras.length(); i++) {
                AdClickExtraInfo extra = new AdClickExtraInfo();
                extra.setKey(extras.getJSONObject(i).optString("key"));
                extra.setValue(extras.getJSONObject(i).optString("value"));
                info.getmAdClickExtraInfoList().add(extra);
            }
            // The field is assigned only after the whole parse succeeds, so a failure keeps the
            // earlier value.
            mAdClickInfo = info;
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    public abstract String getActivityName();

    public abstract void run();
}

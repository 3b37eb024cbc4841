/*
 * A click action that launches another app's activity as described by mAdClickInfo, then sends the
 * same click reports as the app store event. When a package is given, it first checks that the
 * package is installed. It then starts an explicit component if an activity is named, and
 * otherwise falls back to an implicit action. With no package, it goes straight to the action.
 * Launch failures are caught and printed, so the reports are still sent after any launch attempt;
 * only a null mAdClickInfo returns before reporting.
 */
package com.ralsadex.adsdk.click;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.ralsadex.adsdk.core.AdUtil;
import com.ralsadex.adsdk.database.SelfLog;

/**
 * 点击事件（应用）
 */
public class ApplicationClickEvent extends ClickEvent {
    private static final String TAG = "ApplicationClickEvent";

    /**
     * This constructor only calls super; mAdClickInfo, which run and getActivityName read, is not
     * set anywhere in this class.
     */
    protected ApplicationClickEvent(String ldp) {
        super(ldp);
    }

    /**
     * Builds an implicit intent from the action alone; an empty action only logs and starts
     * nothing. FLAG_ACTIVITY_NEW_TASK lets startActivity work from a context that is not an
     * Activity.
     */
    private void startActivityByAction(String action) {
        if (!TextUtils.isEmpty(action)) {
            Intent intent = new Intent();
            SelfLog.show(TAG, "action " + action);
            intent.setAction(action);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // 添加附加信息
            if (mAdClickInfo.getmAdClickExtraInfoList() != null && mAdClickInfo.getmAdClickExtraInfoList().size() > 0) {
                // Each extra becomes a string key/value pair; when a key repeats, the later value
                // replaces the earlier one.
                for (int i = 0; i < mAdClickInfo.getmAdClickExtraInfoList().size(); i++) {
                    intent.putExtra(mAdClickInfo.getmAdClickExtraInfoList().get(i).getKey(),
                            mAdClickInfo.getmAdClickExtraInfoList().get(i).getValue());
                }
            }
            // This throws ActivityNotFoundException when nothing handles the action, and both
            // callers catch it. The listener is told only after a start that did not throw.
            AdUtil.getContext().startActivity(intent);
            if (mAppAdListener != null && intent != null) {
                mAppAdListener.onActivityStart(intent);
            }
        } else {
            SelfLog.show(TAG, "click json is error");
        }
    }

    @Override
    public String getActivityName() {
        // May be empty when the launch goes by action rather than by component.
        return mAdClickInfo.getActivity();
    }

    @Override
    public void run() {
        // Without click info, no launch is tried and no click report is sent.
        if (mAdClickInfo == null) {
            return;
        }
        String mPackage = mAdClickInfo.getPkg();
        String mActivity = mAdClickInfo.getActivity();
        String mAction = mAdClickInfo.getAction();
        if (!TextUtils.isEmpty(mPackage)) {
            PackageInfo pinfo = null;
            try {
                // Throws NameNotFoundException when the package is not installed. The exception is
                // caught and pinfo stays null, so the code takes the "not installed" branch:
                // nothing is launched, but the reports below still run.
                pinfo = AdUtil.getContext().getPackageManager().getPackageInfo(mPackage, 0);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            SelfLog.show(TAG, "packageInfo " + pinfo);
            if (pinfo != null) {
                try {
                    if (!TextUtils.isEmpty(mActivity)) {
                        Intent intent = new Intent();
                        SelfLog.show(TAG, "package " + mPackage);
                        SelfLog.show(TAG, "activity " + mActivity);
                        SelfLog.show(TAG, "action " + mAction);

                        // Targets the exact component; when an action is present, it is added on
                        // top of the component rather than used on its own.
                        ComponentName cm = new ComponentName(mPackage, mActivity);
                        intent.setComponent(cm);
                        if (!TextUtils.isEmpty(mAction)) {
                            intent.setAction(mAction);
                        }

                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // 添加附加信息
                        if (mAdClickInfo.getmAdClickExtraInfoList() != null
                                && mAdClickInfo.getmAdClickExtraInfoList().size() > 0) {
                            for (int i = 0; i < mAdClickInfo.getmAdClickExtraInfoList().size(); i++) {
                                intent.putExtra(mAdClickInfo.getmAdClickExtraInfoList().get(i).getKey(),
                                        mAdClickInfo.getmAdClickExtraInfoList().get(i).getValue());
                            }
                        }
                        AdUtil.getContext().startActivity(intent);
                        if (mAppAdListener != null && intent != null) {
                            mAppAdListener.onActivityStart(intent);
                        }
                    } else {
                        // The package is installed but no activity is named, so the launch falls
                        // back to the implicit action.
                        startActivityByAction(mAction);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                SelfLog.show(TAG, "app is not install");
            }
        } else {
            // 未指定包名，直接走action
            try {
               // Wrapped so that a failed start by action still lets the click reports below run.
               startActivityByAction(mAction);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        
        // Same main report rule as the app store event: mClickm first, otherwise the
        // mClickpaAdUploadInfo URL with its cookie and user agent.
        if (!TextUtils.isEmpty(mClickm)) {
            mAdPlugin.uploadClick(mClickm, "", "");
        } else {
            if (mClickpaAdUploadInfo != null) {
                mAdPlugin.uploadClick(mClickpaAdUploadInfo.getmUrl(), mClickpaAdUploadInfo.getmCookie(),
                        mClickpaAdUploadInfo.getmUA());
            }
        }

        // Third-party reports use one source in priority order: the single URL, then the tpm list,
        // then the pb upload list, skipping entries with empty URLs.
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
                            mAdPlugin.uploadClick(mClickpbAdUploadInfoList.get(i).getmUrl(), mClickpbAdUploadInfoList
                                    .get(i).getmCookie(), mClickpbAdUploadInfoList.get(i).getmUA());
                        }
                    }
                }
            }
        }
    }

}

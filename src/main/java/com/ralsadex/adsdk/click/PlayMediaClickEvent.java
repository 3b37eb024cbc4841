/*
 * Handles a click on an ad for video content. run() opens the click URL in an activity named by
 * the click info, through a given action, or by default in any app that views video. It then
 * reports the click to the upload URLs held by the base class. Every path launches at once, with
 * no download or dialog.
 */
package com.ralsadex.adsdk.click;

import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.ralsadex.adsdk.core.AdUtil;
import com.ralsadex.adsdk.database.SelfLog;

public class PlayMediaClickEvent extends ClickEvent {
	private static final String TAG = "PlayMediaClickEvent";
	
	protected PlayMediaClickEvent(String clickEvent) {
		super(clickEvent);
	}

	/**
	 * Always the media-player key, whatever the view type.
	 */
	@Override
	public String getActivityName() {
		return "activity_name_mediaplayer";
	}

	@Override
	public void run() {
		if (mAdClickInfo != null) {
			String url = mAdClickInfo.getmUrl();
			String adPackage = mAdClickInfo.getPkg();
			String activityName =mAdClickInfo.getActivity();
			String action = mAdClickInfo.getAction();
			SelfLog.show(TAG, "url " + url);
			// An empty URL launches nothing, but the click is still reported.
			if (!TextUtils.isEmpty(url)) {
				// Only http and https URLs use the package, activity or action; any other URL goes
				// straight to the generic video viewer.
				if (mAdClickInfo.getmUrl().startsWith("http://") || mAdClickInfo.getmUrl().startsWith("https://")) {
					// An explicit component is used when both names exist; the action, if any, is
					// set on top.
					if(!TextUtils.isEmpty(adPackage) && !TextUtils.isEmpty(activityName)){
						Intent intent = new Intent();
						SelfLog.show(TAG, "package " + adPackage);
						SelfLog.show(TAG, "activity " + activityName);
						SelfLog.show(TAG, "action " + action);
						intent.setComponent(new ComponentName(adPackage, activityName));
						if (!TextUtils.isEmpty(action)) {
							intent.setAction(action);
						}
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.setData(Uri.parse(url.trim()));
						if ((mAdClickInfo.getmAdClickExtraInfoList() != null) && (mAdClickInfo.getmAdClickExtraInfoList().size() > 0)){
							for (int n = 0; n < mAdClickInfo.getmAdClickExtraInfoList().size(); n++){
								intent.putExtra(mAdClickInfo.getmAdClickExtraInfoList().get(n).getKey(), mAdClickInfo.getmAdClickExtraInfoList().get(n).getValue());
							}
						}
						// This launch is not caught, so a failure ends run() before the click
						// reports.
						AdUtil.getContext().startActivity(intent);
						if (mAppAdListener != null) {
							if (intent != null) {
								mAppAdListener.onActivityStart(intent);
							}
						}
					} else if (!TextUtils.isEmpty(action)) {
						SelfLog.show(TAG, "action " + action);
						// Intent(action) followed by setData leaves no MIME type, so the handler
						// is chosen from the action and URL alone.
						Intent intent = new Intent(action); 
				        intent.setData(Uri.parse(url.trim()));
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						AdUtil.getContext().startActivity(intent);
						if (mAppAdListener != null) {
								mAppAdListener.onActivityStart(intent);
						}
					} else {
						try {
							Intent intent = new Intent();
					        intent.setAction(Intent.ACTION_VIEW);
					        Uri uri = Uri.parse(url.trim());
					        intent.setDataAndType(uri, "video/*");
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
					        AdUtil.getContext().startActivity(intent);
							if (mAppAdListener != null) {
									if (intent != null) {
										mAppAdListener.onActivityStart(intent);
									}
								}
							} catch (Exception e) {
								// If no player is found or the launch fails, run() returns without
								// reporting the click.
								e.printStackTrace();
								return;
							}
					}
				} else {
					// Non-web URLs always use the generic video viewer, with the same early return
					// on failure.
					try {
						Intent intent = new Intent();
				        intent.setAction(Intent.ACTION_VIEW);
				        Uri uri = Uri.parse(url.trim());
				        intent.setDataAndType(uri, "video/*");
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
				        AdUtil.getContext().startActivity(intent);
						if (mAppAdListener != null) {
								if (intent != null) {
									mAppAdListener.onActivityStart(intent);
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
							return;
						}
				}
			}
			
			// Main click report: a non-empty mClickm wins; otherwise the pa info is sent with its
			// cookie and user agent.
			if (!TextUtils.isEmpty(mClickm)) {
				mAdPlugin.uploadClick(mClickm, "", "");
			} else if (mClickpaAdUploadInfo != null) {
				mAdPlugin.uploadClick(mClickpaAdUploadInfo.getmUrl(), mClickpaAdUploadInfo.getmCookie(), mClickpaAdUploadInfo.getmUA());
			}
			
			// Only one third-party source is used: mClicktpm, else the tpm list, else the pb list.
			// Entries with empty URLs are skipped.
			if (!TextUtils.isEmpty(mClicktpm)) {
				mAdPlugin.uploadClick(mClicktpm, "", "");
			} else if ((mClicktpmList != null) && (mClicktpmList.size() > 0)) {
				for (int i = 0; i < mClicktpmList.size(); i++) {
					if (!TextUtils.isEmpty(mClicktpmList.get(i).getAdClicktpm())) {
						mAdPlugin.uploadClick(mClicktpmList.get(i).getAdClicktpm(), "", "");
					}
				}
			} else if ((mClickpbAdUploadInfoList != null) && (mClickpbAdUploadInfoList.size() > 0)) {
				for (int i = 0; i < mClickpbAdUploadInfoList.size(); i++) {
					if (!TextUtils.isEmpty(mClickpbAdUploadInfoList.get(i).getmUrl())) {
						mAdPlugin.uploadClick(mClickpbAdUploadInfoList.get(i).getmUrl(), mClickpbAdUploadInfoList.get(i).getmCookie(), mClickpbAdUploadInfoList.get(i).getmUA());
					}
				}
			}
		}
	}
}

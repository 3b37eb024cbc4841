/*
 * Handles a click on an ad whose target is a picture or web address. run() either launches an
 * activity described by the click info, or downloads the picture and shows it fitted to the
 * screen, then reports the click to the upload URLs held by the base class. The download runs in
 * PictureDecoder behind a TCLProgressDialog wait dialog. isShowPictureDialog is their shared
 * state: it is set true before each download and cleared when the wait dialog is dismissed, so
 * cancelling the wait suppresses the picture.
 */
package com.ralsadex.adsdk.click;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ralsadex.adsdk.core.AdUtil;
import com.ralsadex.adsdk.database.SelfLog;

public class LargeImageClickEvent extends ClickEvent{
	private static final String TAG = "LargeImageClickEvent";
	private String mPicPath;

	protected LargeImageClickEvent(String clickEvent, String picPath) {
		super(clickEvent);
		mPicPath = picPath;
	}

	@Override
	public String getActivityName() {
		// Only view type "1" maps to the picture-viewer activity key; every other type yields
		// null.
		if (mAdClickInfo.getViewType().equals("1")) {
			return "activity_name_pictureviewer";
		} else {
			return null;
		}
		
	}

	/**
	 * Read by PictureDecoder on both its background and UI threads, written by run() and the
	 * dismiss listener.
	 */
	private boolean isShowPictureDialog = true;

	// Dismissing the wait dialog cancels showing the downloaded picture
	DialogInterface.OnDismissListener mDismissListener = new DialogInterface.OnDismissListener() {
		
		@Override
		public void onDismiss(DialogInterface dialog) {
			isShowPictureDialog = false;
		}
	};
	
	@Override
	public void run() {
		// With no click info nothing is launched and no click is reported.
		if (mAdClickInfo != null) {
			String url = mAdClickInfo.getmUrl();
			String adPackage = mAdClickInfo.getPkg();
			String activityName =mAdClickInfo.getActivity();
			String action = mAdClickInfo.getAction();
			SelfLog.show(TAG, "url " + url);
			
			// An empty URL skips launching, but the click reports below still run.
			if (!TextUtils.isEmpty(url)) {
				// Only http and https URLs may go to an external activity; any other URL always
				// takes the picture download path.
				if (mAdClickInfo.getmUrl().startsWith("http://") || mAdClickInfo.getmUrl().startsWith("https://")) {
					// An explicit component needs both package and activity; the action is then
					// optional and only sets the intent's action.
					if(!TextUtils.isEmpty(adPackage) && !TextUtils.isEmpty(activityName)){
						Intent intent = new Intent();
						SelfLog.show(TAG, "package " + adPackage);
						SelfLog.show(TAG, "activity " + activityName);
						SelfLog.show(TAG, "action " + action);
						intent.setComponent(new ComponentName(adPackage, activityName));
						if (!TextUtils.isEmpty(action)) {
							intent.setAction(action);
						}
						// Android requires this flag when starting an activity from a context that
						// is not an Activity.
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.setData(Uri.parse(url.trim()));
						// Each extra pair is copied in list order; a repeated key keeps the later
						// value.
						if ((mAdClickInfo.getmAdClickExtraInfoList() != null) && (mAdClickInfo.getmAdClickExtraInfoList().size() > 0)){
							for (int n = 0; n < mAdClickInfo.getmAdClickExtraInfoList().size(); n++){
								intent.putExtra(mAdClickInfo.getmAdClickExtraInfoList().get(n).getKey(), mAdClickInfo.getmAdClickExtraInfoList().get(n).getValue());
							}
						}
						// This launch is not caught, so if it throws, run() ends before any click
						// report.
						AdUtil.getContext().startActivity(intent);
						if (mAppAdListener != null) {
							if (intent != null) {
								mAppAdListener.onActivityStart(intent);
							}
						}
					} else if (!TextUtils.isEmpty(action)) {
						SelfLog.show(TAG, "action " + action);
						Intent intent = new Intent(action, Uri.parse(url.trim()));
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						AdUtil.getContext().startActivity(intent);
						if (mAppAdListener != null) {
								mAppAdListener.onActivityStart(intent);
						}
					} else {

						// Any exception while creating or showing the wait dialog or starting the
						// task returns at once, skipping the click reports.
						try {
							TCLProgressDialog mAdWaitDialog = new TCLProgressDialog(AdUtil.getContext());
							// Reset so a dismissal from an earlier click cannot suppress this
							// picture.
							isShowPictureDialog = true;
							mAdWaitDialog.setOnDismissListener(mDismissListener);
							mAdWaitDialog.show();
							// The task gets the wait dialog so it can close it when finished.
							new PictureDecoder(mAdWaitDialog).execute(url.trim());
						} catch (Exception e) {
							e.printStackTrace();
							return;
						}

					}
					
				} else {
					// Non-web URLs always go to the picture path, with the same early return on
					// failure.
					try {
						TCLProgressDialog mAdWaitDialog = new TCLProgressDialog(AdUtil.getContext());
						isShowPictureDialog = true;
						mAdWaitDialog.setOnDismissListener(mDismissListener);
						mAdWaitDialog.show();
						new PictureDecoder(mAdWaitDialog).execute(url.trim());
					} catch (Exception e) {
						e.printStackTrace();
						return;
					}
				}
			}
			
			// Main click report: a non-empty mClickm is sent as a bare URL; otherwise the pa info
			// supplies URL, cookie and user agent.
			if (!TextUtils.isEmpty(mClickm)) {
				mAdPlugin.uploadClick(mClickm, "", "");
			} else if (mClickpaAdUploadInfo != null) {
				mAdPlugin.uploadClick(mClickpaAdUploadInfo.getmUrl(), mClickpaAdUploadInfo.getmCookie(), mClickpaAdUploadInfo.getmUA());
			} 
			
			// Only one third-party source is used: mClicktpm, else the tpm list, else the pb list.
			// Entries with empty URLs are skipped, so no report may be sent.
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
	
	/**
	 * Expects two parameters, URL then file name. On success it opens the picture viewer on the
	 * files-directory path joined with the name.
	 */
	private class PictureDownloader extends AsyncTask<String, Void, Void> {
		private String filepath;
		private boolean isDone;

		public PictureDownloader() {
		}
		
		@Override
		public Void doInBackground(String... param) {
			filepath = param[1];
			SelfLog.show(TAG, "PictureDownloader run  ~~~~~~~~~~~~~~~~~~");
			isDone = AdUtil.downLoadPicture(param[0], param[1]);
			return null;
		}
		
		@Override
		public void onPostExecute(Void param) {
			SelfLog.show(TAG, "PictureDownloader isDone =======" + isDone);
			// On failure nothing is opened and listeners are not told.
			if (isDone) {
				filepath = AdUtil.getContext().getFilesDir().getAbsolutePath()+ "/" + filepath;
				Intent intent = AdUtil.startPicViewer(filepath);
				if (mAppAdListener != null) {
					if (intent != null) {
						mAppAdListener.onActivityStart(intent);
					}
				}
			}
			
		}
	}


	/**
	 * Downloads and decodes the picture off the UI thread, then shows it in an AdPictureDialog on
	 * the UI thread.
	 */
	private class PictureDecoder extends AsyncTask<String, Void, Void> {
		private String filepath;
		private boolean isDone;
		private Bitmap bitmap;

		public PictureDecoder(TCLProgressDialog mAdWaitDialog) {

			this.mAdWaitDialog = mAdWaitDialog;
		}

		@Override
		public Void doInBackground(String... param) {
			// Every click reuses click_open.jpg in the files directory, deleting the previous copy
			// before downloading.
			filepath = AdUtil.getContext().getFilesDir().getAbsolutePath()+"/"+"click_open.jpg";
			AdUtil.deleteFile(filepath);
			SelfLog.show(TAG, filepath + " PictureDecoder ~~~~~~~ " + param[0]);	
			isDone = AdUtil.downLoadPicture(param[0], filepath);
			// Decoding is skipped, leaving bitmap null, when the download failed or the wait
			// dialog was already dismissed.
			if(!isDone||

                   !isShowPictureDialog)
				return null;

			// decodeFile returns null for an unreadable image, which onPostExecute treats as
			// failure.
			bitmap = BitmapFactory.decodeFile(filepath);

			return null;
		}

		@Override
		public void onPostExecute(Void param) {
			// The flag is checked again because the wait dialog can be dismissed while the file
			// decodes.
			if (isDone && bitmap != null && isShowPictureDialog) {
                DisplayMetrics dm = new DisplayMetrics();
                ((Activity) AdUtil.getContext()).getWindowManager().getDefaultDisplay().getMetrics(dm);
                int screenWidth = dm.widthPixels;
                int screenHeight = dm.heightPixels;

				new AdPictureDialog(AdUtil.getContext(), screenWidth, screenHeight, bitmap).show();
			}
			
			// The wait dialog is closed on every outcome, which also fires mDismissListener and
			// clears the flag.
			if (mAdWaitDialog != null) {
				mAdWaitDialog.dismiss();
			}
		}
		
		private TCLProgressDialog mAdWaitDialog = null;
	}

	/**
	 * Untitled dialog showing a bitmap shrunk to fit the screen with its aspect ratio kept;
	 * bitmaps that already fit keep their size.
	 */
	class AdPictureDialog extends Dialog {
		

		public AdPictureDialog(Context context, int screenWidth, int screenHeight, Bitmap bitmap) {
			super(context);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			mContext = context;
			mBitmap = bitmap;
			
			float destWidth = mBitmap.getWidth();
			float destHeight = mBitmap.getHeight();
			float scale = 1;
			// The larger ratio in Float.compare marks the other side as the tighter one. For a
			// 1920x1080 screen and a 3840x1080 bitmap, the width ratio 0.5 is below the height
			// ratio 1.0, so fitWidth is positive and scale 0.5 gives 1920x540.
			if ((destWidth > screenWidth) || (destHeight > screenHeight)) {
				int fitWidth = Float.compare(screenHeight/destHeight, screenWidth/destWidth);
				if (fitWidth >= 0) {
					scale = screenWidth/destWidth;
				} 
				if (fitWidth < 0) {
					scale = screenHeight/destHeight;
				} 
			}
			
			// The frame gets the scaled size after it becomes the content view; the centred image
			// view fills it, and FIT_CENTER scales the bitmap to it.
			mFrameLayout = new FrameLayout(mContext);
			setContentView(mFrameLayout);
			mFrameLayout.setLayoutParams(new FrameLayout.LayoutParams((int)(scale*destWidth), (int)(scale*destHeight)));
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			lp.gravity = Gravity.CENTER;
			mImageView = new ImageView(mContext);
			mImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			mImageView.setImageBitmap(mBitmap);
			mFrameLayout.addView(mImageView, lp);
		}

		private Context mContext;
		private FrameLayout mFrameLayout;
		private ImageView mImageView;
		private Bitmap mBitmap;
	}
	
	
	/**
	 * Wraps a plain Dialog used as the wait indicator; the Dialog exists only after show(), so
	 * dismiss() before show() does nothing.
	 */
	class TCLProgressDialog {
		private static final String TAG = "TCLProgressDialog";
		private Dialog mpDialog = null;
		private Context mContext;
		private DialogInterface.OnDismissListener mPendingDismissListener;

		public TCLProgressDialog(Context context) {
			mContext = context;
		}
		public void dismiss() {
			if(null != mpDialog){
				mpDialog.dismiss();
			}
		}
		public void setOnDismissListener(DialogInterface.OnDismissListener mOnDismissListener) {
			// kept so that show() can attach it to the dialog it creates
			mPendingDismissListener = mOnDismissListener;
			if(mpDialog != null){
				mpDialog.setOnDismissListener(mOnDismissListener);
			}
		}
		public void show() {
			// Each call builds a fresh Dialog.
			mpDialog = new Dialog(mContext);
			// Cancelable, so the back key dismisses it and, through the listener, stops the
			// picture from appearing.
			mpDialog.setCancelable(true);
			if (mPendingDismissListener != null) {
				mpDialog.setOnDismissListener(mPendingDismissListener);
			}
						
			// A failure to add the window is logged, not thrown, so run() still starts the
			// download even if no wait dialog appears.
			try {
				mpDialog.show();
			} catch (WindowManager.BadTokenException e) {	
				Log.e(TAG, ""+e);
			} catch (IllegalStateException e) {	
				Log.e(TAG, ""+e);
			}
		}
	};
}

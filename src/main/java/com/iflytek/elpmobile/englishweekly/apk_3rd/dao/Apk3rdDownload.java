/*
 * Downloads a third-party APK to external storage, shows its progress in a notification, and then
 * opens the system installer. downFile calls initDownload to prepare the file and notification,
 * then starts an HTTP download whose listener passes each report to setProgress. setProgress turns
 * each report into a message for MyHandler, which runs on the main looper. MyHandler updates the
 * notification, retries after a network error, cleans up on cancel or failure, or installs the
 * finished file. The task handle, file and percentage are kept per instance, while the
 * notification manager and the id counter are static and shared by all instances.
 */
package com.iflytek.elpmobile.englishweekly.apk_3rd.dao;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Button;
import android.widget.RemoteViews;

import com.iflytek.elpmobile.englishweekly.R;
import com.iflytek.elpmobile.englishweekly.apk_3rd.Apk3rdActivity;
import com.iflytek.elpmobile.englishweekly.apk_3rd.Apk3rdConst;
import com.iflytek.elpmobile.englishweekly.apk_3rd.model.Apk3rdInfo;
import com.iflytek.elpmobile.englishweekly.ui.base.CustomToast;
import com.iflytek.elpmobile.utils.network.HTTPUtils;
import com.iflytek.elpmobile.utils.network.TaskInfo;
import com.iflytek.elpmobile.utils.network.model.NetworkStatusListener;
import com.iflytek.elpmobile.utils.network.model.NetworkStatusReason;
import com.iflytek.elpmobile.utils.network.model.TaskHandle;

import java.io.File;
import java.io.IOException;

public class Apk3rdDownload {

	/**
	 * Shared by all instances, so each initDownload takes the next value as its notification id;
	 * the first download gets id 1 and the second gets id 2, so they show as separate
	 * notifications.
	 */
	private static int notification_Num = 1;
	private int notificationId = 1;

	private static NotificationManager nm = null;

	private Notification notification;
	private RemoteViews views;
	private Context mContext;
	private File tempFile = null;
	private NetworkStatusListener mmListener;

	/**
	 * Written by setProgress and read by the DOWNLAODINT case, which draws this field rather than
	 * the value carried in the message; it is reset to 0 on completion.
	 */
	private int download_precent = 0;

	private TaskHandle mTask = null;

	private Apk3rdInfo mApk3Infor;

	private MyHandler myHandler;

	private String filePath;

	private Apk3rdManager apkManger = null;

	/**
	 * Set once setProgress sees the manager report Download_Cancal; nothing in this class sets it
	 * back to false.
	 */
	private boolean cancelDownload = false;
	
	private boolean mflag=true;

	public Apk3rdDownload(Context c) {
		mContext = c;
		if (nm == null) {
			nm = (NotificationManager) mContext
					.getSystemService(Context.NOTIFICATION_SERVICE);
		}
		apkManger = Apk3rdManager.getInstance();
		notification = new Notification();
		notification.icon = android.R.drawable.stat_sys_download_done;
		notification.tickerText = "应用程序下载";
		notification.when = System.currentTimeMillis();
		notification.defaults = Notification.DEFAULT_LIGHTS;
		Intent notificationIntent = new Intent(mContext, Apk3rdActivity.class);
		PendingIntent contentIntent = PendingIntent.getActivity(mContext, 0,
				notificationIntent, 0);
		views = new RemoteViews(mContext.getPackageName(),
				R.layout.shell3rdapk_download);
		notification.setLatestEventInfo(mContext, "", "", contentIntent);
		// The handler is bound to the main looper so that listener callbacks update the
		// notification and button on the UI thread.
		myHandler = new MyHandler(mContext.getMainLooper(), mContext);
	}

	public void downFile(Button b, Apk3rdInfo infor) {
		NetworkStatusListener mListener = new NetworkStatusListener() {
			@Override
			public void onProcess(TaskInfo info) {
				setProgress(info);
			}
		};
		initDownload(infor, mListener);
		// initDownload must run first, because it sets filePath and mmListener, which this call
		// and later retries both use.
		mTask = HTTPUtils.download(infor.getApkUrl(), filePath, mListener);
	}

	private void setProgress(TaskInfo info) {
		// Classifies each report: a non-OK reason sends a cancel message if the download was
		// cancelled, otherwise a delayed network error; an OK reason below 100 sends progress, or
		// cancel if cancelled; exactly 100 sends completion; anything above 100 sends failure. For
		// example, an OK report of 42 with no cancel stores 42 and posts DOWNLAODINT.
		if (apkManger.getAPkStatus(mApk3Infor) == Apk3rdManager.Apk3rdStatus.Download_Cancal) {
			cancelDownload = true;
		}
		if (info.getReason() != NetworkStatusReason.OK) {
			if (cancelDownload) {
				Message message = myHandler.obtainMessage(
						Apk3rdConst.DOWNLAOD_CANCAL, tempFile);
				myHandler.sendMessage(message);
			} else {
				Message message = myHandler.obtainMessage(
						Apk3rdConst.NETWORK_ERROR, null);
				// The retry waits 10 seconds (10 * 1000 ms) before networkError restarts the
				// download.
				myHandler.sendMessageDelayed(message, 10 * 1000);
			}
		} else if (info.getProcess() < 100 && !cancelDownload) {
			download_precent = info.getProcess();
			Message message = myHandler.obtainMessage(
					Apk3rdConst.DOWNLAODINT, info.getProcess());
			myHandler.sendMessage(message);
		} else if (info.getProcess() < 100 && cancelDownload) {
			Message message = myHandler.obtainMessage(
					Apk3rdConst.DOWNLAOD_CANCAL, tempFile);
			myHandler.sendMessage(message);
		} else if (info.getProcess() == 100) {
			Message message = myHandler.obtainMessage(
					Apk3rdConst.DOWNLAODED, tempFile);
			myHandler.sendMessage(message);
		} else {
			Message message = myHandler.obtainMessage(
					Apk3rdConst.DOWNLAOD_FAILED, tempFile);
			myHandler.sendMessage(message);
		}
	}

	/**
	 * 初始化下载
	 */
	private void initDownload(Apk3rdInfo infor, NetworkStatusListener mListener) {
		mApk3Infor = infor;
		// Post-increment gives this download the current counter value and moves the counter on
		// for the next one.
		notificationId = notification_Num++;
		views.setTextViewText(R.id.apk3_task_title_tv, mApk3Infor.getTitle());
		views.setImageViewBitmap(R.id.apk3_task_picture_im,
				Apk3rdHelper.getBitmapByUrlFromFile(mApk3Infor));
		notification.contentView = views;
		nm.notify(notificationId, notification);
		// Shows the notification at the current stored percentage, which is 0 for a new instance,
		// before any report arrives.
		Message message = myHandler.obtainMessage(Apk3rdConst.DOWNLAODINT, 0);
		myHandler.sendMessage(message);

		this.filePath = Environment.getExternalStorageDirectory()
				+ "/iflytek/apk.download/" + mApk3Infor.getPackageName();
		this.mmListener = mListener;
		tempFile = new File(this.filePath);
		// Creates any missing folders; if the folder already exists, an old file with the same
		// package name is deleted so the download starts from an empty file. A createNewFile
		// failure is only printed.
		if (!tempFile.getParentFile().exists()) {
			tempFile.getParentFile().mkdirs();
		} else if (tempFile.exists()) {
			tempFile.delete();
		}
		try {
			tempFile.createNewFile();
		} catch (IOException e1) {
			e1.printStackTrace();
		}

	}

	/**
	 * 安装下载的应用程序
	 * 
	 * @param file
	 * @param context
	 */
	public static void instanllAPK(File file, Context context) {
		// Does nothing if the file does not exist.
		if (file.exists()) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setAction(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(file),
					"application/vnd.android.package-archive");
			context.startActivity(intent);
		}
	}

	
	/**
	 * 下载取消或错误
	 */
	private void downloadCancalOrError() {
		if (apkManger.getButton(mApk3Infor) != null) {
			apkManger.getButton(mApk3Infor).setText("下载");
		}
		// Removes the notification, stops the running task, deletes the partial file and tells the
		// manager the download was cancelled.
		nm.cancel(notificationId);
		mTask.cancelTask();
		tempFile.delete();
		apkManger.cancalDownlaod(mApk3Infor);
	}

	/**
	 * 网络错误，重新下载
	 */
	private void networkError() {
		if(mflag){
			new Thread(){
				@Override
				public void run() {
					try {
						mflag=false;
						Thread.sleep(10*1000);
					} catch (Exception e) {
						e.printStackTrace();
					}finally{
						mflag=true;
					}
				}
			}.start();
		}
		// Starts the download again with the same path and listener, replacing mTask; this is
		// skipped once a cancel has been seen.
		if (mTask != null&&!cancelDownload) {
			mTask = HTTPUtils.download(mApk3Infor.getApkUrl(),
					filePath, mmListener);
		}

	}

	private class MyHandler extends Handler {
		private Context context;

		public MyHandler(Looper looper, Context c) {
			super(looper);
			context = c;
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg != null) {
				switch (msg.what) {
				case Apk3rdConst.DOWNLAODINT:
					views.setTextViewText(R.id.update_tvProcess,
							"已下载" + download_precent + "%");
					views.setProgressBar(R.id.update_pbDownload, 100,
							download_precent, false);
					notification.contentView = views;
					nm.notify(notificationId, notification);
					break;
				case Apk3rdConst.NETWORK_ERROR:
					networkError();
					break;
				case Apk3rdConst.DOWNLAOD_FAILED:
					CustomToast.showToast(mContext, "下载文件失败", 1000);
					downloadCancalOrError();
					break;
				case Apk3rdConst.DOWNLAODED:
					if (Apk3rdDownload.this.apkManger
							.getButton(mApk3Infor) != null) {
						Apk3rdDownload.this.apkManger
								.getButton(mApk3Infor).setText(
										"下载");
					}
					Apk3rdDownload.this.apkManger
							.completeDownload(mApk3Infor);
					// Resets the percentage so a later download on this instance starts drawing
					// from 0.
					download_precent = 0;
					nm.cancel(notificationId);
					// msg.obj is the tempFile that setProgress attached to the DOWNLAODED message.
					instanllAPK((File) msg.obj, context);
					break;
				case Apk3rdConst.DOWNLAOD_CANCAL:
					downloadCancalOrError();
					break;
				}
			}
		}
	}
}

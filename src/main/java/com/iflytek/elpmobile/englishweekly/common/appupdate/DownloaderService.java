/*
 * Android service that downloads an app update APK and shows its progress in an ongoing
 * notification. onCreate builds the notification and registers a receiver for the cancel action.
 * onStartCommand reads url, filePath and UpdateInfo from the intent extras and starts the download
 * with nsl as its listener. Each progress callback goes to mNotificationHandler to redraw the bar,
 * and then the task status routes to onSuccess, onFailed or onCancel, each of which ends with
 * stopSelf. On success the file's MD5 is compared with the server value before installing, and
 * error messages appear as toasts through mHandler.
 */
package com.iflytek.elpmobile.englishweekly.common.appupdate;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.View;
import android.widget.RemoteViews;

import com.iflytek.elpmobile.englishweekly.EnglishWeeklyApplication;
import com.iflytek.elpmobile.englishweekly.R;
import com.iflytek.elpmobile.englishweekly.common.phone.PhoneOperater;
import com.iflytek.elpmobile.englishweekly.ui.base.CustomToast;
import com.iflytek.elpmobile.utils.MD5Utils;
import com.iflytek.elpmobile.utils.StringUtils;
import com.iflytek.elpmobile.utils.network.HTTPUtils;
import com.iflytek.elpmobile.utils.network.TaskInfo;
import com.iflytek.elpmobile.utils.network.model.NetworkStatusListener;
import com.iflytek.elpmobile.utils.network.model.TaskHandle;

import java.io.File;

public class DownloaderService extends Service{

	private Handler mNotificationHandler;
	private UpdateInfo mUpdateInfo;
	/**
	 * This path is rebuilt here rather than read from the intent, so the MD5 check, the install
	 * and the deletes assume that the caller's filePath equals this directory plus
	 * getDlFileName().
	 */
	private String dirPath = EnglishWeeklyApplication.APP_PATH + File.separator
								+ "download" + File.separator;

	private NotificationManager mNotificationManager = null;
	private Notification mNotification = null;

	/**
	 * One id is shared by the progress notification's notify and by every cancel call; the other
	 * three are message codes for mHandler.
	 */
	private final int NOTIFICATION_ID = 0x1001;
	private final int SUCESS_ID = 0x1002;
	private final int IOERROR_ID = 0x1003;
	private final int NETERROR_ID = 0X1004;

	private TaskHandle mTaskHandle;
	/**
	 * Turns the three message codes into toasts; SUCESS_ID is sent when the downloaded file fails
	 * the MD5 check.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case SUCESS_ID:
				CustomToast.showToast(DownloaderService.this, "文件解析错误", 1000);
				break;
			case IOERROR_ID:
				CustomToast.showToast(DownloaderService.this, "SD卡不存在", 1000);
				break;
			case NETERROR_ID:
				CustomToast.showToast(DownloaderService.this, "掌上周报下载失败，请检查网络", 1000);
				break;

			default:
				break;
			}
		}

	};

	@Override
	public void onCreate() {
		super.onCreate();
		// showNotification runs before the manager is fetched, which works only because its
		// handler touches mNotificationManager when a progress message arrives, and that happens
		// after onStartCommand.
		showNotification();
		mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

		IntentFilter filter = new IntentFilter();
		filter.addAction(UPDATE_DOWNLOAD_CANCEL);
		// The receiver stays registered for the whole service lifetime and is unregistered in
		// onDestroy; the two calls must stay paired or unregisterReceiver throws.
		registerReceiver(onClickReceiver, filter);
	}

	final String UPDATE_DOWNLOAD_CANCEL = "update_download_cancel";// 取消
	private BroadcastReceiver onClickReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Reached both from the notification's cancel button and from onFailed. The button
			// intent carries no "fail" extra, so the default true shows the cancel toast, while
			// onFailed sends false to suppress it. The service stops even when no task was
			// running.
			if (intent.getAction().equals(UPDATE_DOWNLOAD_CANCEL)) {
				if (mTaskHandle != null) {
					mTaskHandle.cancelTask();// 取消下载

					if (mNotificationManager != null && mNotification != null) {
						mNotificationManager.cancel(NOTIFICATION_ID);// 释放通知
						mNotification = null;

						if (intent.getBooleanExtra("fail", true)) {
							CustomToast.showToast(getApplicationContext(), "取消下载更新",
									1000);
						}
					}
				}
			}

			stopSelf();
		}
	};

	@Override
	public void onDestroy() {
		if (mNotificationManager != null && mNotification != null) {
			mNotificationManager.cancel(NOTIFICATION_ID);// 释放通知
			mNotification = null;
		}
		unregisterReceiver(onClickReceiver);
		System.out.println("Service onDestroy");
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent means a restart with no extras, so no download is started. Each non-null
		// start replaces mTaskHandle with a new download; UpdateHelper avoids double starts by
		// checking whether the service is running.
		if (intent != null) {
			Bundle mBundle = intent.getExtras();
			String url = mBundle.getString("url");
			String filePath = mBundle.getString("filePath");
			mUpdateInfo = (UpdateInfo) mBundle.getSerializable("UpdateInfo");

			mTaskHandle = HTTPUtils.download(url, filePath, nsl);

			// The notification is posted only once a download exists, so the bar appears at 0%.
			mNotificationManager.notify(NOTIFICATION_ID, mNotification);
		}
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	private NetworkStatusListener nsl = new NetworkStatusListener() {

		@Override
		public void onProcess(TaskInfo taskInfo) {
			// Every callback first pushes the percentage as message 0 (for example 42 gives a bar
			// at 42 of 100 and the text "42%"), then routes the terminal statuses; any other
			// status only updates the bar.
			System.out.println(taskInfo.getProcess());
			if (mNotificationHandler != null) {
				Message msg = new Message();
				msg.what = 0;
				msg.arg1 = taskInfo.getProcess();
				mNotificationHandler.sendMessage(msg);
			}

			switch (taskInfo.getStatus()) {
			case Cancel:
				onCancel();
				break;
			case Success:
				onSuccess();
				break;
			case Fail:
				onFailed(taskInfo);
			}

		}

	};

	private String getDlFileName() {
		return "EnglishWeekly_Android_" + mUpdateInfo.getAppVersion() + ".apk";
	}

	public void onSuccess() {
		// Installs only when the server MD5 matches; otherwise a toast is posted and the
		// mismatched file is deleted.
		if (checkMd5()) {
			PhoneOperater.installApk(this, dirPath + getDlFileName());
		} else {
			mHandler.sendEmptyMessage(SUCESS_ID);
			File file = new File(dirPath + getDlFileName());
			if (file.exists()) {
				file.delete();
			}
		}
		stopSelf();
	}

	public void onFailed(TaskInfo taskInfo) {
		// Reuses the cancel broadcast to stop the task and clear the notification, with fail=false
		// so no cancel toast appears. The reason then selects the SD-card or the network toast,
		// and other reasons show nothing.
		Intent buttonIntent = new Intent(UPDATE_DOWNLOAD_CANCEL);
		buttonIntent.putExtra("fail", false);// 异常现断
		sendBroadcast(buttonIntent);

		switch (taskInfo.getReason()) {
		case IOError:
			mHandler.sendEmptyMessage(IOERROR_ID);
			break;

		case NetError:
			mHandler.sendEmptyMessage(NETERROR_ID);
			break;

		default:
			break;
		}
		stopSelf();
	}

	public void onCancel() {
		// The partial file is deleted only while the notification is still set; if the receiver
		// has already cleared it, the file stays in place.
		if (mNotificationManager != null && mNotification != null) {
			mNotificationManager.cancel(NOTIFICATION_ID);// 释放通知
			mNotification = null;
			
			File file = new File(dirPath + getDlFileName());
			if (file.exists()) {
				file.delete();
			}
		}
		stopSelf();
	}

	private boolean checkMd5() {
		String serverMd5 = mUpdateInfo.getMD5();
		// Both hashes are lowercased so that hex case does not matter, for example "A1B2" and
		// "a1b2" compare equal.
		String nativeMd5 = MD5Utils.MD5(new File(dirPath + getDlFileName()));
		serverMd5 = serverMd5.toLowerCase();
		nativeMd5 = nativeMd5.toLowerCase();
		if (StringUtils.isEqual(serverMd5, nativeMd5)) {
			return true;
		} else {
			return false;
		}

	}

	@SuppressLint("HandlerLeak")
	public void showNotification() {
		// 定义Notification的各种属性
		mNotification = new Notification (
				R.drawable.app_icon_barcode, "开始下载更新", System.currentTimeMillis());
		// FLAG_NO_CLEAR stops the user from dismissing the notification with clear-all while the
		// download runs.
		mNotification.flags = Notification.FLAG_NO_CLEAR;

		RemoteViews rv = new RemoteViews(getPackageName(),
				R.layout.update_notification_layout);

		rv.setProgressBar(R.id.update_download_profress, 100, 0, false);
		rv.setTextViewText(R.id.update_progress_txt, "0%");

		// On API 11 and up, the layout's button sends the cancel broadcast that onClickReceiver
		// handles. Below that, a tap on the notification sends an action that nothing in this
		// service listens for.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {// Build.VERSION_CODES.HONEYCOMB表示API11
			rv.setViewVisibility(R.id.update_download_bt, View.VISIBLE);//设置点击
			Intent buttonIntent = new Intent(UPDATE_DOWNLOAD_CANCEL);
			PendingIntent pendButtonIntent = PendingIntent.getBroadcast(this, 0,
					buttonIntent, 0);
			rv.setOnClickPendingIntent(R.id.update_download_bt, pendButtonIntent);
		} else {
			Intent buttonIntent = new Intent("UPDATE_DOWUNLOAD_NULL");
			PendingIntent outPi = PendingIntent.getBroadcast(this, 0,
					buttonIntent, 0);
			mNotification.contentIntent = outPi;
		}

		mNotification.contentView = rv;

		// Progress messages redraw the RemoteViews and re-notify under the same id, and at 100 the
		// notification is removed and a completion toast is shown. The null check skips updates
		// after a cancel or a failure has cleared mNotification.
		mNotificationHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					if (mNotification != null) {
						mNotification.contentView.setProgressBar(
								R.id.update_download_profress, 100, msg.arg1,
								false);// msg.arg1进度
						mNotification.contentView.setTextViewText(
								R.id.update_progress_txt, msg.arg1 + "%");
						mNotificationManager.notify(NOTIFICATION_ID,
								mNotification);

						if (msg.arg1 == 100) {
							mNotificationManager.cancel(NOTIFICATION_ID);// 释放通知
							CustomToast.showToast(DownloaderService.this, "下载完毕",
									1000);
						}
					}
					break;
				}
				super.handleMessage(msg);
			}
		};

	}

}

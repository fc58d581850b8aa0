/*
 * Gates entry to a simulated exam: it first makes sure the exam plugin is present and loaded, then
 * makes sure the paper for the chosen resource is unpacked on external storage, and finally opens
 * SimExamActivity. onResume starts the chain, and each stage posts a message to the inner
 * DHandler, which runs on the main thread and drives downloads, progress, unzipping and
 * navigation. Download callbacks never touch views directly; they post progress and result
 * messages back to the same handler. zipFileDir and zipFilePath, set in onCreate, are shared by
 * every stage, and canBeBack blocks both re-entry from onResume and the back key once unzipping or
 * navigation has begun.
 */
package com.iflytek.elpmobile.englishweekly.simexam;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.iflytek.elpmobile.englishweekly.R;
import com.iflytek.elpmobile.englishweekly.common.data.SimexamResourceInfo;
import com.iflytek.elpmobile.englishweekly.db.PluginsTableManager;
import com.iflytek.elpmobile.englishweekly.engine.AppEngine;
import com.iflytek.elpmobile.englishweekly.engine.AppInfo;
import com.iflytek.elpmobile.englishweekly.engine.apkplug.ApkPlugFrameLauncher;
import com.iflytek.elpmobile.englishweekly.engine.apkplug.WeeklyPluginInfo;
import com.iflytek.elpmobile.englishweekly.engine.apkplug.WeeklyPluginManager;
import com.iflytek.elpmobile.englishweekly.engine.manager.DBManager;
import com.iflytek.elpmobile.englishweekly.engine.manager.NetworkManager;
import com.iflytek.elpmobile.englishweekly.engine.network.ResponseHandler;
import com.iflytek.elpmobile.englishweekly.ui.base.BaseActivity;
import com.iflytek.elpmobile.englishweekly.ui.base.CustomToast;
import com.iflytek.elpmobile.englishweekly.ui.base.LoadingDialog;
import com.iflytek.elpmobile.englishweekly.ui.base.MessageBox;
import com.iflytek.elpmobile.englishweekly.utils.BaseGlobalVariablesUtil;
import com.iflytek.elpmobile.englishweekly.utils.PreferencesUtil;
import com.iflytek.elpmobile.utils.BitmapUtils;
import com.iflytek.elpmobile.utils.FileDownloader;
import com.iflytek.elpmobile.utils.FileUtils;
import com.iflytek.elpmobile.utils.OSUtils;
import com.iflytek.elpmobile.utils.ZipUtils;
import com.iflytek.elpmobile.utils.network.NetworkUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipException;

public class SimExamEntranceActivity extends BaseActivity {
	
	ImageView mBackground;
	/**
	 * Intent extra key under which the caller must put a SimexamResourceInfo; without it onCreate
	 * finishes at once.
	 */
	public static String BUNDLE_INFO = "bundle_info";
	public static String BUNDLE_DOWNLOADED_MESSENGER = "bundle_downloaded_messenger";
	/**
	 * Optional messenger from the caller; it receives mResInfo when the paper is ready, just
	 * before the exam page opens.
	 */
	Messenger mExerciseMessenger;
	/**
	 * Metadata key used to ask the plugin manager whether the exam plugin is loaded or known.
	 */
	public static final String EXAM_METADATA="weekly.simexam";
	TextView mDownloadText;
	ProgressBar mProgressBar;
	
	SimexamResourceInfo mResInfo;
	
	String zipFilePath=null;
	String zipFileDir=null;
	/**
	 * Both flags are only ever set to true, by loadExamRes, and decide whether it navigates,
	 * re-unzips or downloads.
	 */
	private boolean paperExisted=false;
	private boolean zipExisted=false;
	
	/**
	 * True while the user may leave; set false once unzipping or navigation starts, which also
	 * makes onResume skip the loading chain.
	 */
	private boolean canBeBack=true;//解压缩时不能返回
	private DHandler mHandler=new DHandler();
	
	private LoadingDialog mLoadingDialog;
	/**
	 * Holds the active download so onPause can stop it; the listener callbacks clear it when a
	 * download ends or fails.
	 */
	private FileDownloader mFileDownloader;//文件下载器
	
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_talkentrance);
		canBeBack=true;
		
		// Resources are stored under the resource path on the SD card, so without it there is
		// nothing to download into.
		if(!OSUtils.IsSdCardMounted()){
			CustomToast.showToast(this, "很抱歉，需要安装SD卡才能使用模考功能~", 1000);
			this.finish();
		}else{
			mResInfo=(SimexamResourceInfo) getIntent().getExtras().get(BUNDLE_INFO);
			if(mResInfo==null){
				this.finish();
			}else{
				mExerciseMessenger = (Messenger) getIntent().getParcelableExtra(BUNDLE_DOWNLOADED_MESSENGER);
				
				// One directory per resource id serves as both the download folder and the unzip
				// target, so it is created up front.
				zipFileDir=BaseGlobalVariablesUtil.getResourcePath()+File.separator+mResInfo.mResId;
				if(!new File(zipFileDir).exists()){
					new File(zipFileDir).mkdirs();
				}
				zipFilePath=zipFileDir+File.separator+mResInfo.PAPER_ZIP_NAME;
				
				// Views must exist before onResume runs, because every handler stage writes to
				// mDownloadText or mProgressBar.
				initUI();
			}
		}
	}
	
	@Override
	protected void onPause() {
		// Stopping here is safe to resume from: onResume reruns the whole chain when the activity
		// comes back.
		if(mFileDownloader!=null){
			mFileDownloader.stopDownload();
		}
		super.onPause();
		StatService.onPause(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
		//解压缩或进入考试页时不重新加载
		if(!canBeBack){
			return;
		}
		// Three-way choice: a loaded plugin goes straight to resources, a known but unloaded one
		// is downloaded, and an unknown one is looked up on the server.
		WeeklyPluginManager pm = (WeeklyPluginManager) AppEngine.getInstance().getManager((byte) 4);
		if (pm.isPluginLoaded(EXAM_METADATA)) {
			loadExamRes();
		}else{
			WeeklyPluginInfo plugInfo = pm.getPlugInfoByMetadata(EXAM_METADATA);
			if (plugInfo != null) {
				downloadPlugin(plugInfo);
			} else {
				//find plugins from server
				obtainPluginsFromServer();
			}
		}
	}
	
	/**
	 * Shows a loading dialog while fetching the plugin list. On success the list replaces the
	 * manager's plugins and each entry is inserted into the plugins table; on failure null is
	 * passed on, so downloadPlugin ends the activity.
	 */
	private void obtainPluginsFromServer(){
		mLoadingDialog=new LoadingDialog(this);
		mLoadingDialog.showDialog("");
		NetworkManager mgr = (NetworkManager) AppEngine.getInstance().getManager((byte) 1);
		//获取插件信息
		mgr.getPluginsOnServer(new ResponseHandler.pluginsResponseHandler() {
			@Override
			public void onSuccess(List<WeeklyPluginInfo> plugins) {
				if(mLoadingDialog!=null){
					mLoadingDialog.dismissDialog();
					mLoadingDialog=null;
				}
				WeeklyPluginManager pm = (WeeklyPluginManager) AppEngine.getInstance()
						.getManager((byte) 4);
				pm.setPlugins(plugins);
				for(WeeklyPluginInfo pluginInf : plugins) {
					DBManager dbMgr = (DBManager) AppEngine.getInstance().getManager((byte) 2);
					PluginsTableManager tableMgr = (PluginsTableManager) dbMgr
							.getTableManager("pluginsTable");
					tableMgr.insertPlugin(pluginInf);
				}
				// The lookup can still return null if the server list lacks the exam key;
				// downloadPlugin handles that by finishing.
				downloadPlugin(pm.getPlugInfoByMetadata(EXAM_METADATA));
			}
			@Override
			public void onFailed(String msg) {
				if(mLoadingDialog!=null){
					mLoadingDialog.dismissDialog();
					mLoadingDialog=null;
				}
				downloadPlugin(null);
			}
		});
	}
	
	/**
	 * Null means no plugin can be found, so the activity ends with a toast. Otherwise, on a
	 * metered connection the user is asked first, and both paths post MSG_START_DOWNLOAD_PLUGIN so
	 * the download itself always starts inside the handler.
	 */
	private void downloadPlugin(WeeklyPluginInfo plugInfo){
		if(plugInfo==null){
			CustomToast.showToast(this, "没有找到相关的插件信息~", 1000);
			this.finish();
		}else{
			if(isNeedShowWifiAlert()){
				MessageBox.showInfoWithCheckBox(this, "现在不是wifi环境，下载会花你一点流量…", "本次启动后不再提醒", "先算了吧", "继续下载", new MessageBox.MessageBoxHandler() {
					
					@Override
					public void commandHandler(boolean isCheck) {
						// The "don't remind again" box takes effect even when the user cancels.
						if(isCheck){
							AppInfo.setShowWifiAlertDialog(false);
						}
						SimExamEntranceActivity.this.finish();
					}
				}, new MessageBox.MessageBoxHandler() {
					
					@Override
					public void commandHandler(boolean isCheck) {
						
						if(isCheck){
							AppInfo.setShowWifiAlertDialog(false);
						}
						mDownloadText.setText("正在加载...");
						Message msg = Message.obtain();
						msg.what = DHandler.MSG_START_DOWNLOAD_PLUGIN;
						msg.obj = plugInfo;
						mHandler.sendMessage(msg);
						
					}
				});
			}else{
				mDownloadText.setText("正在加载...");
				Message msg = Message.obtain();
				msg.what = DHandler.MSG_START_DOWNLOAD_PLUGIN;
				msg.obj = plugInfo;
				mHandler.sendMessage(msg);
			}
		}
	}
	
	/**
	 * Decides from what is on disk. Both paper.xml and the common folder mean the paper is
	 * unpacked; failing that, an existing zip is unzipped again, for example when paper.xml exists
	 * but common does not; otherwise the zip is downloaded, after a prompt on metered connections.
	 */
	private void loadExamRes(){
		
		File examPaperXml=new File(zipFileDir+File.separator+"paper.xml");
		File examPaperCommon=new File(zipFileDir+File.separator+"common");
		
		if(examPaperXml.exists() && examPaperCommon.exists()){
			paperExisted=true;
		}else if(new File(zipFilePath).exists()){
			zipExisted=true;
		}
		
		if(paperExisted){
			
			mDownloadText.setText("正在加载...");
			// Nothing is left to download, so the bar is shown full before navigating.
			mProgressBar.setProgress(100);
			Message msg=Message.obtain();
			msg.what=DHandler.MSG_GOTO_EXAMPAGE;
			mHandler.sendMessage(msg);
			
		}else if(zipExisted){
			
			//可能存在文件未全部解压
			
			mDownloadText.setText("正在加载...");
			Message msg=Message.obtain();
			msg.what=DHandler.MSG_DOWNLOAD_RES_COMPLETE;
			mHandler.sendMessage(msg);
			
		}else if(isNeedShowWifiAlert()){
			
			MessageBox.showInfoWithCheckBox(this, "现在不是wifi环境，下载会花你一点流量…", "本次启动后不再提醒", "先算了吧", "继续下载", new MessageBox.MessageBoxHandler() {
				
				@Override
				public void commandHandler(boolean isCheck) {
					if(isCheck){
						AppInfo.setShowWifiAlertDialog(false);
					}
					SimExamEntranceActivity.this.finish();
				}
			}, new MessageBox.MessageBoxHandler() {
				
				@Override
				public void commandHandler(boolean isCheck) {
					
					if(isCheck){
						AppInfo.setShowWifiAlertDialog(false);
					}
					
					if(!paperExisted){
						mDownloadText.setText("正在加载...");
						mHandler.sendEmptyMessage(DHandler.MSG_START_DOWNLOAD_ZIP);
					}					
					
				}
			});
			
		}else{
			if(!paperExisted){
				mDownloadText.setText("正在加载...");
				mHandler.sendEmptyMessage(DHandler.MSG_START_DOWNLOAD_ZIP);
			}	
		}
	}
		
		
	/**
	 * All four checks must hold: the "alert_in_unwifi" preference (default true), some internet
	 * connection, no active Wi-Fi, and the app-level flag not yet cleared. For example, mobile
	 * data with default settings prompts, while no connection at all skips the prompt and the
	 * download is tried directly.
	 */
	private boolean isNeedShowWifiAlert() {
		return (PreferencesUtil.getBoolean("alert_in_unwifi", true) && 
				NetworkUtils.haveInternet(this)
				&& !NetworkUtils.isWiFiActive(this) && AppInfo
				.isNeedShowWifiAlertDialog());
	}
	
	/**
	 * Codes 0 to 3 cover the plugin download, 4 to 7 the paper zip, and 8 navigation. The handler
	 * is created with the activity on the main thread, so messages from the download callbacks and
	 * the unzip thread are handled there.
	 */
	private class DHandler extends Handler {
		
		public static final int MSG_START_DOWNLOAD_PLUGIN = 0;
		public static final int MSG_DOWNLOAD_PLUGIN_PROGRESS = 1;
		public static final int MSG_DOWNLOAD_PLUGIN_COMPLETE = 2;
		public static final int MSG_DOWNLOAD_PLUGIN_ERROR = 3;
		public static final int MSG_START_DOWNLOAD_ZIP = 4;
		public static final int MSG_DOWNLOAD_RES_PROGRESS = 5;
		public static final int MSG_DOWNLOAD_RES_COMPLETE = 6;
		public static final int MSG_DOWNLOAD_RES_ERROR = 7;
		public static final int MSG_GOTO_EXAMPAGE = 8;

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_START_DOWNLOAD_PLUGIN:{
				mDownloadText.setText("正在下载插件...");
				final WeeklyPluginInfo plugInfo = (WeeklyPluginInfo) msg.obj;
				// Keyed by the plugin metadata, this saves the APK under the plugin path using the
				// plugin's own file name.
				mFileDownloader = new FileDownloader(
						plugInfo.getMetadata(), 
						plugInfo.getDownUrl(), 
						BaseGlobalVariablesUtil.getPluginPath()
								+ File.separator
								+ plugInfo.getApkFileName(),
						new FileDownloader.OnDownloadListener() {

							@Override
							public void onDownloadStart(String taskId) {
								
							}

							@Override
							public void onDownloadProgress(String taskId,
									int progress) {
								Message msg = Message.obtain();
								msg.what = DHandler.MSG_DOWNLOAD_PLUGIN_PROGRESS;
								msg.arg1 = progress;
								mHandler.sendMessage(msg);
							}

							@Override
							public void onDownloadComplete(String taskId) {
								Message msg = Message.obtain();
								// Completion is trusted only if the APK file actually exists at
								// the target path.
								if (new File(BaseGlobalVariablesUtil
										.getPluginPath()
										+ File.separator
										+ plugInfo.getApkFileName())
										.exists()) {
									msg.what = DHandler.MSG_DOWNLOAD_PLUGIN_COMPLETE;
								} else {
									msg.what = DHandler.MSG_DOWNLOAD_PLUGIN_ERROR;
								}
								mHandler.sendMessage(msg);
								// Cleared so that a later onPause does not try to stop a finished
								// download.
								mFileDownloader = null;
							}

							@Override
							public void onDownloadFailed(String taskId) {
								Message msg = Message.obtain();
								msg.what = MSG_DOWNLOAD_PLUGIN_ERROR;
								mHandler.sendMessage(msg);
								mFileDownloader = null;
							}

							@Override
							public void onDownloadCancel(String taskId) {
								
							}
				});
				mFileDownloader.startDownload();
				break;
			}
			case DHandler.MSG_DOWNLOAD_PLUGIN_PROGRESS: {
				mProgressBar.setProgress(msg.arg1);
				break;
			}
			case DHandler.MSG_DOWNLOAD_PLUGIN_COMPLETE: {
				// Starts the plugin framework and then goes straight to the resource check,
				// without asking again whether the plugin is loaded.
				ApkPlugFrameLauncher.start(getApplicationContext());
				
				loadExamRes();
				
				break;
			}
			case MSG_DOWNLOAD_PLUGIN_ERROR:{
				// The toast is shown with the finishing activity as its context.
				finish();
				CustomToast.showToast(SimExamEntranceActivity.this, "下载失败，请检查您的网络~", 1000);
				break;
			}
			
			case MSG_START_DOWNLOAD_ZIP:{
				System.out.println("MSG_DOWNLOAD_ZIP");
				mDownloadText.setText("正在加载...");
				mProgressBar.setProgress(0);
				// An existing zip skips the download and goes straight to unzipping.
				if(new File(zipFilePath).exists()){
					mHandler.sendEmptyMessage(DHandler.MSG_DOWNLOAD_RES_COMPLETE);
				}else{
					
					// The URL is built as mUrlPrefix, then File.separator, then PAPER_ZIP_NAME; on
					// Android the separator is "/", so it joins the URL path.
					mFileDownloader = new FileDownloader(
							mResInfo.mPaperId, 
							mResInfo.mUrlPrefix+File.separator+mResInfo.PAPER_ZIP_NAME, 
							zipFilePath,
							new FileDownloader.OnDownloadListener() {
						
								@Override
								public void onDownloadStart(String taskId) {
									
								}
							
								@Override
								public void onDownloadProgress(String taskId,
										int progress) {
									Message msg = Message.obtain();
									msg.what = DHandler.MSG_DOWNLOAD_RES_PROGRESS;
									msg.arg1 = progress;
									mHandler.sendMessage(msg);
								}
							
								@Override
								public void onDownloadComplete(String taskId) {
									Message msg = Message.obtain();
									if (new File(zipFilePath).exists()) {
										msg.what = DHandler.MSG_DOWNLOAD_RES_COMPLETE;
									} else {
										msg.what = DHandler.MSG_DOWNLOAD_RES_ERROR;
									}
									mHandler.sendMessage(msg);
									mFileDownloader = null;
								}
							
								@Override
								public void onDownloadFailed(String taskId) {
									Message msg = Message.obtain();
									msg.what = MSG_DOWNLOAD_RES_ERROR;
									mHandler.sendMessage(msg);
									mFileDownloader = null;
								}
							
								@Override
								public void onDownloadCancel(String taskId) {
									
								}
							
					});
					mFileDownloader.startDownload();
				}
				break;
			}
			
			case DHandler.MSG_DOWNLOAD_RES_PROGRESS: {
				System.out.println("MSG_DOWNLOAD_PROGRESS  "+msg.arg1);
				mProgressBar.setProgress(msg.arg1);
				break;
			}
			case DHandler.MSG_DOWNLOAD_RES_COMPLETE: {
				System.out.println("MSG_DOWNLOAD_COMPLETE");
				mProgressBar.setProgress(100);
				
				// Set before the thread starts so neither back nor onResume can interrupt or
				// repeat the unzip.
				canBeBack=false;
				//unzip file
				new Thread(new Runnable() {
					public void run() {
						ZipUtils sZipUtils=new ZipUtils();
						boolean isSuccess=true;
						try {
							File temp=new File(zipFilePath);
							sZipUtils.upZipFile(temp, zipFileDir);
					
						} catch (ZipException e) {
							isSuccess=false;
							e.printStackTrace();
						} catch (IOException e) {
							isSuccess=false;
							e.printStackTrace();
						}
				
						if(isSuccess){
							mHandler.sendEmptyMessage(DHandler.MSG_GOTO_EXAMPAGE);
						}else{
							//清理文件，进入下次重新加载
							FileUtils.deleteAllFiles(new File(zipFileDir));
							FileUtils.deleteAllFiles(new File(zipFilePath));
							mHandler.sendEmptyMessage(DHandler.MSG_DOWNLOAD_RES_ERROR);
						}
					}
				}).start();
				break;
			}
			case MSG_DOWNLOAD_RES_ERROR:{
				System.out.println("MSG_DOWNLOAD_ERROR");
				FileUtils.deleteAllFiles(new File(zipFilePath));
				finish();
				CustomToast.showToast(SimExamEntranceActivity.this, "下载失败，请检查您的网络~", 1000);
				break;
			}
			case DHandler.MSG_GOTO_EXAMPAGE:{
				System.out.println("MSG_GOTO_EXAMPAGE");
				canBeBack=false;
				// The exam page opens 1500 ms later on a new main-thread handler; the messenger
				// below is notified in the meantime.
				new Handler().postDelayed(new Runnable() {
					public void run() {
						gotoExamPage();
					}
				}, 1500);
				// A plain message whose obj is the resource info, sent once; a RemoteException is
				// only logged and does not stop navigation.
				if(mExerciseMessenger!=null){
					Message msg2 = Message.obtain();
					msg2.obj = mResInfo;
					try {
						mExerciseMessenger.send(msg2);
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}
				break;
			}
			}
		}

	}
	
	@Override
	protected void onDestroy() {
		// Frees both background bitmaps, the shown one and the unused one, since
		// initBgAndProgressBar decodes both.
		if(mBgBmpList!=null){
			synchronized (mBgBmpList) {
				for (Bitmap b : mBgBmpList) {
					if (b != null && !b.isRecycled()) {
						b.recycle();
					}
				}
			}
		}
		super.onDestroy();
	}
	
	private void initUI() {
		mProgressBar = (ProgressBar) findViewById(R.id.talk_entrance_progress_bar);
		mDownloadText = (TextView) findViewById(R.id.talk_entrance_download_text);
		mBackground=(ImageView) findViewById(R.id.talkentrance_bg);
		initBgAndProgressBar();
	}
	
	/**
	 * Passes the resource info under the key "info" and finishes this activity, so backing out of
	 * the exam does not return here.
	 */
	private void gotoExamPage(){
		
		Intent intent = new Intent(this, SimExamActivity.class);//跳转
		Bundle bundle=new Bundle();
		bundle.putSerializable("info", mResInfo);
		intent.putExtras(bundle);
		this.startActivity(intent);
		this.finish();
		
	}
	
	private List<Bitmap> mBgBmpList;
	private List<Drawable> mProgressBarDrawList;

	private void initBgAndProgressBar(){
		mBgBmpList = new ArrayList<Bitmap>();
		mBgBmpList.add(BitmapUtils.readBitmap(this, R.drawable.day1));
		mBgBmpList.add(BitmapUtils.readBitmap(this, R.drawable.day2));
		
		mProgressBarDrawList=new ArrayList<Drawable>();
		mProgressBarDrawList.add(getResources().getDrawable(R.drawable.progress_bar_red));
		mProgressBarDrawList.add(getResources().getDrawable(R.drawable.progress_bar_yellow));
		
		// Math.random() times 2, cast to int, gives 0 or 1. The same index picks from both lists,
		// so each background comes with its own progress colour, and the lists must stay the same
		// length.
		int index=(int) (Math.random()*mBgBmpList.size());
		
		Bitmap bg = mBgBmpList.get(index);
		mBackground.setBackgroundDrawable(new BitmapDrawable(bg));
		
		Drawable pd=mProgressBarDrawList.get(index);
		mProgressBar.setProgressDrawable(pd);
	}

	@Override
	public byte activityId() {
		return 38;
	}
	
	/**
	 * While canBeBack is false, the back key does nothing.
	 */
	@Override
	public void onBackPressed() {
		if(canBeBack){
			super.onBackPressed();
		}
	}
	
	
}

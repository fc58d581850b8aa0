/*
 * Shows a swipeable gallery of image pages with text captions, built from a zip resource that is
 * downloaded and extracted on first use. initData derives the zip path and extraction directory
 * from the resource id. If the zip already exists, showData runs at once; otherwise a
 * ZipDownloader starts and reports through downloadListener. The listener posts message codes to
 * mHandler, so showData and the toasts run on the thread that created the handler. showData counts
 * the extracted files at two per page and gives GalleryPagerAdapter one directory entry per page.
 * The adapter then loads "<position>.txt" and "<position>.jpg" or ".png" from that directory.
 */
package com.iflytek.elpmobile.englishweekly.ui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.iflytek.elpmobile.englishweekly.R;
import com.iflytek.elpmobile.englishweekly.common.data.ImgGallryResourceInfo;
import com.iflytek.elpmobile.englishweekly.ui.base.BaseActivity;
import com.iflytek.elpmobile.englishweekly.ui.base.CustomToast;
import com.iflytek.elpmobile.englishweekly.ui.base.LoadingDialog;
import com.iflytek.elpmobile.englishweekly.utils.BaseGlobalVariablesUtil;
import com.iflytek.elpmobile.utils.BitmapUtils;
import com.iflytek.elpmobile.utils.network.ZipDownloader;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ImageGallryActivity extends BaseActivity implements View.OnClickListener{
	/**
	 * Intent extra key for the Messenger that receives the resource id after a successful
	 * extraction.
	 */
	public static final String BUNDLE_DOWNLOAD_MESSENGER = "bundle_download_messenger";
	private Messenger downloadMessenger;

	private ViewPager imagesPager;
	private ImageView backBtn;
	private TextView titleTxt;
	private GalleryPagerAdapter mAdapter;
	private ArrayList<String> list;
	private ImgGallryResourceInfo resInfo;
	private ZipDownloader mZipDownloader;
	private String unzipSavedFile;
	private String zipDownloadFile;
	private LoadingDialog mLoadingDialog;
	
	/**
	 * Message codes passed from downloadListener to mHandler.
	 */
	private final int UNZIP_SUCESS = 1001;
	private final int UNZIP_FAIL = 1002;
	private final int DOWNLOAD_FAIL = 1003;
	/**
	 * Created while the activity is being built, so it uses that thread's looper and turns
	 * download callbacks into UI work there.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case UNZIP_SUCESS:
				showData();
				break;
			case UNZIP_FAIL:
				CustomToast.showToast(getApplicationContext(), "资源解压失败", 500);
				break;
			case DOWNLOAD_FAIL:
				CustomToast.showToast(getApplicationContext(), "资源下载失败", 500);
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_gallry_layout);
		initView();
		initData();
	}

	private void initView() {
		backBtn = (ImageView) findViewById(R.id.imageViewGoBack);
		titleTxt = (TextView) findViewById(R.id.title);
		imagesPager = (ViewPager) findViewById(R.id.vPager);
		backBtn.setOnClickListener(this);
		titleTxt.setText("画廊角");
	}

	private void initData() {
		list = new ArrayList<String>();
		// getExtras() must be non-null here; a missing Messenger leaves downloadMessenger null,
		// and it is checked before use.
		downloadMessenger = (Messenger) getIntent().getExtras().getParcelable(BUNDLE_DOWNLOAD_MESSENGER);
		resInfo = (ImgGallryResourceInfo) getIntent().getSerializableExtra("info");
		if (resInfo != null) {
			// unzipSavedFile is the directory the downloader extracts into and showData reads;
			// zipDownloadFile is where the archive is stored.
			unzipSavedFile = BaseGlobalVariablesUtil.getResourcePath() + "/" + resInfo.mResId;
			zipDownloadFile = BaseGlobalVariablesUtil.getZipPath() + File.separator + resInfo.mResId + ".zip";
			// An existing archive is taken to mean extraction already happened, so showData reads
			// the directory without extracting again.
			if (new File(zipDownloadFile).exists()) {
				showData();
			} else {
				mLoadingDialog = new LoadingDialog(this);
				mLoadingDialog.showDialog("资源加载中……", true);
				String url = resInfo.mUrlPrefix + "/" + resInfo.IMAGEGALLERY_FILE_NAME;
				mZipDownloader = new ZipDownloader(url, resInfo.mResId, zipDownloadFile, unzipSavedFile, downloadListener);
				mZipDownloader.startDownload();
			}
		}
		
	}

	/**
	 * If the extraction directory does not exist, no adapter is set and the pager stays empty.
	 */
	private void showData() {
		String dir = unzipSavedFile;
		File resFile = new File(dir);
		if (resFile.exists()) {
			// Page count is the file count halved with integer division; for example, 7 files give
			// 3 pages (positions 0 to 2). Every list entry is the same directory, and the position
			// selects the files.
			int size = resFile.listFiles().length;
			// each page has an image file and a text file
			for (int i = 0; i < size / 2; i++) {
				list.add(dir);
			}
			mAdapter = new GalleryPagerAdapter(list);
			imagesPager.setAdapter(mAdapter);
			imagesPager.setCurrentItem(0);
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public byte activityId() {
		return 55;
	}

	class GalleryPagerAdapter extends PagerAdapter {
		private List mList;
		/**
		 * Holds only the most recently loaded bitmap; each instantiateItem overwrites it.
		 */
		private Bitmap bm;

		public GalleryPagerAdapter(List list) {
			this.mList = list;
		}
		
		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0.equals(arg1);
		}

		@Override
		public int getCount() {
			return mList != null ? mList.size() : 0;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View view = LayoutInflater.from(ImageGallryActivity.this).inflate(R.layout.image_gallry_item, container, false);
			ImageView image = (ImageView) view.findViewById(R.id.image);
			TextView current = (TextView) view.findViewById(R.id.current);
			TextView total = (TextView) view.findViewById(R.id.total);
			TextView info = (TextView) view.findViewById(R.id.info);
			// One-based counter over the list size; position 2 of 5 shows "3" and "5".
			current.setText(new StringBuilder().append(position + 1).toString());
			total.setText(new StringBuilder().append(mList.size()).toString());
			// Caption files are named by zero-based position, so page 0 reads "<dir>/0.txt".
			String infoStr = readLocalTxt(mList.get(position) + "/" + position + ".txt");
			info.setText(infoStr);

			//设置ImageView与父窗口宽度并且高度自适应
			DisplayMetrics metric = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metric);
			int width = metric.widthPixels;
			
			// A .jpg wins over a .png for the same position; if neither exists, the ImageView
			// keeps its layout defaults and shows no image.
			if (new File(mList.get(position) + "/" + position + ".jpg").exists()) {
				bm = BitmapUtils.getBitmap(mList.get(position) + "/" + position + ".jpg");
				image.setImageBitmap(bm);
				// Scales the height to keep the aspect ratio at full screen width; with width 1080
				// and a 540×300 bitmap, 1080/540×300 gives 600. The float cast stops the ratio
				// from truncating to an integer.
				int height = (int) ((float)width / bm.getWidth() * bm.getHeight());
				image.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height));
			} else if (new File(mList.get(position) + "/" + position + ".png").exists()) {
				bm = BitmapUtils.getBitmap(mList.get(position) + "/" + position + ".png");
				image.setImageBitmap(bm);
				int height = (int) ((float)width / bm.getWidth() * bm.getHeight());
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
				// Only PNG pages get this 40-pixel top margin, set in raw pixels rather than dp.
				layoutParams.topMargin = 40;
				image.setLayoutParams(layoutParams);
			} 
			((ViewPager) container).addView(view, 0);
			return view;
		}
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.imageViewGoBack:
			this.finish();

		default:
			break;
		}

	}

	/**
	 * Returns the file's lines, each followed by '\n'. A missing or empty file gives "". If the
	 * parent directory is absent, it is created and "" is returned without reading. An IOException
	 * keeps whatever was read before it.
	 */
	private String readLocalTxt(String textLocalPath) {
		StringBuffer questionStr = new StringBuffer("");
		File txtFile = new File(textLocalPath);
		File parent = txtFile.getParentFile();
		if (!parent.exists()){
			parent.mkdirs();
		} else {
			// 文件存在,读取内容,并返回.
			if (txtFile.exists() && txtFile.length() > 0) {
				try {
					BufferedReader reader = new BufferedReader(new FileReader(txtFile));// 文本文件
					String temp = null;
					while ((temp = reader.readLine()) != null) {
						questionStr.append(temp + '\n');
					}
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			return questionStr.toString();
		}
		
		return "";
	}

	/**
	 * The failure and unzip-complete callbacks close the loading dialog, if one was created,
	 * before posting to mHandler. Start, progress, download-complete and cancel do nothing.
	 */
	private ZipDownloader.OnZipDownloadListener downloadListener = new ZipDownloader.OnZipDownloadListener() {
		@Override
		public void onUnZipFailed(String resId) {
			if (mLoadingDialog != null) {
				mLoadingDialog.dismissDialog();
			}
			mHandler.sendEmptyMessage(UNZIP_FAIL);
		}
		
		@Override
		public void onUnZipComplete(String resId) {
			if (mLoadingDialog != null) {
				mLoadingDialog.dismissDialog();
			}
			mHandler.sendEmptyMessage(UNZIP_SUCESS);
			
			// Tells the launching side which resource finished by putting resId in obj; what is
			// left at 0.
			if (downloadMessenger != null) {
				Message msg = Message.obtain();
				msg.obj = resId;
				try {
					downloadMessenger.send(msg);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		}
		
		@Override
		public void onDownloadStart(String resId) {
			
		}
		
		@Override
		public void onDownloadProgress(String resId, int progress) {
			
		}
		
		@Override
		public void onDownloadFailed(String resId) {
			if (mLoadingDialog != null) {
				mLoadingDialog.dismissDialog();
			}
			mHandler.sendEmptyMessage(DOWNLOAD_FAIL);
		}
		
		@Override
		public void onDownloadComplete(String resId) {
		}
		
		@Override
		public void onDownloadCancel(String resId) {
			
		}
	};

}

/*
 * Fetches a recommended-app list as JSON, turns it into Apk3rdInfo objects, and loads each app's
 * icon for display. readApk3rd starts an HTTP GET on the URL built in the constructor, and the
 * caller passes the returned text to parseApk3rd. The static image methods create a GetImageHelper
 * per Apk3rdInfo. It first looks for a cached PNG under the temp path's 3rd directory, otherwise
 * fetches the image on a background thread and posts it to the static mHeadBizHandler. The Context
 * captured by the first constructor call is shared by all helpers and is needed for the fallback
 * drawable.
 */
package com.iflytek.elpmobile.englishweekly.apk_3rd.dao;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import com.iflytek.elpmobile.englishweekly.R;
import com.iflytek.elpmobile.englishweekly.apk_3rd.model.Apk3rdInfo;
import com.iflytek.elpmobile.englishweekly.utils.BaseGlobalVariablesUtil;
import com.iflytek.elpmobile.utils.BitmapUtils;
import com.iflytek.elpmobile.utils.network.HTTPUtils;
import com.iflytek.elpmobile.utils.network.TaskInfo;
import com.iflytek.elpmobile.utils.network.model.NetworkStatusListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Apk3rdHelper {

	/**
	 * Static and set only once, by the first constructor call; later contexts are ignored, and
	 * getBitmapByUrlFromFile fails until some Apk3rdHelper has been constructed.
	 */
	private static Context mContext;

	/**
	 * 为获取的图片发送消息通知界面改变
	 */
	private static Handler mHeadBizHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// msg.obj must be the two-element array built in getHeadImage: index 0 is the target
			// ImageView, index 1 the fetched Bitmap; a null bitmap leaves the view unchanged.
			Object[] objs = ((Object[]) msg.obj);
			ImageView iv = (ImageView) objs[0];
			Bitmap path = (Bitmap) objs[1];
			if (path != null) {
				iv.setImageBitmap(path);
			}
		}
	};

	/**
	 * 下载3rdApk的链接地址
	 */
	private String APK3URL = null;

	/**
	 * Substituted into the appid query parameter when the constructor builds the list URL.
	 */
	int appId = 1000;

	/**
	 * 创建一个辅助信息类
	 */
	public Apk3rdHelper(Context context) {
		// The host and appId are formatted into the request URL, so setURL afterwards is the only
		// way to point readApk3rd elsewhere.
		setURL(String.format("%s/message/apprecom.php?appid=%s", "http://recommend.example/", appId));
		if(mContext == null){
			mContext = context;
		}
	}
	/**
	 * 获取URL
	 * @return
	 */
	public String getURL() {
		return APK3URL;
	}
	/**
	 * 设置URL
	 * @param aRURL
	 */
	public void setURL(String aRURL) {
		APK3URL = aRURL;
	}
	/**
	 * 解析任务返回值, 转换为列表
	 */
	public List<Apk3rdInfo> parseApk3rd(String data) {
		List<Apk3rdInfo> list;
		try {
			// Any failure, including malformed JSON, a missing key in any entry or null data,
			// discards the whole list and yields an empty one rather than a partial result.
			list = Analysis(data);
		} catch (Exception e) {
			e.printStackTrace();
			list = new ArrayList<>();
		}
		return list;
	}

	public static List<Apk3rdInfo> parseResult(JSONObject restult) {
		List<Apk3rdInfo> list;
        try {
            // Same entry mapping as Analysis but on an already parsed object; a null argument or
            // missing "result" array is caught and returns an empty list.
            JSONArray jsonArray = restult.getJSONArray("result");
            list = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
            	JSONObject jsonObject = jsonArray.getJSONObject(i);
            	Apk3rdInfo info = new Apk3rdInfo();
				info.setTitle(jsonObject.getString("title"));
				// All spaces are stripped from the memo, so "Learn English fast" is stored as
				// "LearnEnglishfast".
				info.setMemo(jsonObject.getString("memo").replace(" ", ""));
				info.setPackageName(jsonObject.getString("packetname"));
				info.setClassName(jsonObject.getString("classname"));
				info.setImageUrl(jsonObject.getString("imageurl"));
				info.setApkUrl(jsonObject.getString("apkurl"));
				list.add(info);
	        }
        } catch (Exception e) {
            e.printStackTrace();
            list = new ArrayList<>();
        }
		return list;
	}

	/**
	 * 读取Apk3rd
	 * @param listener 监听器
	 */
	public void readApk3rd(NetworkStatusListener listener) {
		HTTPUtils.httpGet(getURL(), listener);
	}

	/**
	 * 对JSON进行解析，通过键值组对返回辅助对象
	 * @throws JSONException 
	 */
	private List<Apk3rdInfo> Analysis(String jsonStr) throws JSONException {
		// Each getString throws JSONException when a key is absent, which parseApk3rd catches.
		JSONObject jsonResult = new JSONObject(jsonStr.toString());
		JSONArray jsonArray = jsonResult.getJSONArray("result");
		List<Apk3rdInfo> list = new ArrayList<>();
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject jsonObject = jsonArray.getJSONObject(i);
			Apk3rdInfo info = new Apk3rdInfo();
			info.setTitle(jsonObject.getString("title"));
			info.setMemo(jsonObject.getString("memo").replace(" ", ""));
			info.setPackageName(jsonObject.getString("packetname"));
			info.setClassName(jsonObject.getString("classname"));
			info.setImageUrl(jsonObject.getString("imageurl"));
			info.setApkUrl(jsonObject.getString("apkurl"));
			GetImageHelper helper = new GetImageHelper(info);
			list.add(info);
		}
		return list;
	}

	public static void setBitmapByUrl(ImageView iv, Apk3rdInfo info) {
		// Reads the cached PNG if present, otherwise starts a network fetch that updates iv later
		// on the handler's thread.
		GetImageHelper helper = new GetImageHelper(info);
		helper.setBitmapByUrl(iv);
	}
	
	/**
	 * 从文件来获取图片
	 * @param info
	 */
	public static Bitmap getBitmapByUrlFromFile(
			Apk3rdInfo info) {
		GetImageHelper helper = new GetImageHelper(info);
		// Never returns null from a missing file, because GetImageHelper falls back to the bundled
		// download image.
		return helper.getBitmapByUrlFromFile(info);
	}
	
	
	/**
	 * Binds one Apk3rdInfo to its image URL and its cache file path, computed once in the
	 * constructor.
	 */
	static class GetImageHelper {
		
		/**
		 * 图片路径的URL
		 */
		String mImageUrl = null;

		/**
		 * 文件保存路径
		 */
		private String mFilePath = null;

		/**
		 * 显示图片的组件
		 */
		private ImageView mImageView = null;
		/**
		 * 应用信息
		 */
		private Apk3rdInfo mInfo = null;
		
		public GetImageHelper(Apk3rdInfo info) {
			mInfo = info;
			mImageUrl = info.getImageUrl();
			// The cache file name depends only on the title, so two apps with the same title share
			// one PNG.
			mFilePath = BaseGlobalVariablesUtil.getELPTempPath() + "/3rd/" + fileNameOf(mInfo.getTitle()) + ".png";
		}

		/**
		 * 取标题的最后一段作为文件名, 使文件保存在3rd目录下
		 */
		private static String fileNameOf(String title) {
			// Keeps only the last path segment, so a title such as "a/b" gives "b" and the file
			// stays directly in 3rd; a null title becomes "null".
			return new File(String.valueOf(title)).getName();
		}

		/**
		 * 消息机制
		 */
		final Handler mHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				// Progress callbacks from the download arrive through mListener and are handed to
				// setProcess on the thread that owns this handler.
				TaskInfo task = (TaskInfo)msg.obj;
				setProcess(task);
			}

		};
		
		/**
		 * 监听器
		 */
		final NetworkStatusListener mListener = new NetworkStatusListener() {

			@Override
			public void onProcess(TaskInfo info) {
				mHandler.sendMessage(mHandler.obtainMessage(0, info));
			}

		};

		/**
		 * 设置进度
		 */
		final void setProcess(TaskInfo info) {
			
		}
		
		/**
		 * 优先从文件中读取, 否则从网络获取并下载
		 * @param iv
		 */
		public void setBitmapByUrl(ImageView iv) {
			
			File tempFile = new File(mFilePath);
			// 优先读取文件
			if (tempFile.exists()) {
				// When the file exists but decodes to null, control falls through and the image is
				// downloaded again to the same path.
				Bitmap bm = BitmapUtils.getBitmap(mFilePath);
				if(bm != null){
					iv.setImageBitmap(bm);
					return;
				}
			} else {
				// When no cache file exists, the image is fetched for display on a background
				// thread and is also downloaded to mFilePath below, so both run.
				getHeadImage(iv, mHeadBizHandler);
			}
			
			mImageView = iv;
			// The 3rd directory may not exist on first use, and the download cannot write the file
			// without it.
			if (!tempFile.getParentFile().exists()) {
				tempFile.getParentFile().mkdirs();
			}
			
			HTTPUtils.download(mImageUrl, mFilePath, mListener);
		}
		
		
		/**
		 * 在后台线程从网络获取图片, 并通过handler通知界面
		 */
		private void getHeadImage(final ImageView iv, final Handler handler) {
			// Without a URL no thread is started and the ImageView keeps its current image.
			if (mImageUrl == null || mImageUrl.isEmpty()) {
				return;
			}
			new Thread() {

				public void run() {
					Bitmap bmp = null;
					try {
						bmp = BitmapUtils.getImageFromNet(mImageUrl);
					} catch (Exception e) {
						e.printStackTrace();
					}
					// A failed fetch has already been logged, and no message is sent in that case,
					// so mHeadBizHandler only ever receives non-null bitmaps.
					if (bmp != null) {
						Object[] objs = new Object[2];
						objs[0] = iv;
						objs[1] = bmp;
						Message msg = Message.obtain();
						msg.obj = objs;
						handler.sendMessage(msg);
					}
				}
			}.start();
		}
		
		/**
		 * 直接从文件中读取
		 * @param info
		 */
		public Bitmap getBitmapByUrlFromFile(Apk3rdInfo info) {
			Bitmap bm = null;
			File tempFile = new File(mFilePath);
			
			if (tempFile.exists()) {
				bm = BitmapUtils.getBitmap(mFilePath);
			}
			
			// Covers both a missing cache file and one that decodes to null.
			if(bm == null){
				bm=BitmapFactory.decodeResource(mContext.getResources(),
                        R.drawable.apk_download_image);
			}
			
			return bm;
		}
	}
	
}

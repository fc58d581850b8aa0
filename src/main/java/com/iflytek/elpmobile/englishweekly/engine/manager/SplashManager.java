/*
 * Keeps the app's splash image on local storage and supplies it as a Bitmap. getNewestSplashPic
 * asks NetworkManager for the current picture sized to the screen height and derives a .splash
 * file name from the returned URL. If that file is not yet stored, it downloads the picture on a
 * new thread, which then deletes every other file in the splash folder. getLocalSplash decodes
 * whatever .splash file is present and falls back to the bundled welcome_bg drawable.
 */
package com.iflytek.elpmobile.englishweekly.engine.manager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.iflytek.elpmobile.englishweekly.R;
import com.iflytek.elpmobile.englishweekly.engine.AppEngine;
import com.iflytek.elpmobile.englishweekly.engine.IManager;
import com.iflytek.elpmobile.englishweekly.engine.network.ResponseHandler;
import com.iflytek.elpmobile.englishweekly.utils.BaseGlobalVariablesUtil;
import com.iflytek.elpmobile.utils.BitmapUtils;
import com.iflytek.elpmobile.utils.Logger;
import com.iflytek.elpmobile.utils.OSUtils;
import com.iflytek.elpmobile.utils.StringUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

public class SplashManager implements IManager{

	private Context mContext;
	
	public SplashManager(Context context) {
		mContext=context;
		// mkdir creates only the last folder level, so the parent of the splash path has to exist
		// already.
		File splashPath=new File(BaseGlobalVariablesUtil.getSplashPicPath());
		if(!splashPath.exists()){
			splashPath.mkdir();
		}
	}
	
	public void getNewestSplashPic(){
		// The manager with id 1 is cast to NetworkManager, so that registration must hold for this
		// call to work.
		NetworkManager netManager=(NetworkManager) AppEngine.getInstance().getManager((byte) 1);
		netManager.getNewestSplashPic(OSUtils.getScenceHeight(), new ResponseHandler.commonHandler() {
			
			@Override
			public void onSuccess(String responseBody) {
				// The response body is used as the image URL; a null name means no usable name
				// came from the URL, and nothing is downloaded.
				String splashName=getSplashName(responseBody);
				if(!StringUtils.isEmpty(splashName)){
					String splashPath=BaseGlobalVariablesUtil.getSplashPicPath() + File.separator +splashName;
					File picFile=new File(splashPath);
					// A stored file with the same name means the picture is already local, so no
					// download starts.
					if(!picFile.exists()){
						new Thread(new DownloadRunnable(responseBody, splashName)).start();
					}
				}
			}
			
			@Override
			public void onFailed(String failedReason) {
				Logger.d("SplashManager", "onfailed,failed reason=" + failedReason);
			}
		});
	}
	
	public Bitmap getLocalSplash(){
		Bitmap splash = null;
		File localDir=new File(BaseGlobalVariablesUtil.getSplashPicPath());
		File[] files=localDir.listFiles();
		if(files!=null && files.length>0){
			for(File f:files){
				// Each .splash file is decoded in turn and the last one wins. The if has no
				// braces, so it guards the whole try that follows.
				if(!StringUtils.isEmpty(f.getName()) && f.getName().endsWith(".splash"))
				try {
					splash=BitmapFactory.decodeStream(new FileInputStream(f));
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
			}
		}
		// This fallback covers an empty folder, a folder with no .splash file, and a file that
		// fails to decode.
		if(splash==null){
			splash=BitmapUtils.readBitmap(mContext, R.drawable.welcome_bg);
		}
		return splash;
	}
	
	// 取 "image/" 之后第一个与最后一个 "/" 之间的部分作为文件名
	private String getSplashName(String fileUrl){
		// For a URL ending in image/abc123/pic.jpg, the part from image/ on is
		// image/abc123/pic.jpg, the text between its first and last slash is abc123, and the name
		// becomes abc123.splash. A URL without image/, or with no second slash after it, throws
		// and is caught, giving null. The canonical path check turns any name that resolves
		// outside the splash folder, for example through .., into null.
		String splashName=null;
		try
		{
			String imagePart=fileUrl.substring(fileUrl.indexOf("image/"));
			splashName=imagePart.substring(imagePart.indexOf("/") + 1, imagePart.lastIndexOf("/"))+".splash";
			String splashDir=BaseGlobalVariablesUtil.getSplashPicPath();
			String basePath=new File(splashDir + File.separator).getCanonicalPath();
			// Appending the separator keeps a sibling folder, whose name merely starts with the
			// splash folder's name, from passing the prefix test.
			if(!basePath.endsWith(File.separator)){
				basePath=basePath + File.separator;
			}
			String targetPath=new File(splashDir + File.separator + splashName).getCanonicalPath();
			if(!targetPath.startsWith(basePath)){
				splashName=null;
			}
		}
		catch (Exception e) {
			splashName=null;
		}
		return splashName;
	}
	
	/**
	 * Downloads and stores one picture away from the calling thread.
	 */
	private class DownloadRunnable implements Runnable{
		private String downUrl;
		private String saveName;
		
		public DownloadRunnable(String downLoadUrl,String name){
			downUrl=downLoadUrl;
			saveName=name;
		}
		
		@Override
		public void run() {
			// loadImageSync blocks this thread until the image loads; a null result leaves the
			// folder untouched.
			Bitmap bm = ImageLoader.getInstance().loadImageSync(downUrl);
			if(bm!=null){
				
				//保存到本地
				BitmapUtils.saveFile(bm, BaseGlobalVariablesUtil.getSplashPicPath() + File.separator +saveName);
				
				//删除多余的文件
				File localDir=new File(BaseGlobalVariablesUtil.getSplashPicPath());
				File[] files=localDir.listFiles();
				// Removes every other file in the folder, so only the picture just saved remains
				// for getLocalSplash.
				for(File file:files){
					if(!StringUtils.isEqual(file.getName(), saveName)){
						file.delete();
					}
				}
			}
		}
	}

	/**
	 * Id 3 identifies this manager among IManager instances.
	 */
	@Override
	public byte managerId() {
		return 3;
	}

}

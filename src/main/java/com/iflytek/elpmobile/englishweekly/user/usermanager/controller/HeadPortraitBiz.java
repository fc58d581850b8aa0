/*
 * Keeps a user's avatar image on disk and shows it in image views. A shared instance holds two
 * paths set by setPath, a temporary file and a root folder, and both stay empty until it is
 * called. Downloaded bytes or a bitmap go into the temporary file first. savePhotoToLocal then
 * decodes that file and saves the bitmap under the root folder, in a file named by
 * PackageUtils.getMd5 of the username. The view setters decode these files and leave the view
 * unchanged when a file is missing or does not decode.
 */
package com.iflytek.elpmobile.englishweekly.user.usermanager.controller;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.iflytek.elpmobile.utils.BitmapUtils;
import com.iflytek.elpmobile.utils.PackageUtils;
import com.iflytek.elpmobile.utils.ReadFileUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class HeadPortraitBiz
{	
	/**
	 * Created on the first getInstance call and reused after that.
	 */
	private static HeadPortraitBiz sHeadBiz = null;
	private String mTempFilePath = "";
	private String mRootDirPath = "";
	
	private HeadPortraitBiz() {};

	/**<p>方法说明：获取对象
	 */
	public static HeadPortraitBiz getInstance()
	{
		if(sHeadBiz == null)
		{
			sHeadBiz = new HeadPortraitBiz();
			
		}
		return sHeadBiz;
	}
	
	/**<p>方法说明：设置缓存路径
	 */
	public void setPath(String tempFilePath, String rootDirPath)
	{
		mTempFilePath = tempFilePath;
		mRootDirPath = rootDirPath;
	}
	/**<p>方法说明：返回头像文件夹
	 */
	public String getRootDirPath()
	{
		return mRootDirPath;
	}
	
	/**<p>方法说明：获取临时文件的路径
	 */
	public String getTempFilePath()
	{
		return mTempFilePath;
	}
	
	/**<p>方法说明：获取头像的绝对路径
	 */
	public String getHeadFullPath(String username)
	{
		// For root "/a/head" and username "tom" this gives "/a/head/" followed by getMd5("tom"),
		// so a given username always maps to the same file.
		return getRootDirPath() + File.separator+ PackageUtils.getMd5(username);
	}
	
	/**<p>方法说明：判断头像是否存在
	 */
	public boolean isHeadPortraitExist(String username)
	{
		String fileName = getHeadFullPath(username);
		File file = new File(fileName);
		return file.exists();
	}
	
	/**<p>方法说明：设置tempImageView
	 */
	public void setTempImageView(ImageView iv)
	{
		Bitmap bm = getBitmapFile(mTempFilePath);
		if(bm != null)
		{
			iv.setImageBitmap(bm);
		}
	}
	
	/**<p>方法说明：设置头像
	 */
	public void setImageView(ImageView iv, String username, int defaultID)
	{
		// An empty username with a nonzero resource shows the default image. With defaultID 0 it
		// falls through and looks up the file for the empty name.
		if(username.equals("") && defaultID != 0)
		{
			iv.setImageResource(defaultID);
			return;
		}
		
		String path = getHeadFullPath(username);
		
		Bitmap bm = getBitmapFile(path);
		// When there is no bitmap, the view keeps whatever image it already had.
		if(bm != null)
		{
			iv.setImageBitmap(bm);
		}
	}
			
	/**<p>方法说明：保存头像到本地
	 */
	public void savePhotoToLocal(String username)
	{
		// Nothing is written unless the temporary file exists and decodes.
		Bitmap bm = getBitmapFile(mTempFilePath);
		if(bm != null)
		{
			BitmapUtils.saveFile(bm, getHeadFullPath(username));
		}
	}
	
	/**<p>方法说明：保存到临时文件中
	 */
	public void saveTempFile(Bitmap bm)
	{
		BitmapUtils.saveFile(bm, mTempFilePath);
	}
	
	/**<p>方法说明：下载文件
	 * @param byteArray 写入临时文件的数据
	 * @return 是否写入成功
	 */
	public boolean downloadFile(byte[] byteArray)
	{
		boolean complete=false;
	    File file=new File(mTempFilePath);
	    File parent = file.getParentFile();
	    // Missing parent folders are created and any old temporary file is removed before writing.
	    if(parent != null && !parent.exists())
	    {
	    	file.getParentFile().mkdirs();
	    }
	    if(file.exists())
	    {
	    	file.delete();
	    }
	    ByteArrayInputStream is=null;
	    FileOutputStream fo=null;
	    try 
	    {
		    is = new ByteArrayInputStream(byteArray);
			fo =new FileOutputStream(file);
		    // The bytes are copied in chunks of up to 1024 bytes. complete turns true only after
		    // the flush succeeds, so a printed IOException makes the method return false.
		    byte[] buffer = new byte[1024];
		    int len = 0;
		    while((len = is.read(buffer)) != -1)
		    {
		    	fo.write(buffer, 0, len);
		    }
		    fo.flush();
		    complete=true;
		}
		catch (FileNotFoundException e) 
		{
			e.printStackTrace();
		}
		catch (IOException e) 
		{
			e.printStackTrace();
		}
		finally
		{
			// Errors while closing are printed but do not change the returned result.
			try
			{
				if(fo != null)
				{
					fo.close();
				}
				if(is != null)
				{
					is.close();
				}
			}
			catch(IOException e)
			{
				e.printStackTrace();
			}
		}
	    return complete;
	}
	
	public boolean copyFile(File source, File target) 
	{
		boolean bRet=false;
		// A source that is missing, not a regular file or unreadable returns false without
		// touching the target.
		if (!source.exists())
			bRet=false;
		else if (!source.isFile()) 
			bRet=false;
		else if (!source.canRead()) 
			bRet=false;
		else
			{
				File parent = target.getParentFile();
				if(parent != null && !parent.exists())
				{
					target.getParentFile().mkdirs();
				}
				if(target.exists())
				{
					target.delete();
				}
				FileInputStream fi = null;
				FileOutputStream fo = null;
				try
				{
					// Set before the streams open, so any exception caught below resets it to
					// false.
					bRet = true;
					fi = new FileInputStream(source);
					fo = new FileOutputStream(target);
					byte[] buffer = new byte[1024];
					int len = 0;
					while ((len = fi.read(buffer)) != -1) 
					{
						fo.write(buffer, 0, len);
					}
					fo.flush();
				} 
				catch (FileNotFoundException ex)
				{
					ex.printStackTrace();
					bRet = false;
				} 
				catch (IOException ex)
				{
					ex.printStackTrace();
					bRet = false;
				} 
				finally
				{
					ReadFileUtils.closeCloseable(fo);
					ReadFileUtils.closeCloseable(fi);
				}
			}
			return bRet;

	}
	
	/**
	 * Returns null when the file is missing or when BitmapUtils.getBitmap gives null.
	 */
	private Bitmap getBitmapFile(String path) 
	{
		File f = new File(path);
		if (f.exists()) 
		{
			Bitmap bm =  BitmapUtils.getBitmap(path);
			if(bm != null)
			{
				return bm;	
			}
		}
		return null;
	}

}

/*
 * Serializable record describing one downloadable plugin: its name, .apk file name, version name
 * and code, download URL, metadata key, description and MD5. WeeklyPluginManager looks entries up
 * by metadata and compares their version code with the local archive.
 */
package com.iflytek.elpmobile.englishweekly.engine.apkplug;

import java.io.Serializable;

public class WeeklyPluginInfo implements Serializable {
	
	/**
	 * Fixed so that serialized instances stay readable after the class changes.
	 */
	private static final long serialVersionUID = -5001721309069728847L;
	

	String mPluginName;

	String mApkFileName;

	String mPluginVersion;

	/**
	 * Minimum version code; isPluginLoaded deletes a local archive whose versionCode is lower than
	 * this.
	 */
	int mVersionCode;

	String mDownUrl;

	/**
	 * The key that getPlugInfoByMetadata matches against.
	 */
	String mMetaData;
	
	String mDescription;

	String mMd5;

	public WeeklyPluginInfo() {
		
	}

	public void setPluginName( String name )
	{
		mPluginName = name;
	}

	public String getPluginName()
	{
		return mPluginName;
	}

	public void setApkFileName( String name )
	{
		mApkFileName = name;
	}

	public String getApkFileName()
	{
		return mApkFileName;
	}

	public void setPluginVersion( String version )
	{
		mPluginVersion = version;
	}

	public String getPluginVersion()
	{
		return mPluginVersion;
	}

	public void setVersionCode( int version )
	{
		mVersionCode = version;
	}

	public int getVersionCode()
	{
		return mVersionCode;
	}

	public void setDownUrl( String url )
	{
		mDownUrl = url;
	}

	public String getDownUrl()
	{
		return mDownUrl;
	}

	public void setMetadata( String meta )
	{
		mMetaData = meta;
	}

	public String getMetadata()
	{
		return mMetaData;
	}

	public void setDescription( String des )
	{
		this.mDescription = des;
	}

	public String getDescription()
	{
		return this.mDescription;
	}

	public void setMd5( String md5 )
	{
		this.mMd5 = md5;
	}

	public String getMd5()
	{
		return this.mMd5;
	}
}

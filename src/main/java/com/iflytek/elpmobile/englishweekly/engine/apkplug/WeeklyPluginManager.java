/*
 * Keeps the in-memory list of plugin descriptions that callers look up by metadata.
 * getPluginsOnServer fills the list from the plugins database table. When the network call
 * succeeds, it replaces the list with the server's list and writes each entry back to the table.
 * isPluginLoaded uses the list to decide whether the .apk already in the plugin directory can be
 * used, and deletes an outdated or unreadable copy.
 */
package com.iflytek.elpmobile.englishweekly.engine.apkplug;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.iflytek.elpmobile.englishweekly.db.PluginsTableManager;
import com.iflytek.elpmobile.englishweekly.engine.AppEngine;
import com.iflytek.elpmobile.englishweekly.engine.IManager;
import com.iflytek.elpmobile.englishweekly.engine.manager.DBManager;
import com.iflytek.elpmobile.englishweekly.engine.manager.NetworkManager;
import com.iflytek.elpmobile.englishweekly.engine.network.ResponseHandler;
import com.iflytek.elpmobile.englishweekly.utils.BaseGlobalVariablesUtil;
import com.iflytek.elpmobile.utils.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class WeeklyPluginManager implements IManager {
	
	private Context mContext;
	private List<WeeklyPluginInfo> plugins = new ArrayList<WeeklyPluginInfo>();
	
	public WeeklyPluginManager(Context context) {
		this.mContext = context;
	}
	
	/**
	 * Linear scan that returns the first entry whose metadata matches, or null when none does.
	 */
	public WeeklyPluginInfo getPlugInfoByMetadata(String metadata) {
		WeeklyPluginInfo pluginInfo = null;
		for(WeeklyPluginInfo info: plugins) {
			
			if (StringUtils.isEqual(info.getMetadata(), metadata)) {
				pluginInfo = info;
				break;
			}
		}
		
		return pluginInfo;
	}
	
	public void setPlugins( List<WeeklyPluginInfo> _plugins )
	{
		// Stores the caller's list reference as it is, so later changes to that list show up here.
		this.plugins = _plugins;
	}
	
	public void getPluginsOnServer()
	{
		//先从数据库获取插件信息,然后联网获取插件信息，插入到数据库中，并使用list保存到内存
		PluginsTableManager tableManager = (PluginsTableManager)((DBManager)AppEngine.getInstance().getManager((byte) 2)).getTableManager("pluginsTable");
		// The database copy is loaded first, so lookups work before the network reply arrives, or
		// without it.
		this.setPlugins( tableManager.queryAllPlugInfo() );
		
		NetworkManager networkManager = (NetworkManager)AppEngine.getInstance().getManager((byte) 1);
		networkManager.getPluginsOnServer( new ResponseHandler.pluginsResponseHandler() {
			
			@Override
			public void onSuccess(List<WeeklyPluginInfo> _plugins) {
				
				// On success the server list fully replaces the database one. On failure the
				// database list stays in place, because onFailed does nothing.
				WeeklyPluginManager.this.setPlugins(_plugins);
				
				for( WeeklyPluginInfo info : _plugins )
				{
					PluginsTableManager manager = (PluginsTableManager)((DBManager)AppEngine.getInstance().getManager((byte) 2)).getTableManager("pluginsTable");
					manager.insertPlugin( info );
				}
			}
			
			@Override
			public void onFailed(String erro) {
				
			}
		} );
	}
	
	/**
	 * Returns true only when a description exists, its file exists, the archive parses and its
	 * versionCode is at least the required one. For example, with required 5 and local 4, the file
	 * is deleted and false is returned. A missing description or file gives false and deletes
	 * nothing.
	 */
	public boolean isPluginLoaded(String medtadata) {
		
		boolean isLoaded = false;
		
		WeeklyPluginInfo pluginInfo = this.getPlugInfoByMetadata(medtadata);
		if ( null != pluginInfo ) {
			String fileName = pluginInfo.getApkFileName();
			
			File pluginFile = new File(BaseGlobalVariablesUtil.getPluginPath() + File.separator + fileName );
			
			if ( pluginFile.exists() ) {
				
				PackageManager pm = mContext.getPackageManager();
                PackageInfo info = pm.getPackageArchiveInfo( BaseGlobalVariablesUtil.getPluginPath() + File.separator + fileName ,PackageManager.GET_ACTIVITIES );
                
                if ( info != null && info.versionCode >=  pluginInfo.getVersionCode() ) {
                	isLoaded = true;
                } else {
                	pluginFile.delete();
                }
			}
		}
		
		return isLoaded ;
	}
	
	@Override
	public byte managerId() {
		return 4;
	}

}

/*
 * Holds one discussion thread's fields and caches threads in a database table as JSON. cacheThread
 * serializes the whole object with Gson and stores the string with threadId, modifyTime and fid as
 * separate arguments. obtainCache and clearCache reach the same "talkbarThreadsCache" table
 * manager through the DBManager held by AppEngine. parseThreadInfoFromDB rebuilds an instance with
 * org.json, reading keys named after the fields Gson wrote.
 */
package com.iflytek.elpmobile.englishweekly.talkbar.model;

import com.google.gson.Gson;
import com.iflytek.elpmobile.englishweekly.db.ThreadsCacheManager;
import com.iflytek.elpmobile.englishweekly.engine.AppEngine;
import com.iflytek.elpmobile.englishweekly.engine.manager.DBManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 主题信息
 * 
 */

public class ThreadInfo implements Serializable {

	private static final long serialVersionUID = 4791716196868484070L;

	public String threadId = "";//主题id
	public String threadPoster = "";//发起人id
	public String threadPosterNick = "";//发起人昵称
	public String threadPosterAvatar = "";//头像地址
	public String threadTopic = "";//主题内容
	public String threadTextContent;//主题文字内容
	public int replyNum = 0;//回复数量
	public int praiseNum = 0;//点赞数量
	public String createTime = "";//发出时间
	public String modifyTime = "";//修改时间
	/**
	 * Lists start empty rather than null, so parseThreadInfoFromDB can append to them directly.
	 */
	public List<String> threadImageList = new ArrayList<String>();
	public List<ThreadAudioInfo> threadAudioList = new ArrayList<ThreadAudioInfo>();
	public boolean hasSupport = false;//是否支持该主题
	public int isTop = 0;//该主题是否置顶, 1为置顶
	public int isHot = 0;//该主题是否热，1为热
	public String nowTime = ""; //服务器当前时间戳
	public String tagName = "";//标签名，四级词汇...
	public String tag = "";//标签
	/**
	 * Defaults to "0" and is passed to insertThread as its own column, apart from the JSON.
	 */
	public String fid = "0";//版块id
	public int newReplyNum = 0; //新回复
	public int newRelateNum = 0;//新关注
	
	
	private List<String> supports = new ArrayList<String>();

	public List<String> getSupports() {
		return supports;
	}

	public void setSupports(List<String> supports) {
		this.supports = supports;
	}

	/**
	 * A non-static inner class, so each instance needs an enclosing ThreadInfo; that is why the
	 * parser uses threadInfo.new.
	 */
	public class ThreadAudioInfo implements Serializable {
		private static final long serialVersionUID = 7314111597769989937L;

		public ThreadAudioInfo(String _url, int _length) {
			url = _url;
			audioLength = _length;
		}
		public String url;
		public int audioLength = 0;
	}
	
	
	/**
	 * 将一条thread信息缓存到数据库
	 * @param _threadInfo
	 */
	public static int cacheThread(ThreadInfo _threadInfo){
		Gson json = new Gson();
		// Gson writes every non-transient field, including the private supports list, into one
		// JSON string.
		String cacheData =  json.toJson(_threadInfo);
		// The manager returned for key 2 is cast to DBManager; the same lookup is repeated in each
		// static method.
		DBManager dbManager = (DBManager)AppEngine.getInstance().getManager((byte) 2);
		
		ThreadsCacheManager dataManager = (ThreadsCacheManager) dbManager.getTableManager("talkbarThreadsCache");
		// Returns whatever int insertThread returns for this row.
		return dataManager.insertThread(_threadInfo.threadId,_threadInfo.modifyTime,cacheData,_threadInfo.fid);
	}
	
	/**
	 * 获取所有数据库中已缓存的主题数据
	 * @return
	 */
	public static List<ThreadInfo> obtainCache(){
		DBManager dbManager = (DBManager)AppEngine.getInstance().getManager((byte) 2);
		ThreadsCacheManager dataManager = (ThreadsCacheManager) dbManager.getTableManager("talkbarThreadsCache");
		return dataManager.queryAllThreads();
	}
	
	public static List<ThreadInfo> obtainCache(String _fid){
		DBManager dbManager = (DBManager)AppEngine.getInstance().getManager((byte) 2);
		ThreadsCacheManager dataManager = (ThreadsCacheManager) dbManager.getTableManager("talkbarThreadsCache");
		// Filters the cached threads by the given fid through queryThreadsById.
		return dataManager.queryThreadsById(_fid);
	}
	
	/**
	 * 删除所有缓存数据
	 */
	public static void clearCache(){
		DBManager dbManager = (DBManager)AppEngine.getInstance().getManager((byte) 2);
		ThreadsCacheManager dataManager = (ThreadsCacheManager) dbManager.getTableManager("talkbarThreadsCache");
		dataManager.deleAllThreads();
	}
	
	
	/**
	 * 解析缓存数据
	 * @param _cacheData
	 * @return
	 */
	public static ThreadInfo parseThreadInfoFromDB(String _cacheData){
		// nowTime, newReplyNum, newRelateNum and supports are not read back here, so they keep
		// their defaults even when the JSON holds them.
		ThreadInfo threadInfo = new ThreadInfo();
		
		JSONObject tempJson = null;
		// If the string is not valid JSON, tempJson stays null, the first getString below throws a
		// NullPointerException, and the second catch returns an instance with all default values.
		try{
			tempJson = new JSONObject(_cacheData);
		}catch(Exception _ex){
			_ex.printStackTrace();
		}
		
		try{
			// Reading stops at the first missing or mistyped key, and the fields after it keep
			// their defaults. A threadTextContent that Gson omitted as null reads back as null.
			threadInfo.threadId = tempJson.getString("threadId");
			threadInfo.threadPoster = tempJson.getString("threadPoster"); 
			threadInfo.threadPosterNick = tempJson.getString("threadPosterNick"); 
			threadInfo.threadPosterAvatar = tempJson.getString("threadPosterAvatar"); 
			threadInfo.threadTopic = tempJson.getString("threadTopic"); 
			threadInfo.replyNum = tempJson.getInt("replyNum"); //回复数量
			threadInfo.praiseNum = tempJson.getInt("praiseNum"); //点赞数量
			threadInfo.hasSupport = tempJson.getBoolean("hasSupport"); 
			threadInfo.createTime = tempJson.getString("createTime"); 
			threadInfo.modifyTime = tempJson.getString("modifyTime"); 
			threadInfo.isTop = tempJson.getInt("isTop"); 
			threadInfo.isHot = tempJson.getInt("isHot"); 
			threadInfo.threadTextContent = tempJson.optString("threadTextContent", null); 
			threadInfo.tagName = tempJson.getString("tagName");
			threadInfo.tag = tempJson.getString("tag"); 
			threadInfo.fid = tempJson.getString("fid"); 
			                                
			// Each audio entry needs both "url" and "audioLength"; if an entry throws, earlier
			// entries stay added and the image list is never read.
			JSONArray jsonAudioArr = tempJson.getJSONArray("threadAudioList");
			for(int i=0;i<jsonAudioArr.length();i++){
				JSONObject obj = jsonAudioArr.getJSONObject(i);
				
				ThreadInfo.ThreadAudioInfo tempAudio = threadInfo.new ThreadAudioInfo(obj.getString("url"),obj.getInt("audioLength"));
				threadInfo.threadAudioList.add(tempAudio);
			}
		
			// Images are read only after the whole audio list has been read without error.
			JSONArray jsonImageArr = tempJson.getJSONArray("threadImageList");
			for(int i=0;i<jsonImageArr.length();i++){
				String tempImage = jsonImageArr.getString(i);
				threadInfo.threadImageList.add(tempImage);
			}
			
		}catch(Exception _ex){
			_ex.printStackTrace();
		}
		
		return threadInfo;
	}
}

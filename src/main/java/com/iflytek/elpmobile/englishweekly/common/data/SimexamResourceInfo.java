/*
 * Holds a mock-exam resource and rebuilds it from stored JSON with Gson, so any key matching a
 * field name overrides the defaults set here.
 */
package com.iflytek.elpmobile.englishweekly.common.data;

import com.google.gson.Gson;

/**
 * Description: 模考资源信息类
 */
public class SimexamResourceInfo extends BaseResourceInfo {

	public SimexamResourceInfo() {
		questionType = 2;
	}

	private static final long serialVersionUID = 6176113086078841045L;
	
	public static final int M_TYPE_PAPER = 2000;
	public static final int M_TYPE_RPR = 2001;
	public static final int M_TYPE_RSP = 2002;
	public static final int M_TYPE_RTP = 2003;
    
	/**
	 * Starts at M_TYPE_PAPER and stays there unless the stored JSON has a "mokaoType" key.
	 */
	public int mokaoType = 2000;
	
	/**
	 * 解析模考资源信息
	 */
	public static SimexamResourceInfo parseSimexamResourceInfoFromDB(String infoJsonStr) {
		SimexamResourceInfo info = new SimexamResourceInfo();
		
		Gson gson = new Gson();
		info = gson.fromJson(infoJsonStr, SimexamResourceInfo.class);
		
		return info;
	}

}

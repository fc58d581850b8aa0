/*
 * Holds a video resource, type 8000, rebuilt from stored JSON with Gson.
 */
package com.iflytek.elpmobile.englishweekly.common.data;

import com.google.gson.Gson;

public class VideoResourceInfo extends BaseResourceInfo{
	
	private static final long serialVersionUID = -4316810335613573318L;

	public VideoResourceInfo(){
		questionType = 8000;
	}
    
	/**
	 * An instance field rather than a constant, so Gson maps it and a "VIDEO_FILE_NAME" key in the
	 * JSON replaces this default.
	 */
	public String VIDEO_FILE_NAME = "question.mp4";
	
	/**
	 * 解析视频资源信息
	 */
	public static VideoResourceInfo parseVideoResourceInfoFromDB(String infoJsonStr) {
		VideoResourceInfo info = new VideoResourceInfo();
		
		Gson gson = new Gson();
		info = gson.fromJson(infoJsonStr, VideoResourceInfo.class);
		
		return info;
	}

}

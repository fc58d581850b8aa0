/*
 * Image gallery resource tagged Q_TYPE_IMGGALLRY, with the zip file name of its pictures and a
 * Gson rebuild from stored JSON.
 */
package com.iflytek.elpmobile.englishweekly.common.data;

import com.google.gson.Gson;

public class ImgGallryResourceInfo extends BaseResourceInfo{
	
	public String IMAGEGALLERY_FILE_NAME = "question.zip";//图片集合
	
	public ImgGallryResourceInfo(){
		super();
		this.questionType = Q_TYPE_IMGGALLRY;
	}
	
	public static ImgGallryResourceInfo parseImgGallryResourceInfoFromDB(String resourceInfoStr){
		ImgGallryResourceInfo questionResoureceInfo = new ImgGallryResourceInfo();		
		Gson g = new Gson();
		// Gson builds its own instance through the no-argument constructor, so questionType stays
		// Q_TYPE_IMGGALLRY unless the JSON carries another value.
		questionResoureceInfo = g.fromJson(resourceInfoStr, ImgGallryResourceInfo.class);
		return questionResoureceInfo;
	}
}

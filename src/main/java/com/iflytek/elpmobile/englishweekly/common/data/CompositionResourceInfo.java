/*
 * Composition resource tagged Q_TYPE_COMPOSITION, with PNG and JPG image file names and a rebuild
 * from stored JSON.
 */
package com.iflytek.elpmobile.englishweekly.common.data;

import com.google.gson.Gson;

public class CompositionResourceInfo extends BaseResourceInfo{
	private static final long serialVersionUID = 1L;
	public String DESCRIPTION_FILE_PNG_IMG = "question.png";//用于作文的问题
	public String DESCRIPTION_FILE_JPG_IMG = "question.jpg";//用于作文的问题
	
	public CompositionResourceInfo(){
		super();
		this.questionType = Q_TYPE_COMPOSITION;
	}
	
	public static CompositionResourceInfo parseCompositionResourceInfoFromDB(String resourceInfoStr){
		CompositionResourceInfo questionResoureceInfo = new CompositionResourceInfo();		
		Gson g = new Gson();
		// Gson discards the object made above. It builds its own through the no-argument
		// constructor, then overwrites every field found in the JSON, questionType included.
		questionResoureceInfo = g.fromJson(resourceInfoStr, CompositionResourceInfo.class);
		return questionResoureceInfo;
	}
}

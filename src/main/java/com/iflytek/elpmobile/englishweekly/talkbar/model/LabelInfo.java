/*
 * Plain holder for a post label's id and display name, with getters and setters and no checks.
 * Both fields start as null.
 */
package com.iflytek.elpmobile.englishweekly.talkbar.model;

/**
 * 发帖标签信息
 */
public class LabelInfo {
	private String id;//标签id
	private String labelName;//标签名

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getLabelName() {
		return labelName;
	}

	public void setLabelName(String labelName) {
		this.labelName = labelName;
	}
}

/*
 * Plain holder for one activity entry: a numeric id, an image URL and an activity URL, each read
 * and written through its own getter and setter.
 */
package com.iflytek.elpmobile.englishweekly.common.data;

public class ActivityInfo{

    private int actId;
    private String imageURL;
    private String actURL;

	public int getActId() {
		return actId;
	}
	public void setActId(int actId) {
		this.actId = actId;
	}
	public String getImageURL() {
		return imageURL;
	}
	public void setImageURL(String imageURL) {
		this.imageURL = imageURL;
	}
	public String getActURL() {
		return actURL;
	}
	public void setActURL(String actURL) {
		this.actURL = actURL;
	}
}

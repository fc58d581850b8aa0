/*
 * Holds one tip row: a label and its reward text, both plain strings set by the constructor and
 * replaceable through the setters.
 */
package com.iflytek.elpmobile.englishweekly.integral.model;

public class TipInfo {
	private String tip;
	private String socre;
	public String getTip() {
		return tip;
	}
	public void setTip(String tip) {
		this.tip = tip;
	}
	public String getSocre() {
		return socre;
	}
	public void setSocre(String socre) {
		this.socre = socre;
	}
	public TipInfo(String tip,String socre){
		this.tip= tip;
		this.socre = socre;
	}
}

/*
 * Serializable holder for one newspaper issue (paper): catalogue fields from the server, the zip
 * location, and two values kept for the user, the read flag and the last practice time. Text
 * fields stay null until set. UserResExerciseManager stores and reloads most fields, but not type,
 * paperPath or readState, so papers read back from it lack those.
 */
package com.iflytek.elpmobile.englishweekly.common.data;

import java.io.Serializable;

/**
 * 一期报纸(试卷)的信息
 */
public class PaperInfo implements Serializable {
	/**
	 * Fixed so serialized PaperInfo objects keep reading back after compatible field changes; a
	 * new value breaks reading earlier ones.
	 */
	private static final long serialVersionUID = 3061552741985423410L;

	private String paperId;//报纸id
	private String grade;//年级
	private String press;//出版社
	private String district;//地区
	private String version;//版本
	private String addName;//期数名称
	private String cover;//封面图片地址
	private String branchOfficeId;//分社id
	private String createTime;
	private String modifyTime;
	private String paperPath;//资源压缩包地址
	/**
	 * Held as text, so the new-issue test is a string comparison with "0", not a numeric one.
	 */
	private String type;//"0" 为新期
	/**
	 * A new PaperInfo counts as unread until setReadState(true); being a primitive it is never
	 * null.
	 */
	private boolean readState = false;//是否已读
	private String exerciseTime;//最近练习时间

	public String getPaperId() {
		return paperId;
	}

	public void setPaperId(String paperId) {
		this.paperId = paperId;
	}

	public String getGrade() {
		return grade;
	}

	public void setGrade(String grade) {
		this.grade = grade;
	}

	public String getPress() {
		return press;
	}

	public void setPress(String press) {
		this.press = press;
	}

	public String getDistrict() {
		return district;
	}

	public void setDistrict(String district) {
		this.district = district;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getAddName() {
		return addName;
	}

	public void setAddName(String addName) {
		this.addName = addName;
	}

	public String getCover() {
		return cover;
	}

	public void setCover(String cover) {
		this.cover = cover;
	}

	public String getBranchOfficeId() {
		return branchOfficeId;
	}

	public void setBranchOfficeId(String branchOfficeId) {
		this.branchOfficeId = branchOfficeId;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getModifyTime() {
		return modifyTime;
	}

	public void setModifyTime(String modifyTime) {
		this.modifyTime = modifyTime;
	}

	public String getPaperPath() {
		return paperPath;
	}

	public void setPaperPath(String paperPath) {
		this.paperPath = paperPath;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public boolean getReadState() {
		return readState;
	}

	public void setReadState(boolean readState) {
		this.readState = readState;
	}

	public void setExerciseTime(String exerciseTime) {
		this.exerciseTime = exerciseTime;
	}
}

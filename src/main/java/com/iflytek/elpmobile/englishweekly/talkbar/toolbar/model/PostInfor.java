/*
 * Mutable holder that collects a post or reply as it is composed. Setters fill the ids and text,
 * the add and clear pairs manage the attachments, and getPicturePath flattens the picture list
 * into one string.
 */
package com.iflytek.elpmobile.englishweekly.talkbar.toolbar.model;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 发帖/回帖内容: the thread, the reply target, the text, and the attachments (one voice file
 * given by its absolute path, up to four pictures given by file names under
 * PostConstants.ADD_PIC_PATH). Text fields start as "" rather than null.
 */
public class PostInfor {
	private String tid = "";
	private String toUserId = "";
	private String replyPid = "";
	private String pid = "";
	private String userId = "";
	private String username = "";
	private String subject = "";
	private String content = "";
	private String labelId = "";
	private String fid = "";
	private String voicePath = "";
	/**
	 * Starts at 0; clearVoicePath leaves it unchanged.
	 */
	private int voiceDurtion;
	/**
	 * getPicture hands out this list itself, so changes made through it change the post.
	 */
	private List<String> picture = new ArrayList<String>();

	public String getTid() {
		return tid;
	}

	public void setTid(String tid) {
		this.tid = tid;
	}

	public String getToUserId() {
		return toUserId;
	}

	public void setToUserId(String toUserId) {
		this.toUserId = toUserId;
	}

	public String getReplyPid() {
		return replyPid;
	}

	public void setReplyPid(String replyPid) {
		this.replyPid = replyPid;
	}

	public String getPid() {
		return pid;
	}

	public void setPid(String pid) {
		this.pid = pid;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getLabelId() {
		return labelId;
	}

	public void setLabelId(String labelId) {
		this.labelId = labelId;
	}

	public String getFid() {
		return fid;
	}

	public void setFid(String fid) {
		this.fid = fid;
	}

	public int getVoiceDurtion() {
		return voiceDurtion;
	}

	public void setVoiceDurtion(int voiceDurtion) {
		this.voiceDurtion = voiceDurtion;
	}

	/** 录音文件的绝对路径 (only one voice per post: it replaces the previous one) */
	public void addVoicePath(String path) {
		this.voicePath = path;
	}

	public String getVoicePath() {
		return voicePath;
	}

	public void clearVoicePath() {
		this.voicePath = "";
	}

	public List<String> getPicture() {
		return picture;
	}

	public void setPicture(List<String> picture) {
		// A null argument becomes an empty list, so the add, clear and join methods never see
		// null. A non-null list is stored as given.
		this.picture = picture != null ? picture : new ArrayList<String>();
	}

	/**
	 * No count or duplicate check is done here.
	 */
	public void addPicturePath(String name) {
		picture.add(name);
	}

	public void clearPicturePath() {
		picture.clear();
	}

	/** 所有图片文件名, comma separated; "" when there are none */
	public String getPicturePath() {
		// For example, [a.jpg, b.jpg] gives "a.jpg,b.jpg", and a single name gives that name
		// alone.
		return TextUtils.join(",", picture);
	}
}

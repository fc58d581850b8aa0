/*
 * Data holder for one reply (floor) of a thread. The reply-target fields and the image list are
 * public and used directly; the rest sit behind accessors. Counts default to 0, the flag to false
 * and strings to null, and both lists start empty rather than null.
 */
package com.iflytek.elpmobile.englishweekly.talkbar.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 帖子的一条回复(楼层)信息
 */
public class PostInfo {

	public String replyUid;//被回复人id
	public String replyPid;//被回复的楼层id
	public String replyNickName;//被回复人昵称
	public String replyHeadimage;//被回复人头像
	/**
	 * getImageList returns this same list, so callers can add to it in place.
	 */
	public List<String> imageList = new ArrayList<String>();//图片地址

	private String pid;//楼层id
	private String tid;//主题id
	private String fid;//版块id
	private String author;//作者昵称
	private String authorid;//作者id
	private String message;//文字内容
	private String audio;//语音地址
	private String subject;
	private String nowTime;//服务器当前时间戳(秒)
	private String headimage;//作者头像
	private String dateline;//发布时间戳(秒)
	private int support = 0;//点赞数
	private boolean hasSupport = false;//当前用户是否已点赞
	private int audioDuration = 0;//语音时长
	private int replies = 0;//回复数
	/**
	 * Reached only through addReply, getReplySize and getReplyInfo. There is no setter, so it is
	 * never null.
	 */
	private List<PostDoubleInfo> replyList = new ArrayList<PostDoubleInfo>();//楼中楼回复

	public String getPid() {
		return pid;
	}

	public void setPid(String pid) {
		this.pid = pid;
	}

	public void setTid(String tid) {
		this.tid = tid;
	}

	public void setFid(String fid) {
		this.fid = fid;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getAuthorid() {
		return authorid;
	}

	public void setAuthorid(String authorid) {
		this.authorid = authorid;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getAudio() {
		return audio;
	}

	public void setAudio(String audio) {
		this.audio = audio;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getNowTime() {
		return nowTime;
	}

	public void setNowTime(String nowTime) {
		this.nowTime = nowTime;
	}

	public String getHeadimage() {
		return headimage;
	}

	public void setHeadimage(String headimage) {
		this.headimage = headimage;
	}

	public String getDateline() {
		return dateline;
	}

	public void setDateline(String dateline) {
		this.dateline = dateline;
	}

	public int getSupport() {
		return support;
	}

	public void setSupport(int support) {
		this.support = support;
	}

	public boolean getHasSupport() {
		return hasSupport;
	}

	public void setHasSupport(boolean hasSupport) {
		this.hasSupport = hasSupport;
	}

	public int getAudioDuration() {
		return audioDuration;
	}

	public void setAudioDuration(int audioDuration) {
		this.audioDuration = audioDuration;
	}

	public void setReplies(int replies) {
		this.replies = replies;
	}

	public List<String> getImageList() {
		return imageList;
	}

	/**
	 * Appends at the end; the list keeps insertion order and allows duplicates.
	 */
	public void addReply(PostDoubleInfo reply) {
		replyList.add(reply);
	}

	public int getReplySize() {
		return replyList.size();
	}

	/**
	 * index must be from 0 to getReplySize()-1; otherwise List.get throws
	 * IndexOutOfBoundsException.
	 */
	public PostDoubleInfo getReplyInfo(int index) {
		return replyList.get(index);
	}
}

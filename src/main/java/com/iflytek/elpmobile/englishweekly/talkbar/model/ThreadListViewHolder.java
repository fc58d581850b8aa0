/*
 * Holds the views of one thread list row so they can be kept and reused instead of looked up
 * again; it has no logic, and whoever fills it sets each public field.
 */
package com.iflytek.elpmobile.englishweekly.talkbar.model;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.iflytek.elpmobile.englishweekly.talkbar.faceicon.FaceIconTextView;
import com.iflytek.elpmobile.englishweekly.talkbar.view.AudioPlayView;
import com.iflytek.elpmobile.englishweekly.talkbar.view.ImagesView;
import com.iflytek.elpmobile.englishweekly.talkbar.view.NoticeView;

/**
 * 主题列表
 * 
 * 
 */

public class ThreadListViewHolder {
	/**
	 * Being a FaceIconTextView, a String passed to its setText goes through the expression
	 * parsing.
	 */
	public FaceIconTextView txtContent;
	public TextView topic, poster, replyNum, praiseNum, createTime;
	public ImageView topImage, hotImage;
	public TextView labelName;
	public NoticeView noticeNum;

	public ImagesView image;
	public AudioPlayView audioPlayer;
	public RelativeLayout detailLayout;
}

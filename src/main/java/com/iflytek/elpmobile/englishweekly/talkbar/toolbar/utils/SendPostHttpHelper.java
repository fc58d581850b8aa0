package com.iflytek.elpmobile.englishweekly.talkbar.toolbar.utils;

import com.iflytek.elpmobile.englishweekly.gold.manage.helper.MyJsonHttpHelper;
import com.iflytek.elpmobile.englishweekly.talkbar.toolbar.model.PostInfor;
import com.iflytek.elpmobile.englishweekly.talkbar.toolbar.model.PostType;
import com.iflytek.elpmobile.utils.StringUtils;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * 发帖http请求
*         
 * 
 */
public class SendPostHttpHelper extends MyJsonHttpHelper
{

	//发帖数据
	private PostInfor mPostInfor = null;

	//发帖类型
	private PostType mPostType = PostType.POST;

	public SendPostHttpHelper(PostInfor postInfor,PostType type) {
		super();
		this.mPostInfor = postInfor;
		mPostType = type;
	}

	/**
	 * 发帖信息
	 */
	public void sendPostInfor() {
		String sourl = getUrl();
		post(sourl,getRequestParams());
	}

	/**
	 * 获得请求参数
	 * 
	 * @return RequestParams
	 */
	private RequestParams getRequestParams() {
		RequestParams rp = new RequestParams();
		// Only replies send tid, touserid and pid; every other field goes out for both types.
		if (mPostType == PostType.REPLY) {
			//帖子的发帖id
			rp.put(KeyHolder.TID,mPostInfor.getTid());
			//帖子回复给用户的id
			rp.put(KeyHolder.TO_USER_ID,mPostInfor.getToUserId());
			//回复帖子的id
			rp.put(KeyHolder.RELPIY_PID,mPostInfor.getReplyPid());
		}
		//回帖用户的id
		rp.put(KeyHolder.USER_ID,mPostInfor.getUserId());
		//帖子内容的标题
		rp.put(KeyHolder.SUBJECT,mPostInfor.getSubject());
		//帖子内容
		rp.put(KeyHolder.MESSAGE,mPostInfor.getContent());
		//帖子内容的标签id
		rp.put(KeyHolder.TAG,mPostInfor.getLabelId());
		//帖子内容的模块id
		rp.put(KeyHolder.FID,mPostInfor.getFid());
		//回复主帖的pid
		rp.put(KeyHolder.RELPIY_MAIN_PID,mPostInfor.getPid());
		//帖子语音时长
		rp.put(KeyHolder.AUDIO_DURATION,mPostInfor.getVoiceDurtion() + "");
		// If a file is missing, put throws and the remaining pictures and audio are skipped, but
		// the request still goes out with what was already added.
		try {
			// 图片
			if (mPostInfor.getPicture() != null) {
				for (int i = 0;i < mPostInfor.getPicture().size();i++) {
					if (!StringUtils.isEmpty(mPostInfor.getPicture().get(i))) {
						// The key follows list position and empty entries still use up an index:
						// ["a", "", "c"] sends image and image2.
						String key = i == 0 ? KeyHolder.IMAGE :KeyHolder.IMAGE + i;
						// Picture entries are names relative to ADD_PIC_PATH, the same folder
						// AddContentUtil saves into.
						String path = PostConstants.ADD_PIC_PATH + mPostInfor.getPicture().get(i);
						rp.put(key,new File(path));
					}
				}
			}

			//语音录音文件路径
			if (!StringUtils.isEmpty(mPostInfor.getVoicePath())) {
				rp.put(KeyHolder.AUDIO,new File(mPostInfor.getVoicePath()));
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		return rp;
	}

	//请求的url
	private String getUrl() {
		// Any type other than POST goes to the reply endpoint.
		return mPostType == PostType.POST ? "http://app.forum.example/Weekly/index.php?c=ForumController&a=postForum"
		        : "http://app.forum.example/Weekly/index.php?c=ForumController&a=newReplyForum";
	}

	private class KeyHolder
	{
		//回帖用户的id
		public static final String USER_ID = "userid";
		//帖子内容的标题
		public static final String SUBJECT = "subject";
		//帖子内容的id
		public static final String TID = "tid";
		//帖子内容
		public static final String MESSAGE = "message";
		//帖子内容的标签id
		public static final String TAG = "tag";
		//帖子内容的模块id
		public static final String FID = "fid";
		//帖子回复给用户的id
		public static final String TO_USER_ID = "touserid";
		//回复帖子的id
		public static final String RELPIY_PID = "pid";
		//回复主帖的pid
		public static final String RELPIY_MAIN_PID = "replyMainPid";
		//帖子图片
		public static final String IMAGE = "image";
		//帖子语音
		public static final String AUDIO = "audio";
		//帖子语音时长
		public static final String AUDIO_DURATION = "audio_duration";
	}
}

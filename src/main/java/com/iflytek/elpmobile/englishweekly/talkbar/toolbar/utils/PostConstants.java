package com.iflytek.elpmobile.englishweekly.talkbar.toolbar.utils;

import com.iflytek.elpmobile.englishweekly.utils.BaseGlobalVariablesUtil;

/**
 * 发帖相关常量
*         
 * 
 */
public class PostConstants
{
	//图片保存路径
	public static final String ADD_PIC_PATH = BaseGlobalVariablesUtil.getELPTempPath();
	//图片最大尺寸
	public static final int ADD_PIC_SIZE = 720;
	//语音保存路径
	public static final String ADD_VOICE_PATH = BaseGlobalVariablesUtil.getELPTempPath() + "audio_temp.mp3";
	//最短录音时长
	public static final int MIN_RECORD_TIME = 1;
	//最长录音时长
	public static final int MAX_RECORD_TIME = 120;
	
	//内容为空提示语
	public static final String CONTENT_EMPTY_MSG = "亲，您还没输入内容";
	//录音时间到最大值提示语
	public static final String RECORD_TIME_TO_MAX_MSG = "亲，可录时常为2分钟哦~";
	//录音失败提示语
	public static final String RECORD_FAILURE_MSG = "录音失败，请重新录制！";
	//录音文件出错提示语
	public static final String RECORD_FILE_ERROR_MSG = "录音文件出错，请重新录制！";
	//获得图片失败提示语
	public static final String GET_PIC_FAIL_MSG = "获取图像出错，请重试！";
	//发帖操作失败提示语
	public static final String SEND_POST_FAILURE = "操作失败，请稍后重试！";
	//发帖成功提示语
	public static final String SEND_POST_SUCCESS = "发布成功！";
	
	//温馨提示对话框标题
	public static final String DIALOG_TITLE = "温馨提示";
	//原先录音清除对话框内容
	public static final String DIALOG_VOICE_CONTENT= "重录将删除刚才的声音？";
	//放弃编辑对话框内容
	public static final String DIALOG_GIVE_UP_CONTENT= "确定放弃正在编辑的帖子？";
	//取消按钮内容
	public static final String CANCAL_BTN = "取消";
	//重录按钮内容
	public static final String SURE_REPEAT_RECORD_BTN = "重录";
	//确定按钮内容
	public static final String SURE_BTN = "确定";
	
	// 回复操作成功提示
	public static final String REPLY_OPER_SUCCESS = "回复成功";
	// 发帖成功提示
	public static final String POST_OPER_SUCCESS = "发布成功 ";
	// 回复操作失败提示
	public static final String REPLY_OPER_FAILURE = "回复失败";
	// 发帖失败提示
	public static final String POST_OPER_FAILURE = "发布失败 ";
}

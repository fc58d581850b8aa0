/*
 * Nested reply: a PostInfo plus replyMainPid naming its floor.
 */
package com.iflytek.elpmobile.englishweekly.talkbar.model;

/**
 * 楼中楼回复信息
 */
public class PostDoubleInfo extends PostInfo {

	public String replyMainPid;//所在楼层的id
}

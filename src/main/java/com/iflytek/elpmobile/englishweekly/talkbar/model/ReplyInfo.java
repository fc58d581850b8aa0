/*
 * Holds one reply record as two mutable halves: thread-level data in top and reply-level data in
 * second, each built as an inner object of this ReplyInfo. Every value is a public field, and each
 * getter and setter pair only reads or writes that same field, with no checks or conversion. Most
 * values are kept as text; only dateline (long) and audio_duration (int) are numeric. Sorting a
 * list of ReplyInfo, for example with Collections.sort, goes through compareTo, which reads only
 * second.dateline, so the thread half has no effect on order.
 */
package com.iflytek.elpmobile.englishweekly.talkbar.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Pairs thread data (top) with reply data (second). Ordering uses only the reply's dateline.
 */
public class ReplyInfo implements Comparable<ReplyInfo>{
	
	/**
	 * Both parts are created eagerly, so top and second are non-null unless reassigned.
	 */
	public ThreadReplyInfo top = new ThreadReplyInfo();//帖子的信息
	/**
	 * compareTo dereferences second on both objects, so assigning null here makes any comparison
	 * involving this instance throw NullPointerException.
	 */
	public PostReplyInfo second = new PostReplyInfo();//帖子回复的信息

	/**
	 * This is an inner (non-static) class. Creating one outside ReplyInfo needs an outer instance,
	 * e.g. replyInfo.new ThreadReplyInfo().
	 */
	public class ThreadReplyInfo {
		
		/**
		 * Fields are public, so callers may write them directly instead of using the setters
		 * below; both routes store the value the same way.
		 */
		public String tid;
		public String fid;
		public String author;
		public String authorid;
		public String subject;
		/**
		 * Defaults to 0 when never set. Sorting ignores it, so it may differ from second.dateline
		 * without changing the order of a list.
		 */
		public long dateline;
		public String lastpost;
		public String lastposter;
		public String views;
		/**
		 * Counts such as replies and views are stored as text, so numeric use needs parsing first,
		 * and a value may be null or non-numeric.
		 */
		public String replies;
		public String displayorder;
		public String digest;
		public String closed;
		public String stick;
		public String heats;
		public String favtimes;
		public String sharetimes;
		public String hidden;
		/**
		 * Defaults to 0, so an entry whose duration was never set looks the same as one set to
		 * zero.
		 */
		public int audio_duration;
		public String tag;
		public String support;
		public String nickName;
		public String headimage;
		public String message;
		/**
		 * The list starts empty rather than null, so addImg works without calling setImage first.
		 */
		public List<String> image = new ArrayList<String>();
		public String audio;

		public void setTid(String tid) {
			this.tid = tid;
		}

		public String getTid() {
			return tid;
		}

		public void setFid(String fid) {
			this.fid = fid;
		}

		public String getFid() {
			return fid;
		}

		public void setAuthor(String author) {
			this.author = author;
		}

		public String getAuthor() {
			return author;
		}

		public void setAuthorid(String authorid) {
			this.authorid = authorid;
		}

		public String getAuthorid() {
			return authorid;
		}

		public void setSubject(String subject) {
			this.subject = subject;
		}

		public String getSubject() {
			return subject;
		}

		public void setDateline(long dateline) {
			this.dateline = dateline;
		}

		public long getDateline() {
			return dateline;
		}

		public void setLastpost(String lastpost) {
			this.lastpost = lastpost;
		}

		public String getLastpost() {
			return lastpost;
		}

		public void setLastposter(String lastposter) {
			this.lastposter = lastposter;
		}

		public String getLastposter() {
			return lastposter;
		}

		public void setViews(String views) {
			this.views = views;
		}

		public String getViews() {
			return views;
		}

		public void setMessage(String message) {
			this.message = message;
		}

		public String getMessage() {
			return message;
		}

		/**
		 * Keeps the given list itself, not a copy. Later addImg calls append to the caller's list,
		 * and a null list makes addImg throw.
		 */
		public void setImage(List<String> image) {
			this.image = image;
		}

		/**
		 * Returns the live list rather than a copy, so adding to or clearing the result changes
		 * this object's images directly.
		 */
		public List<String> getImage() {
			return image;
		}

		/**
		 * Appends to whichever list is current, including one passed to setImage.
		 */
		public void addImg(String url) {
			image.add(url);
		}

		public void setAudio(String audio) {
			this.audio = audio;
		}

		public String getAudio() {
			return audio;
		}

		public void setReplies(String replies) {
			this.replies = replies;
		}

		public String getReplies() {
			return replies;
		}

		public void setDisplayorder(String displayorder) {
			this.displayorder = displayorder;
		}

		public String getDisplayorder() {
			return displayorder;
		}

		public void setDigest(String digest) {
			this.digest = digest;
		}

		public String getDigest() {
			return digest;
		}

		public void setClosed(String closed) {
			this.closed = closed;
		}

		public String getClosed() {
			return closed;
		}

		public void setStick(String stick) {
			this.stick = stick;
		}

		public String getStick() {
			return stick;
		}

		public void setHeats(String heats) {
			this.heats = heats;
		}

		public String getHeats() {
			return heats;
		}

		public void setFavtimes(String favtimes) {
			this.favtimes = favtimes;
		}

		public String getFavtimes() {
			return favtimes;
		}

		public void setSharetimes(String sharetimes) {
			this.sharetimes = sharetimes;
		}

		public String getSharetimes() {
			return sharetimes;
		}

		public void setHidden(String hidden) {
			this.hidden = hidden;
		}

		public String getHidden() {
			return hidden;
		}

		public void setAudio_duration(int audio_duration) {
			this.audio_duration = audio_duration;
		}

		public int getAudio_duration() {
			return audio_duration;
		}

		public void setTag(String tag) {
			this.tag = tag;
		}

		public String getTag() {
			return tag;
		}

		public void setSupport(String support) {
			this.support = support;
		}

		public String getSupport() {
			return support;
		}

		public void setNickName(String nickName) {
			this.nickName = nickName;
		}

		public String getNickName() {
			return nickName;
		}

		public void setHeadimage(String headimage) {
			this.headimage = headimage;
		}

		public String getHeadimage() {
			return headimage;
		}

	}

	/**
	 * The same inner-class rule as ThreadReplyInfo applies. Its dateline is the only value
	 * compareTo reads.
	 */
	public class PostReplyInfo {
		
		public String pid;
		public String fid;
		/**
		 * Nothing ties this tid or fid to the values in top; the two halves are filled
		 * independently and may disagree.
		 */
		public String tid;
		public String first;
		public String author;
		public String authorid;
		public String subject;
		/**
		 * The sort key for the whole ReplyInfo. Changing it after a list has been sorted does not
		 * reorder that list; the list must be sorted again.
		 */
		public long dateline;
		public String message;
		/**
		 * Starts empty. setImage below also keeps the caller's list rather than a copy.
		 */
		public List<String> image = new ArrayList<String>();
		public String audio;
		public String useip;
		public String port;
		public String invisible;
		public String usesig;
		public String status;
		public String tags;
		public String replies;
		public int audio_duration;
		public String nickName;
		public String headimage;

		public void setPid(String pid) {
			this.pid = pid;
		}

		public String getPid() {
			return pid;
		}

		public void setFid(String fid) {
			this.fid = fid;
		}

		public String getFid() {
			return fid;
		}

		public void setTid(String tid) {
			this.tid = tid;
		}

		public String getTid() {
			return tid;
		}

		public void setFirst(String first) {
			this.first = first;
		}

		public String getFirst() {
			return first;
		}

		public void setAuthor(String author) {
			this.author = author;
		}

		public String getAuthor() {
			return author;
		}

		public void setAuthorid(String authorid) {
			this.authorid = authorid;
		}

		public String getAuthorid() {
			return authorid;
		}

		public void setSubject(String subject) {
			this.subject = subject;
		}

		public String getSubject() {
			return subject;
		}

		public void setDateline(long dateline) {
			this.dateline = dateline;
		}

		public long getDateline() {
			return dateline;
		}

		public void setMessage(String message) {
			this.message = message;
		}

		public String getMessage() {
			return message;
		}

		public void setImage(List<String> image) {
			this.image = image;
		}

		public List<String> getImage() {
			return image;
		}

		/**
		 * As in the thread half, a null list given to setImage makes this call throw
		 * NullPointerException.
		 */
		public void addImg(String url) {
			image.add(url);
		}

		public void setAudio(String audio) {
			this.audio = audio;
		}

		public String getAudio() {
			return audio;
		}

		public void setUseip(String useip) {
			this.useip = useip;
		}

		public String getUseip() {
			return useip;
		}

		public void setPort(String port) {
			this.port = port;
		}

		public String getPort() {
			return port;
		}

		public void setInvisible(String invisible) {
			this.invisible = invisible;
		}

		public String getInvisible() {
			return invisible;
		}

		public void setUsesig(String usesig) {
			this.usesig = usesig;
		}

		public String getUsesig() {
			return usesig;
		}

		public void setStatus(String status) {
			this.status = status;
		}

		public String getStatus() {
			return status;
		}

		public void setTags(String tags) {
			this.tags = tags;
		}

		public String getTags() {
			return tags;
		}

		public void setReplies(String replies) {
			this.replies = replies;
		}

		public String getReplies() {
			return replies;
		}

		public void setAudio_duration(int audio_duration) {
			this.audio_duration = audio_duration;
		}

		public int getAudio_duration() {
			return audio_duration;
		}

		public void setNickName(String nickName) {
			this.nickName = nickName;
		}

		public String getNickName() {
			return nickName;
		}

		public void setHeadimage(String headimage) {
			this.headimage = headimage;
		}

		public String getHeadimage() {
			return headimage;
		}

	}

	/**
	 * Sorts newest reply first: a larger second.dateline comes earlier, e.g. 200 against 100 gives
	 * -1. Equal datelines return 0.
	 * top.dateline is ignored.
	 */
	@Override
	public int compareTo(ReplyInfo another) {
		// Trace: this=100, another=200 gives 1, so this sorts after the newer one; 200 against 200
		// gives 0, and a stable sort such as Collections.sort then keeps their input order.
		// Comparing the values instead of subtracting them keeps the result in the range -1 to 1
		// and avoids the overflow that casting a long difference to int could cause.
		return second.dateline>another.second.dateline?-1:(second.dateline<another.second.dateline?1:0);
	}
}

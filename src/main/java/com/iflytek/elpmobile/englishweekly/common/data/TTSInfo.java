/*
 * A mutable holder for text to be spoken: a title, the content and whether it is a dialog or a
 * paragraph.
 */
package com.iflytek.elpmobile.englishweekly.common.data;

public final class TTSInfo {
	private TTSType type;
	private String title;
	private String content;

	public TTSType getType() {
		return type;
	}

	public void setType(TTSType type) {
		this.type = type;
	}
	
	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	/**
	 * The two kinds of spoken text; type stays null until setType is called.
	 */
	public enum TTSType {

		dialog, paragraph
	}
	
}

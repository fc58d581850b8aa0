package com.iflytek.cloud.speech;

/**
 * Stand-in for the speech-evaluation SDK's error (outside code): a code and its description.
 */
public class SpeechError {

	private final int code;
	private final String description;

	public SpeechError(int code, String description) {
		this.code = code;
		this.description = description;
	}

	public int getErrorCode() {
		return code;
	}

	public String getErrorDescription() {
		return description;
	}
}

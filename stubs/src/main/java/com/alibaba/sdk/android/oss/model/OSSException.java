package com.alibaba.sdk.android.oss.model;

/**
 * Stand-in for the Alibaba Cloud OSS Android SDK v1 failure (com.alibaba.sdk.android.oss.model.OSSException):
 * names the object whose upload failed and carries the underlying exception.
 */
public class OSSException extends Exception {

	private static final long serialVersionUID = 1L;

	private final Exception exception;

	public OSSException(String objectKey, Exception exception) {
		super("upload of " + objectKey + " failed: " + exception, exception);
		this.exception = exception;
	}

	public Exception getException() {
		return exception;
	}
}

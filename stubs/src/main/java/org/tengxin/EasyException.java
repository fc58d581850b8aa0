package org.tengxin;

import android.util.Log;

/**
 * Stand-in for apkplug's internal org.tengxin.EasyException: wraps a caught failure and logs it
 * when made, so callers can report a failure without rethrowing it.
 */
public class EasyException extends Exception {

	private static final long serialVersionUID = 1L;

	public EasyException(Throwable cause) {
		super(cause);
		Log.w("EasyException", String.valueOf(cause), cause);
	}
}

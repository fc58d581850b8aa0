package com.iflytek.msc;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the speech SDK's native entry points (outside code). The real SDK keeps each
 * evaluated recording on its service under the sound id (udn) the app gave; this stand-in keeps
 * them in memory for the life of the process (SpeechEvaluater stores them as plain PCM when a
 * session ends). QMSPDownload looks one up and calls back the given object as the native code
 * does: public int DataCallBack(int size, byte[] buf) per chunk (0 = go on), then
 * StatusCallBack(int err, int status, byte[] data) once, err 0 on success.
 */
public class MSC {

	/** Error code of the stand-in: no recording is kept under that udn. */
	public static final int ERROR_NO_RECORDING = 30002;
	/** Error code of the stand-in: the callback refused a chunk. */
	public static final int ERROR_CALLBACK = 30003;

	private static final int CHUNK = 4096;
	private static final Map<String, byte[]> recordings = new HashMap<String, byte[]>();

	/** Called by the stand-in SpeechEvaluater: keeps a recording under its sound id. */
	public static synchronized void storeRecording(String udn, byte[] pcm) {
		recordings.put(udn, pcm);
	}

	/** Runs on the calling thread; returns the err passed to StatusCallBack. */
	public static int QMSPDownload(byte[] udn, byte[] params, Object callback) {
		byte[] data;
		try {
			synchronized (MSC.class) {
				data = recordings.get(new String(udn, "utf-8"));
			}
			Method onData = callback.getClass().getMethod("DataCallBack", int.class, byte[].class);
			Method onStatus = callback.getClass().getMethod("StatusCallBack", int.class, int.class, byte[].class);
			int err = data == null ? ERROR_NO_RECORDING : 0;
			for (int i = 0; data != null && i < data.length && err == 0; i += CHUNK) {
				byte[] chunk = Arrays.copyOfRange(data, i, Math.min(data.length, i + CHUNK));
				Object ret = onData.invoke(callback, chunk.length, chunk);
				if (ret instanceof Integer && (Integer) ret != 0) {
					err = ERROR_CALLBACK;
				}
			}
			onStatus.invoke(callback, err, 0, null);
			return err;
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		} catch (InvocationTargetException e) {
			// The callback itself failed: pass its exception on, as an exception from native code would.
			Throwable cause = e.getCause();
			throw cause instanceof RuntimeException ? (RuntimeException) cause : new RuntimeException(cause);
		} catch (ReflectiveOperationException e) {
			throw new IllegalArgumentException("download callback without DataCallBack/StatusCallBack", e);
		}
	}
}

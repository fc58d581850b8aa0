package com.iflytek.msc;

import java.util.Arrays;

/**
 * Stand-in for the speech SDK's native Speex codec (outside code). The stand-in SDK stores its
 * recordings as plain 16-bit PCM (see MSC), so decoding hands each chunk back as it is and the
 * WAV written from a download equals what was recorded.
 */
public class JniSpeex {

	private static long nextHandle = 1;

	/** Opens a decoder; returns 0 and sets out.handle. */
	public static synchronized int DecodeInit(int mode, JniSpeexOut out) {
		out.handle = nextHandle++;
		out.speexdata = null;
		return 0;
	}

	/** Decodes len bytes of in into out.speexdata; returns 0, or -1 for a bad handle or too much data. */
	public static int Decode(long handle, byte[] in, int len, int outMax, JniSpeexOut out) {
		if (handle == 0 || len > outMax) {
			return -1;
		}
		out.speexdata = Arrays.copyOf(in, len);
		return 0;
	}

	public static int DecodeFini(long handle) {
		return 0;
	}
}

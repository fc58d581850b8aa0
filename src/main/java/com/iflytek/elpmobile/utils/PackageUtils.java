/*
 * Two stateless helpers. One gives the lowercase hex MD5 digest of a string. The other gives a
 * 0..10 loudness level computed from a buffer of 16-bit PCM samples.
 */
package com.iflytek.elpmobile.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 类名称：PackageUtils
 */
public final class PackageUtils {

	private PackageUtils() {
	}

	/**
	 * 32-character lowercase hex MD5 of the UTF-8 text.
	 */
	public static String getMd5(String text) {
		try {
			byte[] b = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder(32);
			for (byte x : b) {
				// Each byte yields two hex digits, high nibble first. Masking with 0xf drops the
				// sign bits, so byte -1 gives "ff".
				sb.append(Character.forDigit((x >> 4) & 0xf, 16)).append(Character.forDigit(x & 0xf, 16));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Volume level 0..10 of 16-bit little-endian mono PCM (the first len bytes of data), from the
	 * RMS in dB: 30 dB or less gives 0, full scale (about 90 dB) gives 10.
	 */
	public static int jni_getAudioLevel(byte[] data, int len) {
		int samples = Math.min(len, data.length) / 2;
		if (samples == 0) {
			return 0;
		}
		double sum = 0;
		for (int i = 0; i < samples; i++) {
			// Builds a little-endian sample: the low byte is masked to 0..255 and the high byte
			// keeps its sign. For example, bytes 0x00, 0x80 give -32768.
			short s = (short) ((data[2 * i] & 0xff) | (data[2 * i + 1] << 8));
			sum += (double) s * s;
		}
		double rms = Math.sqrt(sum / samples);
		if (rms < 1) {
			return 0;
		}
		// Each level step is 6 dB above 30 dB. For example, rms 1000 is 60 dB, and (60 - 30) / 6 =
		// 5.
		int level = (int) ((20 * Math.log10(rms) - 30) / 6);
		return Math.max(0, Math.min(10, level));
	}
}

package com.baidu.android.common.security;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Stand-in for the Baidu common library's MD5 helper (com.baidu.android.common.security.MD5Util),
 * used by the feedback SDK to sign its requests.
 */
public class MD5Util {

	/**
	 * MD5 of the bytes as 32 hex digits, upper- or lower-case.
	 */
	public static String toMd5(byte[] data, boolean upperCase) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(data);
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format(upperCase ? "%02X" : "%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}

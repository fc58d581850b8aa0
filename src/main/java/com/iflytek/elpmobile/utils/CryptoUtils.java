/*
 * Encrypts strings with RC4 under a fixed key and converts between cipher bytes and hex text. RC4
 * XORs the data with a keystream that depends only on the key, and each rc4 call starts that
 * stream afresh. The same function therefore both encrypts and decrypts. encrypt and decrypt are
 * aliases of CryptoRc4 and decryptRc4.
 */
package com.iflytek.elpmobile.utils;

import java.nio.charset.StandardCharsets;

/**
 * 类名称：CryptoUtils
 * 类描述：RC4加密。请求参数与本地保存的密码都用它加密，输出为小写十六进制，可直接放进URL。
 * 服务端用同一密钥解密（decryptRc4）。
 */
public final class CryptoUtils {

	/**
	 * 与服务端约定的RC4密钥
	 */
	private static final String RC4_KEY = "EnglishWeekly#2015";

	private CryptoUtils() {
	}

	/**
	 * RC4 of the UTF-8 bytes, as lowercase hex; null stays null.
	 */
	public static String CryptoRc4(String data) {
		if (data == null) {
			return null;
		}
		byte[] out = rc4(data.getBytes(StandardCharsets.UTF_8));
		StringBuilder sb = new StringBuilder(out.length * 2);
		for (byte b : out) {
			// The shift sign-extends negative bytes, and masking with 0xf keeps just each nibble.
			// Character.forDigit gives lowercase letters. Example: byte -1 becomes "ff".
			sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
		}
		return sb.toString();
	}

	/**
	 * Reverses CryptoRc4; null stays null. Throws IllegalArgumentException when the text is not
	 * hex.
	 */
	public static String decryptRc4(String hex) {
		if (hex == null) {
			return null;
		}
		// There are two hex digits per byte, so an odd length cannot be valid.
		if (hex.length() % 2 != 0) {
			throw new IllegalArgumentException("odd length");
		}
		byte[] data = new byte[hex.length() / 2];
		for (int i = 0; i < data.length; i++) {
			int hi = Character.digit(hex.charAt(2 * i), 16);
			int lo = Character.digit(hex.charAt(2 * i + 1), 16);
			if (hi < 0 || lo < 0) {
				throw new IllegalArgumentException("not hex");
			}
			data[i] = (byte) ((hi << 4) | lo);
		}
		// Bytes that are not valid UTF-8 are replaced rather than raising an error.
		return new String(rc4(data), StandardCharsets.UTF_8);
	}

	/**
	 * 本地保存前加密
	 */
	public static String encrypt(String data) {
		return CryptoRc4(data);
	}

	/**
	 * 解密encrypt的结果
	 */
	public static String decrypt(String data) {
		return decryptRc4(data);
	}

	private static byte[] rc4(byte[] data) {
		// The key schedule is rebuilt on every call, so each string starts from the beginning of
		// the keystream and calls do not affect one another.
		byte[] key = RC4_KEY.getBytes(StandardCharsets.UTF_8);
		int[] s = new int[256];
		for (int i = 0; i < 256; i++) {
			s[i] = i;
		}
		// Key scheduling: each state slot is swapped with one chosen by the running sum of state
		// and key bytes.
		for (int i = 0, j = 0; i < 256; i++) {
			j = (j + s[i] + (key[i % key.length] & 0xff)) & 0xff;
			int t = s[i];
			s[i] = s[j];
			s[j] = t;
		}
		byte[] out = new byte[data.length];
		// Output phase: each input byte is XORed with the next keystream byte, so the output has
		// the same length as the input.
		for (int k = 0, i = 0, j = 0; k < data.length; k++) {
			i = (i + 1) & 0xff;
			j = (j + s[i]) & 0xff;
			int t = s[i];
			s[i] = s[j];
			s[j] = t;
			out[k] = (byte) (data[k] ^ s[(s[i] + s[j]) & 0xff]);
		}
		return out;
	}
}

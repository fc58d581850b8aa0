package com.weibo.sdk.android;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

/**
 * Stand-in for the old Sina Weibo SDK's entry point (com.weibo.sdk.android.Weibo). The real SDK
 * shows Weibo's authorization page; this one authorizes a local identity at once: the uid is a
 * number derived from the app key and the device (ANDROID_ID and package name), so the same
 * device always gets the same uid, and each authorization gets a fresh access token. The profile
 * for that uid is served by the local server stand-in (api.weibo.com/2/users/show.json).
 * Results are delivered on the main looper.
 */
public class Weibo {

	/** Token lifetime reported to the app, in seconds (30 days). */
	private static final String EXPIRES_IN = "2592000";

	private static Weibo sInstance;

	private String appKey;

	public static synchronized Weibo getInstance(String appKey, String redirectUrl, String scope) {
		if (sInstance == null) {
			sInstance = new Weibo();
		}
		// redirectUrl and scope are ignored here, while the real SDK sends them with its OAuth
		// authorization request.
		sInstance.appKey = appKey;
		return sInstance;
	}

	/** The SDK's own spelling. */
	public void anthorize(Context context, final WeiboAuthListener listener) {
		// Only onComplete is ever called here, while the real SDK calls onCancel or onError when
		// the user backs out or the page fails.
		final Bundle values = new Bundle();
		values.putString("uid", uid(context));
		values.putString("access_token", "2.00" + UUID.randomUUID().toString().replace("-", ""));
		values.putString("expires_in", EXPIRES_IN);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onComplete(values);
			}
		});
	}

	/** Ten digits, like a Weibo uid (first digit 1..9). */
	private String uid(Context context) {
		String device = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		String seed = appKey + "|" + device + "|" + context.getPackageName();
		try {
			byte[] d = MessageDigest.getInstance("MD5").digest(seed.getBytes(StandardCharsets.UTF_8));
			long n = 0;
			for (int i = 0; i < 8; i++) {
				n = (n << 8) | (d[i] & 0xff);
			}
			return String.valueOf(1000000000L + Math.floorMod(n, 9000000000L));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}

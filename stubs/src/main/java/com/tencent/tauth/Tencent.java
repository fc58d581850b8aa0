package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

/**
 * Stand-in for the Tencent QQ SDK's entry point (com.tencent.tauth.Tencent). The real SDK signs
 * the user in through the QQ app or a web page; this one signs in a local identity at once: the
 * openid is derived from the app id and the device (ANDROID_ID and package name), so the same
 * device always gets the same openid, and each sign-in gets a fresh access token. The profile
 * for that openid is served by the local server stand-in (graph.qq.com/user/get_user_info).
 * Results are delivered on the main looper, as the real SDK does.
 */
public class Tencent {

	/** Token lifetime reported to the app, in seconds (90 days). */
	private static final String EXPIRES_IN = "7776000";

	private final String appId;
	private final Context context;

	private Tencent(String appId, Context context) {
		this.appId = appId;
		this.context = context;
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent(appId, context);
	}

	/**
	 * activity and scope are ignored here; the real SDK signs in through QQ from that activity and
	 * asks for the permissions named in scope.
	 */
	public int login(Activity activity, String scope, final IUiListener listener) {
		final JSONObject response = new JSONObject();
		try {
			response.put("openid", openId());
			response.put("access_token", UUID.randomUUID().toString().replace("-", "").toUpperCase());
			response.put("expires_in", EXPIRES_IN);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onComplete(response);
			}
		});
		return 0;
	}

	/** 32 upper-case hex digits, like a QQ openid. */
	private String openId() {
		String device = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		String seed = appId + "|" + device + "|" + context.getPackageName();
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(seed.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02X", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}

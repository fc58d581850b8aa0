package com.iflytek.cloud.speech;

import android.content.Context;

/**
 * Stand-in for the speech-evaluation SDK's user session (outside code). The stand-in has no
 * service to sign in to: login() marks the shared user as logged in at once and tells the
 * listener, if one is given. SpeechEvaluater refuses to evaluate (error 10111) until then.
 */
public class SpeechUser {

	public enum Login_State {
		Unlogin, Logined
	}

	private static final SpeechUser user = new SpeechUser();

	private Login_State state = Login_State.Unlogin;

	public static SpeechUser getUser() {
		return user;
	}

	public Login_State getLoginState() {
		return state;
	}

	/**
	 * userName, password and params are ignored here, unlike the real SDK, which signs in with
	 * them.
	 */
	public void login(Context context, String userName, String password, String params, SpeechListener listener) {
		state = Login_State.Logined;
		if (listener != null) {
			listener.onCompleted(null);
		}
	}
}

/*
 * A Robolectric shadow for AsyncHttpResponseHandler that intercepts sendMessage, adds the handler
 * to a static list and then runs the real method unchanged. While the list holds a handler, the
 * handler stays strongly reachable until its posted message is handled.
 */
package com.iflytek.elpmobile.englishweekly;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.os.Message;

import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * loopj 1.4.4 reaches a response handler from the main looper only through a WeakReference; on a
 * device the looper runs at once, but the tests' main looper is paused, so a garbage collection
 * before it runs would drop the callback. This keeps each handler that has posted a response.
 */
@Implements(AsyncHttpResponseHandler.class)
public class ShadowAsyncHttpResponseHandler {

	/**
	 * Nothing in this class removes entries, so every handler that posted stays reachable for the
	 * rest of the process. The list is synchronized because callers on any thread may add to it.
	 */
	static final List<Object> POSTED = Collections.synchronizedList(new ArrayList<Object>());

	@RealObject
	private AsyncHttpResponseHandler real;

	@Implementation
	protected void sendMessage(Message msg) {
		// The handler is added before the real send, so it is already held when the message
		// reaches the paused looper.
		POSTED.add(real);
		// @Direct calls the original sendMessage instead of this shadow, which would otherwise
		// call itself without end.
		reflector(Responder.class, real).sendMessage(msg);
	}

	/**
	 * Reflector interface whose single method reaches the real
	 * AsyncHttpResponseHandler.sendMessage, bypassing the shadow.
	 */
	@ForType(AsyncHttpResponseHandler.class)
	interface Responder {
		@Direct
		void sendMessage(Message msg);
	}
}

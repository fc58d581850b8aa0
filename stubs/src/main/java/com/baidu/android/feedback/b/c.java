package com.baidu.android.feedback.b;

/**
 * Stand-in for the Baidu feedback SDK's request listener (com.baidu.android.feedback.b.c), as
 * called by b.a and b.b: code 0 with the reply body, or -1 (no network, HTTP error) with null or "".
 * It is called on the request's worker thread.
 */
public interface c {

	void a(int code, String json);
}

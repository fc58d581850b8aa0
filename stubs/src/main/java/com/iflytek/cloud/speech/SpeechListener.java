package com.iflytek.cloud.speech;

import android.os.Bundle;

/**
 * Stand-in for the speech-evaluation SDK's general listener (outside code).
 */
public interface SpeechListener {

	void onEvent(int eventType, Bundle params);

	void onData(byte[] data);

	void onCompleted(SpeechError error);
}

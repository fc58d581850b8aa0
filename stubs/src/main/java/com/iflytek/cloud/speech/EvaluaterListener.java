package com.iflytek.cloud.speech;

/**
 * Stand-in for the speech-evaluation SDK's evaluation listener (outside code). SpeechEvaluater
 * calls it on the main thread.
 */
public interface EvaluaterListener {

	void onBeginOfSpeech();

	/** A chunk of the recording: 16 kHz, 16-bit, mono PCM. */
	void onBufferReceived(byte[] buffer);

	void onEndOfSpeech();

	/** The result XML (root xml_result, scores 0-5, positions in 10 ms frames). */
	void onResults(String result, boolean isLast);

	/** The session ended; error is null on success. */
	void onEnd(SpeechError error);

	void onCancel();
}

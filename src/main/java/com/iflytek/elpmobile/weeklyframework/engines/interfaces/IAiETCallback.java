/*
 * Contract through which a speech evaluation session reports back to its listener. It covers the
 * session's lifecycle, volume levels, raw and final result text, parsed engine status events and
 * scores, and onEnd carries any SpeechRecordError.
 */
package com.iflytek.elpmobile.weeklyframework.engines.interfaces;

import com.iflytek.elpmobile.weeklyframework.engines.model.SEResultParserEn;
import com.iflytek.elpmobile.weeklyframework.engines.model.SpeechRecordError;

public interface IAiETCallback {
    public void onBeginOfSpeech(String content);
    public void onEndOfSpeech();
    public void onCancel();
    public void onEnd(SpeechRecordError error);
    public void onVolumeChanged(int volume);
    public void onAllResult(String content, boolean isLast);
    public void onEvent(SEResultParserEn.ResultStatus status);
    public void onResultScore(String content, Object score);
}

/*
 * Callbacks the media bar makes back into the action view: one end callback each for playback and
 * for a countdown, and, for a recording, callbacks for speech start, volume, scores and results,
 * end of speech, scoring start and the end of evaluation.
 */
package com.iflytek.elpmobile.weeklyframework.exam.uc.media;

import com.iflytek.elpmobile.weeklyframework.engines.model.SpeechRecordError;

/**
 * What the media bar reports to the action view that drives it.
 */
public interface UcMediaListener {
    public void onPlayEnd();

    public void onTimerEnd();

    public void onEvalBeginOfSpeech(String sessionId);

    public void onEvalVolumeChanged(int value);

    /**
     * score is the engine's SEResultParserEn.ResultScore.
     */
    public void onEvalResultScore(String sessionId, Object score);

    public void onEvalAllResult(String result, boolean isLast);

    public void onEvalEndOfSpeech();

    /**
     * Recording has stopped and the score is being computed.
     */
    public void onEvalStartGetSocre();

    /**
     * error is null when the evaluation ended normally.
     */
    public void onEvalEnd(SpeechRecordError error);
}

/*
 * Control contract for a speech evaluation. It starts one either from a parameter object plus text
 * or from a single content string, stops recording or evaluation, terminates it, and receives
 * score and status events.
 */
package com.iflytek.elpmobile.weeklyframework.engines.interfaces;

import com.iflytek.elpmobile.weeklyframework.engines.model.EvalParamType;
import com.iflytek.elpmobile.weeklyframework.engines.model.SEResultParserEn;

public interface IAiETInput {
    public boolean startEval(EvalParamType evalsParam, String textParam);
    public boolean startEval(String content);
    public boolean stopAudioRecord();
    public boolean stopEval();
    public boolean terminateEval();
    public String getETText();

    public void onEvalScore(String content, Object score);
    public void onEvent(SEResultParserEn.ResultStatus status);
}

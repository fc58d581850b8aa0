/*
 * Helpers for preparing an evaluation. They build a default EvalParamType for a sound id with
 * auto-tracking switched on, and wrap the text to be read under a "[content]" header. A plain
 * holder for four integer scores is nested here as well.
 */
package com.iflytek.elpmobile.weeklyframework.engines.model;

public class EvalParam {
    /**
     * Returns a new object on each call. AutoTrack is switched on and SndId is set; VadEnable is
     * assigned 1, which equals its declared default, and every other field keeps its default.
     */
    static public EvalParamType getEvalParam( int evalType, String sndId) {
        EvalParamType evalParam = new EvalParamType();
        evalParam.AutoTrack = true;
        evalParam.VadEnable = 1;
        evalParam.SndId = sndId;

        return evalParam;
    }

    /**
     * Builds a header line, then the text with every "||。" removed, then a newline only when
     * evalText does not already end with one. For example "Hello" gives "[content] \nHello\n". A
     * null evalText throws NullPointerException.
     */
    static public String getTextFromJson(int evalType, String evalText) {
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append("[content] \n");
        stringBuffer.append(evalText.replace("||。", ""));

        if (!evalText.endsWith("\n"))
            stringBuffer.append("\n");
        return  stringBuffer.toString();

    }

    /**
     * Mutable holder for total, fluency, integrity and accuracy scores. Each is 0 until it is
     * given through the four-argument constructor or the mutator methods.
     */
    static public class EvalScore
    {
        public EvalScore()
        {
        }

        public EvalScore(int totalScore, int fluencyScore, int integrityScore, int accuracyScore)
        {
            this.totalScore = totalScore;
            this.fluencyScore = fluencyScore;
            this.integrityScore = integrityScore;
            this.accuracyScore = accuracyScore;
        }

        // get, set
        public int getTotalScore()
        {
            return this.totalScore;
        }
        public void setTotalScore(int totalScore)
        {
            this.totalScore = totalScore;
        }

        public int getFluencyScore()
        {
            return this.fluencyScore;
        }
        public void setFluencyScore(int fluencyScore)
        {
            this.fluencyScore = fluencyScore;
        }

        public int getIntegrityScore()
        {
            return this.integrityScore;
        }
        public void IntegrityScore(int integrityScore)
        {
            this.integrityScore = integrityScore;
        }

        public int getAccuracyScore()
        {
            return this.accuracyScore;
        }
        public void setAccuracyScore(int accuracyScore)
        {
            this.accuracyScore = accuracyScore;
        }

        private int totalScore = 0;
        private int fluencyScore = 0;
        private int integrityScore = 0;
        private int accuracyScore = 0;
    }

}

/*
 * A plain holder of one question's result: the action views fill it through setters and the report
 * views read it back. Several getters read the same field, so setting texts, sessionId or
 * totalScore changes every getter built on that field.
 */
package com.iflytek.elpmobile.weeklyframework.exam.model;

import com.iflytek.elpmobile.weeklyframework.engines.model.SEResultParserEn.ResultScore;

import java.util.List;

/**
 * The answer and score of one question. Scores are on the engine's 0..5 scale; accuracy, fluency
 * and integrity are kept as 0..100 text. The action views write it and the report views read it,
 * partly under other names: texts are the sentences (and the explanations), sessionId is the sound
 * id of the recording, answerPath is the original audio.
 */
public class AnswerScore {
    private double fullScore;
    private TopicType topicType;
    private String sectionDir;
    private String answerPath;
    /**
     * getSentences and getExplanations both return this list, and getAnswers falls back to it.
     */
    private List<String> texts;
    private List<String> answers;
    private String sessionId;
    private double totalScore;
    // "0" until a score arrives, so an unanswered question reads as 0%.
    private String accuracyScore = "0";
    /**
     * Same "0" default as accuracyScore.
     */
    private String fluencyScore = "0";
    private String integrityScore = "0";
    /**
     * The engine's raw result, kept beside the derived text scores; it is null until
     * setResultScore is called.
     */
    private ResultScore resultScore;

    public double getFullScore() {
        return fullScore;
    }

    public void setFullScore(double fullScore) {
        this.fullScore = fullScore;
    }

    public TopicType getTopicType() {
        return topicType;
    }

    public void setTopicType(TopicType topicType) {
        this.topicType = topicType;
    }

    public void setSectionDir(String sectionDir) {
        this.sectionDir = sectionDir;
    }

    /**
     * The name of the question type.
     */
    public String getTitle() {
        // Checked first because switching on a null enum throws a NullPointerException.
        if (topicType == null) {
            return "";
        }
        switch (topicType) {
            case RPR:
                return "读准发音";
            case RSP:
                return "情景对话";
            // Every other type, RTP included, gets this third name.
            default:
                return "短文跟读";
        }
    }

    public void setAnswerPath(String answerPath) {
        this.answerPath = answerPath;
    }

    public String getAnswerAudioPath() {
        return answerPath;
    }

    public void setTexts(List<String> texts) {
        this.texts = texts;
    }

    public List getSentences() {
        return texts;
    }

    public List<String> getExplanations() {
        return texts;
    }

    public void setAnswers(List<String> answers) {
        this.answers = answers;
    }

    /**
     * The reference answers; questions that set none answer with their texts.
     */
    public List<String> getAnswers() {
        // The fallback is evaluated on every call, so setting answers later takes effect at once;
        // when both lists are null, null is returned.
        return answers != null ? answers : texts;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    /**
     * The sound id of the recording, null until a score arrives.
     */
    public String getMyAudioPath() {
        return sessionId;
    }

    public String getAudioPath() {
        return sessionId;
    }

    public void setTotalScore(double totalScore) {
        this.totalScore = totalScore;
    }

    /**
     * getScore, getScoreLevel and getScoreRate all return the raw 0..5 total; none of them
     * rescales it.
     */
    public double getScore() {
        return totalScore;
    }

    public double getScoreLevel() {
        return totalScore;
    }

    public double getScoreRate() {
        return totalScore;
    }

    /**
     * The total score as a whole percentage, e.g. 4.37 gives "87".
     */
    public String getPercent() {
        // Maps the 0..5 scale to 0..100 by multiplying by 20 and truncates toward zero, so 4.99
        // gives "99" and a score above 5 gives more than 100.
        return String.valueOf((int) (totalScore * 20));
    }

    public void setAccuracyScore(String accuracyScore) {
        this.accuracyScore = accuracyScore;
    }

    public String getAccuracy() {
        return accuracyScore;
    }

    public void setFluencyScore(String fluencyScore) {
        this.fluencyScore = fluencyScore;
    }

    public String getFluency() {
        return fluencyScore;
    }

    public void setIntegrityScore(String integrityScore) {
        this.integrityScore = integrityScore;
    }

    public String getCompleteness() {
        return integrityScore;
    }

    public void setResultScore(ResultScore resultScore) {
        this.resultScore = resultScore;
    }

    public ResultScore getResultScore() {
        return resultScore;
    }
}

/*
 * Builds evaluator parameters and formats the text to be evaluated. It also defines a plain holder
 * for total, fluency, integrity and accuracy scores.
 */
package com.iflytek.elpmobile.englishweekly.engine.talkadapter.recorder;

import com.iflytek.elpmobile.weeklyframework.engines.model.EvalParamType;

public class EvalParam {
	
	public static EvalParamType getEvalParam(int engineType, String sndId) {
		// The result depends only on sndId: tracking is on and VAD is on, though
		// AiETEngine.startEval turns VAD off again.
		EvalParamType ep = new EvalParamType();
		ep.AutoTrack = true;
		ep.VadEnable = 1;
		ep.SndId = sndId;

		return ep;
	}

	public static String getTextFromJson(int engineType, String text) {
		StringBuffer sb = new StringBuffer();
		// The output is a "[content]" header line, then the text with every "||。" removed, then a
		// trailing newline; "Hello||。" becomes "[content] \nHello\n".
		sb.append("[content] \n");

		sb.append(text.replace("||。", ""));
		
		// The newline check looks at the original text, before the removal.
		if (!text.endsWith("\n")) {
			sb.append("\n");
		}
		return sb.toString();
	}

	/**
	 * Four scores, each 0 until set through the full constructor or the setters.
	 */
	public static class EvalScore {

		/*
		 * 总评分
		 */
		private int totalScore = 0;

		/*
		 * 流利度
		 */
		private int fluencyScore = 0;

		/*
		 * 完整度
		 */
		private int integrityScore = 0;

		/*
		 * 准确度
		 */
		private int accuracyScore = 0;

		public EvalScore() {
			
		}
		
		public EvalScore(int totalScore, int fluencyScore, int integrityScore, int accuracyScore) {
			this.totalScore = totalScore;
			this.fluencyScore = fluencyScore;
			this.integrityScore = integrityScore;
			this.accuracyScore = accuracyScore;
		}

		/*
		 * 总评分
		 */
		public int getTotalScore() {
			return totalScore;
		}

		public void setTotalScore(int totalScore) {
			this.totalScore = totalScore;
		}

		/*
		 * 流利度
		 */
		public int getFluencyScore() {
			return fluencyScore;
		}

		public void setFluencyScore(int fluencyScore) {
			this.fluencyScore = fluencyScore;
		}

		/*
		 * 完整度
		 */
		public int getIntegrityScore() {
			return integrityScore;
		}

		public void IntegrityScore(int integrityScore) {
			this.integrityScore = integrityScore;
		}

		/*
		 * 准确度
		 */
		public int getAccuracyScore() {
			return accuracyScore;
		}

		public void setAccuracyScore(int accuracyScore) {
			this.accuracyScore = accuracyScore;
		}
	}
}

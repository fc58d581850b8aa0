package com.iflytek.cloud.speech;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Part of the speech-evaluation SDK stand-in (outside code): scores a recording (16 kHz, 16-bit,
 * mono PCM) against its reference text and writes the result XML. There is no speech recogniser:
 * the score measures how much of the expected reading time was voiced.
 * The PCM is cut into 10 ms frames; a frame is voiced when its RMS is above VOICE_RMS. The
 * reference words are laid out from the first voiced frame on, each given 6 frames a letter plus
 * 20, stretched to fill the voiced stretch, or squeezed to no less than 0.6 so that words past
 * what was said fall on silence. A word scores 5 x its share of voiced frames (5 from 70 % up).
 * A sentence's accuracy is the mean of its words, its fluency 5 x the share of its time outside
 * pauses of 400 ms or more, its total 0.6 x accuracy + 0.4 x fluency. The whole reading adds
 * integrity (5 x the share of words with at least 20 % voiced) and totals 0.5 x accuracy +
 * 0.25 x fluency + 0.25 x integrity. Silence scores 0 everywhere.
 * Layouts (positions in frames): read_chapter/read_sentence -> X/rec_paper/read_chapter with
 * sentence and word elements, read_word -> read_word/rec_paper/read_word with the same, topic and
 * simple_expression -> X/rec_paper/rec_paper with the overall scores only.
 */
class EvalResultBuilder {

	private static final int FRAME_BYTES = 320;
	private static final double VOICE_RMS = 400;
	private static final int LONG_PAUSE_FRAMES = 40;
	private static final Pattern HEADER = Pattern.compile("\\s*\\[[^\\]]*\\]\\s*");
	private static final Pattern WORD = Pattern.compile("[A-Za-z0-9]+(?:'[A-Za-z]+)*");

	static boolean isVoiced(byte[] pcm, int off, int len) {
		int samples = len / 2;
		if (samples == 0) {
			return false;
		}
		double sum = 0;
		for (int i = 0; i < samples; i++) {
			int p = off + 2 * i;
			short s = (short) ((pcm[p] & 0xff) | (pcm[p + 1] << 8));
			sum += (double) s * s;
		}
		return Math.sqrt(sum / samples) > VOICE_RMS;
	}

	static String build(String category, String text, byte[] pcm) {
		int frames = pcm.length / FRAME_BYTES;
		boolean[] voiced = new boolean[frames];
		int first = -1;
		int last = -1;
		for (int f = 0; f < frames; f++) {
			voiced[f] = isVoiced(pcm, f * FRAME_BYTES, FRAME_BYTES);
			if (voiced[f]) {
				if (first < 0) {
					first = f;
				}
				last = f;
			}
		}

		// Reference: header lines such as "[content]" dropped, then sentences and their words.
		StringBuilder body = new StringBuilder();
		for (String line : text.split("\r?\n")) {
			if (!HEADER.matcher(line).matches()) {
				body.append(line).append('\n');
			}
		}
		List<String> sentences = new ArrayList<String>();
		List<List<String>> words = new ArrayList<List<String>>();
		int expectedTotal = 0;
		for (String s : body.toString().split("(?<=[.!?;\u3002\uff01\uff1f\uff1b])|\n")) {
			List<String> list = new ArrayList<String>();
			Matcher m = WORD.matcher(s);
			while (m.find()) {
				list.add(m.group().toLowerCase(Locale.US));
				expectedTotal += expected(m.group());
			}
			if (!list.isEmpty()) {
				sentences.add(s.trim());
				words.add(list);
			}
		}

		double scale = 1;
		if (first >= 0 && expectedTotal > 0) {
			scale = Math.max((double) (last - first + 1) / expectedTotal, 0.6);
		}

		StringBuilder xml = new StringBuilder();
		int cum = 0;
		int wordCount = 0;
		int wordsHeard = 0;
		double wordSum = 0;
		double fluencySum = 0;
		int globalIndex = 0;
		for (int i = 0; i < sentences.size(); i++) {
			StringBuilder wordXml = new StringBuilder();
			double sentenceWordSum = 0;
			int sentenceBeg = -1;
			int sentenceEnd = 0;
			for (int j = 0; j < words.get(i).size(); j++) {
				String w = words.get(i).get(j);
				int beg = 0;
				int end = 0;
				double ratio = 0;
				if (first >= 0) {
					beg = Math.min(frames, first + (int) Math.round(cum * scale));
					cum += expected(w);
					end = Math.min(frames, first + (int) Math.round(cum * scale));
					ratio = end > beg ? count(voiced, beg, end) / (double) (end - beg) : 0;
				}
				double score = 5 * Math.min(1, ratio / 0.7);
				wordSum += score;
				sentenceWordSum += score;
				wordCount++;
				if (ratio >= 0.2) {
					wordsHeard++;
				}
				if (sentenceBeg < 0) {
					sentenceBeg = beg;
				}
				sentenceEnd = end;
				wordXml.append("<word content=\"").append(escape(w)).append("\" index=\"").append(j)
						.append("\" global_index=\"").append(globalIndex++).append("\" total_score=\"")
						.append(format(score)).append("\" beg_pos=\"").append(beg).append("\" end_pos=\"")
						.append(end).append("\" dp_message=\"").append(ratio < 0.2 ? 16 : 0).append("\"/>");
			}
			double accuracy = sentenceWordSum / words.get(i).size();
			double fluency = 0;
			if (accuracy > 0 && sentenceEnd > sentenceBeg) {
				fluency = 5 * (1 - longPauses(voiced, sentenceBeg, sentenceEnd) / (double) (sentenceEnd - sentenceBeg));
			}
			fluencySum += fluency;
			xml.append("<sentence content=\"").append(escape(sentences.get(i))).append("\" index=\"").append(i)
					.append("\" total_score=\"").append(format(0.6 * accuracy + 0.4 * fluency))
					.append("\" accuracy_score=\"").append(format(accuracy)).append("\" fluency_score=\"")
					.append(format(fluency)).append("\" beg_pos=\"").append(sentenceBeg).append("\" end_pos=\"")
					.append(sentenceEnd).append("\">").append(wordXml).append("</sentence>");
		}

		double accuracy = wordCount > 0 ? wordSum / wordCount : 0;
		double fluency = sentences.size() > 0 ? fluencySum / sentences.size() : 0;
		double integrity = wordCount > 0 ? 5.0 * wordsHeard / wordCount : 0;
		String scores = "total_score=\"" + format(0.5 * accuracy + 0.25 * fluency + 0.25 * integrity)
				+ "\" accuracy_score=\"" + format(accuracy) + "\" fluency_score=\"" + format(fluency)
				+ "\" integrity_score=\"" + format(integrity) + "\" beg_pos=\"" + Math.max(first, 0)
				+ "\" end_pos=\"" + (last + 1) + "\" except_info=\"0\"";

		if ("topic".equals(category) || "simple_expression".equals(category)) {
			return "<xml_result><" + category + "><rec_paper><rec_paper " + scores + "/></rec_paper></" + category
					+ "></xml_result>";
		}
		String outer = "read_word".equals(category) || "read_sentence".equals(category) ? category : "read_chapter";
		String inner = "read_word".equals(category) ? "read_word" : "read_chapter";
		return "<xml_result><" + outer + "><rec_paper><" + inner + " " + scores + ">" + xml + "</" + inner
				+ "></rec_paper></" + outer + "></xml_result>";
	}

	/** Frames a word is given before stretching. */
	private static int expected(String word) {
		return 6 * word.length() + 20;
	}

	private static int count(boolean[] voiced, int beg, int end) {
		int n = 0;
		for (int f = beg; f < end; f++) {
			if (voiced[f]) {
				n++;
			}
		}
		return n;
	}

	/** Frames in [beg, end) that belong to unvoiced runs of LONG_PAUSE_FRAMES or more. */
	private static int longPauses(boolean[] voiced, int beg, int end) {
		int total = 0;
		int run = 0;
		for (int f = beg; f <= end; f++) {
			if (f < end && !voiced[f]) {
				run++;
			} else {
				if (run >= LONG_PAUSE_FRAMES) {
					total += run;
				}
				run = 0;
			}
		}
		return total;
	}

	private static String format(double score) {
		return String.format(Locale.US, "%.1f", score);
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}

/*
 * Holds one process-wide Exam answer store behind a lazily created singleton. getAnswerStore and
 * getCurrentExam return the same object, so the views that write answers and the views that read
 * them share its state. Answers are grouped first by section directory, then by question index.
 */
package com.iflytek.elpmobile.weeklyframework.exam.manager;

import com.iflytek.elpmobile.weeklyframework.exam.model.AnswerScore;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * Keeps the answers of the running exam. The action views store each answer under its section
 * directory and question index; the report reads them back section by section.
 */
public class ExamManager {
    private static ExamManager instance;

    private final Exam currentExam = new Exam();

    /**
     * Synchronized so that two threads calling this for the first time at once can't create two
     * managers and split the answers between them.
     */
    public static synchronized ExamManager getInstance() {
        if (instance == null) {
            instance = new ExamManager();
        }
        return instance;
    }

    public Exam getAnswerStore() {
        return currentExam;
    }

    public Exam getCurrentExam() {
        return currentExam;
    }

    /**
     * The answers of one exam: section directory → (question index → answer), sections in the
     * order they were first answered.
     */
    public static class Exam {
        /**
         * Sections keep the order they were first inserted in, and storing again into a known
         * section doesn't move it. For example, answers to B#2, then A#0, then B#0 give B:{0,2},
         * A:{0}.
         */
        private final LinkedHashMap<String, Map<Integer, AnswerScore>> scoreMap = new LinkedHashMap<String, Map<Integer, AnswerScore>>();

        /**
         * Storing again under the same section and index replaces the earlier answer.
         */
        public synchronized void putAnswer(String sectionDir, int index, AnswerScore answer) {
            Map<Integer, AnswerScore> answers = scoreMap.get(sectionDir);
            if (answers == null) {
                // A TreeMap, so a section's answers iterate by index whatever order they were
                // stored in.
                answers = new TreeMap<Integer, AnswerScore>();
                scoreMap.put(sectionDir, answers);
            }
            answers.put(index, answer);
        }

        public LinkedHashMap<String, Map<Integer, AnswerScore>> getScoreMap() {
            return scoreMap;
        }
    }
}

/*
 * Lazily created singleton that owns one EngineHelper for the whole process. The instance and the
 * helper are each created under a lock, so concurrent first calls share one object.
 */
package com.iflytek.elpmobile.weeklyframework.exam.examcenter;

import com.iflytek.elpmobile.englishweekly.engine.AppEngine;
import com.iflytek.elpmobile.weeklyframework.engines.EngineHelper;

/**
 * Shared services of the exam. The audio manager downloads and caches the recordings of the exam
 * by their sound ids.
 */
public class ExamCenter {
    private static ExamCenter instance;

    private EngineHelper audioManager;

    public static synchronized ExamCenter getInstance() {
        if (instance == null) {
            instance = new ExamCenter();
        }
        return instance;
    }

    /**
     * Made on first use, with the application context.
     */
    public synchronized EngineHelper getAudioManager() {
        if (audioManager == null) {
            // Uses the application context, so the helper does not keep a reference to an
            // activity.
            audioManager = new EngineHelper(AppEngine.getInstance().getContext().getApplicationContext(), "YOUR_APP_ID", "");
        }
        return audioManager;
    }
}

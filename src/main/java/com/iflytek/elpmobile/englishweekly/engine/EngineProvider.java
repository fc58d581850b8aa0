/*
 * Lazily built, process-wide engine registry: getInstance makes the provider once and getEngine
 * creates each engine on its first request, so later calls share the same object.
 */
package com.iflytek.elpmobile.englishweekly.engine;

import com.iflytek.elpmobile.englishweekly.engine.core.DataEngine;
import com.iflytek.elpmobile.englishweekly.engine.impl.ExamSubmitter;
import com.iflytek.elpmobile.englishweekly.engine.impl.MessageEngine;

/**
 * Hands out the engines by id: 0 the MessageEngine (also a ContextEngine), 1 the ExamSubmitter,
 * 2 the DataEngine.
 * Each engine is made once. An unknown id gives null.
 */
public class EngineProvider {
	private static EngineProvider instance;

	private MessageEngine messageEngine;
	private ExamSubmitter examSubmitter;
	private DataEngine dataEngine;

	public static synchronized EngineProvider getInstance() {
		if (instance == null) {
			instance = new EngineProvider();
		}
		return instance;
	}

	/**
	 * Synchronized so two threads asking at once still get one engine. Callers cast the Object for
	 * the id, e.g. (DataEngine) getEngine((byte) 2); a wrong cast throws ClassCastException.
	 */
	public synchronized Object getEngine(byte id) {
		switch (id) {
		case 0:
			if (messageEngine == null) {
				messageEngine = new MessageEngine();
			}
			return messageEngine;
		case 1:
			if (examSubmitter == null) {
				examSubmitter = new ExamSubmitter();
			}
			return examSubmitter;
		case 2:
			if (dataEngine == null) {
				dataEngine = new DataEngine();
			}
			return dataEngine;
		default:
			return null;
		}
	}
}

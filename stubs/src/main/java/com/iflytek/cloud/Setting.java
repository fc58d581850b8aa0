package com.iflytek.cloud;

/**
 * Stand-in for the speech-evaluation SDK's settings class (outside code, not shipped with the
 * app). The stand-in has no native engine and keeps no engine log, so saveLogFile records nothing.
 */
public class Setting {

	public enum LOG_LEVEL {
		all
	}

	public static void saveLogFile(LOG_LEVEL level, String path) {
	}
}

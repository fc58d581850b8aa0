/*
 * Callbacks carry the paper id, so one listener can tell several downloads apart.
 */
package com.iflytek.elpmobile.englishweekly.engine.core;

/**
 * Told when a paper's zip download starts and whenever its entry changes.
 */
public interface ZipDownloadListener {
	void onDownloadStart(String paperId);

	void onDownloadUpdate(String paperId);
}

/*
 * Commands a page issues to drive recording and speech evaluation.
 */
package com.iflytek.elpmobile.englishweekly.engine.talkadapter.recorder;

public interface IRecordDelegate {
	
	void startEval(int type, String paper);
	void stopRecord();
	
	void stopEval();
	void cancelEval();
}

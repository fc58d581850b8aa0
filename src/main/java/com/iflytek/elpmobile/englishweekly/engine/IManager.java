/*
 * Ids must differ: AppEngine's map keeps only the last manager registered under an id.
 */
package com.iflytek.elpmobile.englishweekly.engine;

/**
 * A manager held by AppEngine, which keeps each one under the id it returns here and hands it out
 * through getManager.
 */
public interface IManager {
	public byte managerId();
}

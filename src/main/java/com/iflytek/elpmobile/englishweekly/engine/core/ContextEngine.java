/*
 * Gives subclasses AppEngine's current context: the top activity when one is tracked, else the
 * application.
 */
package com.iflytek.elpmobile.englishweekly.engine.core;

import android.content.Context;

import com.iflytek.elpmobile.englishweekly.engine.AppEngine;

/**
 * An engine that can hand out the application's context.
 */
public abstract class ContextEngine {

	public Context getContext() {
		return AppEngine.getInstance().getContext();
	}
}

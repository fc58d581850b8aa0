/*
 * Single-method callback that lets a pending playback be abandoned when its loading dialog is
 * cancelled.
 */
package com.iflytek.elpmobile.englishweekly.ui.base;

/**
 * Given to LoadingDialog.setCallback while media is loading for playback. onCancel is called when
 * the user cancels the (cancelable) loading dialog, so the caller can drop the pending playback.
 */
public interface PlayCallback {

	public void onCancel();
}

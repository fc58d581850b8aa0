/*
 * Thin wrapper over MessageBox. show adapts the app's DialogButtonListener to MessageBoxHandler
 * through toHandler. showChoiceDialog passes everything through unchanged and returns nothing.
 */
package com.iflytek.elpmobile.englishweekly.ui.base;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import com.iflytek.elpmobile.englishweekly.ui.base.MessageBox.MessageBoxHandler;

/**
 * Confirmation dialogs in the app's MessageBox style.
 */
public class ConfirmDialog {

	/**
	 * Two-button dialog. Each button dismisses it and then calls its listener (null: only
	 * dismiss) with DialogInterface.BUTTON_POSITIVE or BUTTON_NEGATIVE.
	 */
	public static Dialog show(Context context, String title, String okText, String cancelText,
			String msg, DialogButtonListener okListener, DialogButtonListener cancelListener) {
		// The returned Dialog is whatever MessageBox.showInfo returns, so callers can keep it and
		// dismiss it themselves.
		return MessageBox.showInfo(context, title, okText, cancelText, msg,
				toHandler(okListener, DialogInterface.BUTTON_POSITIVE),
				toHandler(cancelListener, DialogInterface.BUTTON_NEGATIVE));
	}

	/**
	 * Dialog with a checkbox (checked at first) under the message. Both handlers are required:
	 * each gets commandHandler(boolean isCheck) with the checkbox state.
	 */
	public static void showChoiceDialog(Context context, String msg, String checkText,
			String leftText, String rightText, MessageBoxHandler leftHandler,
			MessageBoxHandler rightHandler) {
		MessageBox.showInfoWithCheckBox(context, msg, checkText, leftText, rightText,
				leftHandler, rightHandler);
	}

	/**
	 * Wraps a listener in a MessageBoxHandler whose no-argument commandHandler reports a fixed
	 * button id. One listener passed as both okListener and cancelListener can therefore tell the
	 * buttons apart. A null listener stays null.
	 */
	private static MessageBoxHandler toHandler(final DialogButtonListener listener,
			final int buttonId) {
		if (listener == null) {
			return null;
		}
		return new MessageBoxHandler() {
			@Override
			public void commandHandler() {
				listener.onButtonClick(buttonId);
			}
		};
	}
}

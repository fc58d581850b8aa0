/*
 * Callback interface through which ConfirmDialog reports which of its two buttons the user tapped.
 */
package com.iflytek.elpmobile.englishweekly.ui.base;

/**
 * Click callback for the buttons of ConfirmDialog. buttonId is DialogInterface.BUTTON_POSITIVE
 * for the OK button and DialogInterface.BUTTON_NEGATIVE for the cancel button.
 */
public interface DialogButtonListener {

	public void onButtonClick(int buttonId);
}

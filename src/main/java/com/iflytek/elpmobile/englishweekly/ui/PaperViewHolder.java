/*
 * Stored as each row view's tag, so getView reuses the views it looked up.
 */
package com.iflytek.elpmobile.englishweekly.ui;

import android.view.View;
import android.widget.TextView;

/**
 * The views of one row of the gaokao paper list.
 */
class PaperViewHolder {
	TextView paperInfo;
	TextView issueInfo;
	View unreadMark;
}

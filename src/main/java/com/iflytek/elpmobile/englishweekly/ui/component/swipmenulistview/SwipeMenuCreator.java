/*
 * A callback that receives a SwipeMenu; implementations decide its contents.
 */
package com.iflytek.elpmobile.englishweekly.ui.component.swipmenulistview;

public interface SwipeMenuCreator {

	void create(SwipeMenu menu);

}

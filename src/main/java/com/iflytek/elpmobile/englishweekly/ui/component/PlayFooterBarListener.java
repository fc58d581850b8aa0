package com.iflytek.elpmobile.englishweekly.ui.component;

/**
 * What the owner of a PlayFooterBar is told when its buttons or seek bar are used. The owner
 * drives the player and reports the new state back through PlayFooterBar.changePlayState.
 */
public interface PlayFooterBarListener {

	public void onPlay();

	public void onPause();

	public void onNext();

	public void onPrev();

	/**
	 * @param progress the position the user dragged to, 0 to 100
	 */
	public void onSeek(int progress);
}

/*
 * Tracks the live screens in order of last resume and routes messages to them. Every access to the
 * list is synchronized on the list itself. The finish and send methods loop over a copied
 * snapshot, so a screen that removes itself during the loop does not disturb the iteration.
 * deliver gives each receiver its own Message object.
 */
package com.iflytek.elpmobile.englishweekly.engine.manager;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.iflytek.elpmobile.englishweekly.engine.IManager;
import com.iflytek.elpmobile.englishweekly.ui.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The stack of screens: each one is pushed on every resume (and so moves to the top) and removed
 * on destroy. Messages reach a screen through its onHandleMessage on the main thread; every
 * receiver gets its own copy of the message.
 */
public class ActivityManager implements IManager {

	/**
	 * Ordered from oldest to newest resume, and each screen appears at most once; the last element
	 * is the current screen.
	 */
	private final List<BaseActivity> mActivities = new ArrayList<BaseActivity>();

	private final Handler mMainHandler = new Handler(Looper.getMainLooper());

	public void pushActivity(BaseActivity activity) {
		synchronized (mActivities) {
			// Removing first keeps each screen in the list only once and moves a screen that
			// resumes again to the end; for example, [A, B] with A resumed becomes [B, A].
			mActivities.remove(activity);
			mActivities.add(activity);
		}
	}

	public void removeActivity(BaseActivity activity) {
		synchronized (mActivities) {
			mActivities.remove(activity);
		}
	}

	/**
	 * The last resumed screen not yet destroyed, or null.
	 */
	public BaseActivity currentActivity() {
		synchronized (mActivities) {
			return mActivities.isEmpty() ? null : mActivities.get(mActivities.size() - 1);
		}
	}

	/**
	 * The topmost screen with this id, or null.
	 */
	public BaseActivity getActivity(byte activityId) {
		synchronized (mActivities) {
			// Searches from the end, so among several screens sharing an id the most recently
			// resumed one is returned.
			for (int i = mActivities.size() - 1; i >= 0; i--) {
				if (mActivities.get(i).activityId() == activityId) {
					return mActivities.get(i);
				}
			}
		}
		return null;
	}

	public boolean containsActivity(byte activityId) {
		return getActivity(activityId) != null;
	}

	/**
	 * Finishes and removes every screen with this id.
	 */
	public void finishActivity(byte activityId) {
		for (BaseActivity activity : snapshot()) {
			if (activity.activityId() == activityId) {
				removeActivity(activity);
				activity.finish();
			}
		}
	}

	/**
	 * Finishes and removes every screen (AppEngine.quitApplication).
	 */
	public void finishAllActivity() {
		List<BaseActivity> activities = snapshot();
		// The list is cleared before any finish call, so the destroy-time removals that follow
		// have nothing left to remove.
		synchronized (mActivities) {
			mActivities.clear();
		}
		for (BaseActivity activity : activities) {
			activity.finish();
		}
	}

	public void sendMessageByActivityId(byte activityId, Message msg) {
		for (BaseActivity activity : snapshot()) {
			if (activity.activityId() == activityId) {
				deliver(activity, msg);
			}
		}
	}

	public void sendMessageToAll(Message msg) {
		for (BaseActivity activity : snapshot()) {
			deliver(activity, msg);
		}
	}

	private List<BaseActivity> snapshot() {
		synchronized (mActivities) {
			return new ArrayList<BaseActivity>(mActivities);
		}
	}

	/**
	 * Hands a copy of msg to the screen: at once when called on the main thread, otherwise posted
	 * to the main looper.
	 */
	private void deliver(final BaseActivity activity, Message msg) {
		final Message copy = Message.obtain(msg);
		// On the main thread the handler runs synchronously, before the send method returns; from
		// any other thread it runs later, in the order the messages were posted.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			activity.onHandleMessage(copy);
		} else {
			mMainHandler.post(new Runnable() {
				@Override
				public void run() {
					activity.onHandleMessage(copy);
				}
			});
		}
	}

	@Override
	public byte managerId() {
		return 0;
	}
}

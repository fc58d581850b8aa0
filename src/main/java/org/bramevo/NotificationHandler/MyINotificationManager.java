/*
 * Wraps a system INotificationManager and forwards each call through ReflectUtil, which looks up a
 * method with the same name and parameter types on the wrapped object and invokes it. A call
 * therefore only takes effect where that exact signature exists. When no method is found, most
 * void calls just return and the getters return null or false. Reflection failures are passed to a
 * new EasyException, and the same fallback follows. The three enqueue methods first rewrite the
 * notification in place: the icon always becomes the host application's icon, and for a non-zero
 * bundle id, views with layout ids above 0x7f000000 are replaced or cleared before the call is
 * forwarded.
 */
package org.bramevo.NotificationHandler;

import android.annotation.SuppressLint;
import android.app.INotificationManager;
import android.app.ITransientNotification;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.os.IBinder;
import android.service.notification.INotificationListener;
import android.service.notification.StatusBarNotification;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.RemoteViews;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.tengxin.EasyException;
import org.tengxin.FieldAccessor;
import org.tengxin.PlugInfo;
import org.tengxin.ReflectUtil;

/**
 * 此代理类是对INotificationManager的一个代理，所有方法都和原接口的方法一样， 这个是用来截住 NotificationManager.notify
 */
public class MyINotificationManager implements INotificationManager {

	/**
	 * Every forwarded call is looked up on this object by name and then invoked on it.
	 */
	private INotificationManager notificationManager;
	/**
	 * Host context. It supplies the application icon, the label used as the replacement title, and
	 * the context for NotificationCompat.Builder.
	 */
	private Context base;
	/**
	 * Supplies the bundle id. A value of 0 skips all layout rewriting in the enqueue methods; the
	 * icon is still replaced.
	 */
	private PlugInfo info;

	public MyINotificationManager(Context base, PlugInfo info,
			INotificationManager notificationManager) {
		this.notificationManager = notificationManager;
		this.base = base;
		this.info = info;
	}

	/**
	 * Returns false both when the signature is absent and when the reflected call fails, so false
	 * alone does not show which of these happened.
	 */
	@Override
	public boolean areNotificationsEnabledForPackage(String arg0, int arg1) {
		Method method = ReflectUtil.findMethod(
				notificationManager, "areNotificationsEnabledForPackage",
				java.lang.String.class, int.class);
		if (method != null) {
			try {
				// Lets invoke go through even when the found method or its declaring class is not
				// public.
				method.setAccessible(true);
				// The Object result is unboxed to boolean. A null result would throw
				// NullPointerException, which none of the catches below handle.
				return (boolean) method.invoke(notificationManager, arg0, arg1);
			} catch (IllegalArgumentException e) {
				// The failure is wrapped in a new EasyException and not rethrown, so control falls
				// through to the false return.
				new EasyException(e);
			} catch (IllegalAccessException e) {
				new EasyException(e);
			} catch (InvocationTargetException e) {
				new EasyException(e);
			}
		}
		return false;
	}

	@Override
	public IBinder asBinder() {
		// Returned directly, without reflection.
		return notificationManager.asBinder();
	}

	/**
	 * Overload without a user id. On a wrapped object that has only the two-argument form, this
	 * call does nothing.
	 */
	public void cancelAllNotifications(final String arg0) {
		Method method = ReflectUtil.findMethod(
				notificationManager, "cancelAllNotifications",
				java.lang.String.class);
		if (method != null) {
			try {
				method.setAccessible(true);
				method.invoke(notificationManager, arg0);
			} catch (IllegalArgumentException e) {
				new EasyException(e);
			} catch (IllegalAccessException e) {
				new EasyException(e);
			} catch (InvocationTargetException e) {
				new EasyException(e);
			}
		}
	}

	/**
	 * Looked up separately from the one-argument form, so each overload works or fails
	 * independently of the other.
	 */
	@Override
	public void cancelAllNotifications(String pkg, int userId) {
		Method method = ReflectUtil.findMethod(
				notificationManager, "cancelAllNotifications",
				java.lang.String.class, int.class);
		if (method != null) {
			try {
				method.setAccessible(true);
				method.invoke(notificationManager, pkg, userId);
			} catch (IllegalArgumentException e) {
				new EasyException(e);
			} catch (IllegalAccessException e) {
				new EasyException(e);
			} catch (InvocationTargetException e) {
				new EasyException(e);
			}
		}
	}

	public void cancelAllNotificationsFromListener(INotificationListener listener) {
		Method method = ReflectUtil.findMethod(
				notificationManager, "cancelAllNotificationsFromListener",
				INotificationListener.class);
		if (method != null) {
			try {
				method.setAccessible(true);
				method.invoke(notificationManager, listener);
			} catch (IllegalArgumentException e) {
				new EasyException(e);
			} catch (IllegalAccessException e) {
				new EasyException(e);
			} catch (InvocationTargetException e) {
				new EasyException(e);
			}
		}
	}

	/**
	 * pkg and id are forwarded exactly as given; nothing here maps plugin ids to host ids.
	 */
	public void cancelNotification(final String arg0, final int arg1) {
		Method method = ReflectUtil.findMethod(
				notificationManager, "cancelNotification",
				java.lang.String.class, int.class);
		if (method != null) {
			try {
				method.setAccessible(true);
				method.invoke(notificationManager, arg0, arg1);
			} catch (IllegalArgumentException e) {
				new EasyException(e);
			} catch (IllegalAccessException e) {
				new EasyException(e);
			} catch (InvocationTargetException e) {
				new EasyException(e);
			}
		}
	}

	@Override
	public void cancelNotificationFromListener(INotificationListener token,
			String pkg, String tag, int id) {
		Method method = ReflectUtil.findMethod(
				notificationManager, "cancelNotificationFromListener",
				INotificationListener.class, String.class,
				String.class, int.class);
		if (method != null) {
			try {
				method.setAccessible(true);
				method.invoke(notificationManager, token, pkg, tag, id);
			} catch (IllegalArgumentException e) {
				new EasyException(e);
			} catch (IllegalAccessException e) {
				new EasyException(e);
			} catch (InvocationTargetException e) {
				new EasyException(e);
			}
		}
	}

	/**
	 * Three-argument tag form; no user id is passed along.
	 */
	public void cancelNotificationWithTag(final String arg0, final String arg1,
			final int arg2) {
		Method method = ReflectUtil.findMethod(
				notificationManager, "cancelNotificationWithTag",
				java.lang.String.class, java.lang.String.class,
				int.class);
		if (method != null) {
			try {
				method.setAccessible(true);
				method.invoke(notificationManager, arg0, arg1, arg2);
			} catch (IllegalArgumentException e) {
				new EasyException(e);
			} catch (IllegalAccessException e) {
				new EasyException(e);
			} catch (InvocationTargetException e) {
				new EasyException(e);
			}
		}
	}

	/**
	 * Four-argument tag form with a user id. A wrapped object that has only the three-argument
	 * form leaves this call without effect.
	 */
	public void cancelNotificationWithTag(String pkg, String tag, int id,
			int userId) {
		Method method = ReflectUtil
				.findMethod(notificationManager,
						"cancelNotificationWithTag", java.lang.String.class,
						java.lang.String.class, int.class, int.class);
		if (method != null) {
			try {
				method.setAccessible(true);
				method.invoke(notificationManager, pkg, tag, id, userId);
			} catch (IllegalArgumentException e) {
				new EasyException(e);
			} catch (IllegalAccessException e) {
				new EasyException(e);
			} catch (InvocationTargetException e) {
				new EasyException(e);
			}
		}
	}

	/**
	 * Toast cancellation is forwarded unchanged; toasts get none of the view rewriting applied to
	 * notifications.
	 */
	public void cancelToast(java.lang.String arg0, android.app.ITransientNotification arg1) {
		Method method = ReflectUtil
				.findMethod(notificationManager, "cancelToast",
						java.lang.String.class, android.app.ITransientNotification.class);
		if (method != null) {
			try {
				method.setAccessible(true);
				method.invoke(notificationManager, arg0, arg1);
			} catch (IllegalArgumentException e) {
				new EasyException(e);
			} catch (IllegalAccessException e) {
				new EasyException(e);
			} catch (InvocationTargetException e) {
				new EasyException(e);
			}
		}
	}

	/**
	 * The notification is modified in place before forwarding, so the caller's object stays
	 * changed even if the lookup or the invoke then fails.
	 */
	@SuppressWarnings("deprecation")
	public void enqueueNotification(final String pkg, final int id,
			Notification notification, int[] idout) {
		// Set for every notification, plugin or not, before any layout check.
		notification.icon = base.getApplicationInfo().icon;
		// Example: with bundle id 5 and a layout id of 0x7f030001, which is above 0x7f000000, the
		// content view is swapped for a standard one. Bundle id 0, or a layout id of 0x01000000,
		// keeps the original view.
		if (info.getBundleId() != 0 && notification.contentView != null
				&& notification.contentView.getLayoutId() > 0x7f000000) {
			// Builds a separate notification with the host label as title, a fixed message as text
			// and ticker, and the host icon, only to take its content view.
			NotificationCompat.Builder builder = new NotificationCompat.Builder(base);
			builder.setContentTitle(base.getApplicationInfo().nonLocalizedLabel)
					.setContentText("Apkplug plug can not use a \n"
							+ "custom layout Notification")
					.setTicker("Apkplug plug can not use a \n"
							+ "custom layout Notification")
					.setWhen(System.currentTimeMillis()).setAutoCancel(true)
					.setSmallIcon(base.getApplicationInfo().icon);
			// Only contentView is copied across; the rest of the built notification, including its
			// auto-cancel flag and time, is not.
			notification.contentView = builder.build().contentView;
		}
		// bigContentView and tickerView are read and written by field name through FieldAccessor.
		// Any Throwable here is swallowed, and the notification is forwarded with whatever changes
		// were made before the failure.
		try {
			@SuppressWarnings("unchecked")
			FieldAccessor<RemoteViews> bigAccessor = new FieldAccessor<>(notification, "bigContentView");
			RemoteViews views = bigAccessor.get();
			if (views != null && info.getBundleId() != 0
					&& views.getLayoutId() > 0x7f000000) {
				// Set to null rather than rebuilt; only this expanded view is dropped.
				bigAccessor.set(null);
			}
			// This check shares the try block with the bigContentView step, so if that step
			// throws, the ticker view is left as it is.
			@SuppressWarnings("unchecked")
			FieldAccessor<RemoteViews> tickerAccessor = new FieldAccessor<>(notification, "tickerView");
			RemoteViews tickerViews = tickerAccessor.get();
			if (tickerViews != null && info.getBundleId() != 0
					&& tickerViews.getLayoutId() > 0x7f000000) {
				tickerAccessor.set(null);
			}
		} catch (Throwable e) {
		}
		// Looked up after the rewrite. When the four-argument method is absent, the notification
		// is not posted and nothing is logged.
		Method method = ReflectUtil
				.findMethod(notificationManager, "enqueueNotification",
						String.class, int.class,
						Notification.class, int[].class);
		if (method != null) {
			try {
				method.setAccessible(true);
				method.invoke(notificationManager, pkg, id, notification, idout);
			} catch (IllegalArgumentException e) {
				new EasyException(e);
			} catch (IllegalAccessException e) {
				new EasyException(e);
			} catch (InvocationTargetException e) {
				new EasyException(e);
			}
		}
	}

	/**
	 * Same rewrite as enqueueNotification, then forwarded with the tag. The rewrite code is
	 * repeated in all three enqueue methods, so a change to one must be made in the other two.
	 */
	@SuppressWarnings("deprecation")
	public void enqueueNotificationWithTag(String pkg, String tag, int id,
			Notification notification, int[] idOut) {
		notification.icon = base.getApplicationInfo().icon;
		if (info.getBundleId() != 0 && notification.contentView != null
				&& notification.contentView.getLayoutId() > 0x7f000000) {
			NotificationCompat.Builder builder = new NotificationCompat.Builder(base);
			builder.setContentTitle(base.getApplicationInfo().nonLocalizedLabel)
					.setContentText("Apkplug plug can not use a \n"
							+ "custom layout Notification")
					.setTicker("Apkplug plug can not use a \n"
							+ "custom layout Notification")
					.setWhen(System.currentTimeMillis()).setAutoCancel(true)
					.setSmallIcon(base.getApplicationInfo().icon);
			notification.contentView = builder.build().contentView;
		}
		try {
			@SuppressWarnings("unchecked")
			FieldAccessor<RemoteViews> bigAccessor = new FieldAccessor<>(notification, "bigContentView");
			RemoteViews views = bigAccessor.get();
			if (views != null && info.getBundleId() != 0
					&& views.getLayoutId() > 0x7f000000) {
				bigAccessor.set(null);
			}
			@SuppressWarnings("unchecked")
			FieldAccessor<RemoteViews> tickerAccessor = new FieldAccessor<>(notification, "tickerView");
			RemoteViews tickerViews = tickerAccessor.get();
			if (tickerViews != null && info.getBundleId() != 0
					&& tickerViews.getLayoutId() > 0x7f000000) {
				tickerAccessor.set(null);
			}
		} catch (Throwable e) {
		}
		Method method = ReflectUtil
				.findMethod(notificationManager,
						"enqueueNotificationWithTag", String.class,
						String.class, int.class, Notification.class,
						int[].class);
		if (method != null) {
			try {
				method.setAccessible(true);
				method.invoke(notificationManager, pkg, tag, id, notification, idOut);
			} catch (IllegalArgumentException e) {
				new EasyException(e);
			} catch (IllegalAccessException e) {
				new EasyException(e);
			} catch (InvocationTargetException e) {
				new EasyException(e);
			}
		}
	}

	/**
	 * Variant with opPkg and userId. Unlike the other two enqueue methods, a missing method is
	 * logged, and reflection failures also print a stack trace.
	 */
	@SuppressLint("NewApi")
	@SuppressWarnings("deprecation")
	public void enqueueNotificationWithTag(String pkg, String opPkg,
			String tag, int id, Notification notification, int[] idOut,
			int userId) {
		notification.icon = base.getApplicationInfo().icon;
		if (info.getBundleId() != 0 && notification.contentView != null
				&& notification.contentView.getLayoutId() > 0x7f000000) {
			NotificationCompat.Builder builder = new NotificationCompat.Builder(base);
			builder.setContentTitle(base.getApplicationInfo().nonLocalizedLabel)
					.setContentText("Apkplug plug can not use a \n"
							+ "custom layout Notification")
					.setTicker("Apkplug plug can not use a \n"
							+ "custom layout Notification")
					.setWhen(System.currentTimeMillis()).setAutoCancel(true)
					.setSmallIcon(base.getApplicationInfo().icon);
			notification.contentView = builder.build().contentView;
		}
		try {
			@SuppressWarnings("unchecked")
			FieldAccessor<RemoteViews> bigAccessor = new FieldAccessor<>(notification, "bigContentView");
			RemoteViews views = bigAccessor.get();
			if (views != null && info.getBundleId() != 0
					&& views.getLayoutId() > 0x7f000000) {
				bigAccessor.set(null);
			}
			@SuppressWarnings("unchecked")
			FieldAccessor<RemoteViews> tickerAccessor = new FieldAccessor<>(notification, "tickerView");
			RemoteViews tickerViews = tickerAccessor.get();
			if (tickerViews != null && info.getBundleId() != 0
					&& tickerViews.getLayoutId() > 0x7f000000) {
				tickerAccessor.set(null);
			}
		} catch (Throwable e) {
		}
		try {
			Method method = ReflectUtil
					.findMethod(notificationManager,
							"enqueueNotificationWithTag", String.class,
							String.class, String.class, int.class,
							Notification.class, int[].class, int.class);
			if (method != null) {
				method.setAccessible(true);
				method.invoke(notificationManager, pkg, opPkg, tag, id, notification, idOut, userId);
			}else{
				// Logged under the tag "error" with only the method name; the notification is not
				// posted.
				Log.e("error", "enqueueNotificationWithTag");
			}
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			new EasyException(e);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
			new EasyException(e);
		} catch (InvocationTargetException e) {
			e.printStackTrace();
			new EasyException(e);
		}
	}

	/**
	 * Forwarded unchanged, including the duration argument arg2.
	 */
	public void enqueueToast(final String arg0, final ITransientNotification arg1,
			final int arg2) {
		Method method = ReflectUtil
				.findMethod(notificationManager, "enqueueToast",
						java.lang.String.class,
						android.app.ITransientNotification.class, int.class);
		if (method != null) {
			try {
				method.setAccessible(true);
				method.invoke(notificationManager, arg0, arg1, arg2);
			} catch (IllegalArgumentException e) {
				new EasyException(e);
			} catch (IllegalAccessException e) {
				new EasyException(e);
			} catch (InvocationTargetException e) {
				new EasyException(e);
			}
		}
	}

	/**
	 * Returns the wrapped manager's array as is. Null means the method was absent, the call
	 * failed, or the wrapped call itself returned null.
	 */
	@Override
	public StatusBarNotification[] getActiveNotifications(
			java.lang.String callingPkg) {
		Method method = ReflectUtil.findMethod(
				notificationManager, "getActiveNotifications",
				java.lang.String.class);
		if (method != null) {
			try {
				method.setAccessible(true);
				return (StatusBarNotification[]) method.invoke(notificationManager, callingPkg);
			} catch (IllegalArgumentException e) {
				new EasyException(e);
			} catch (IllegalAccessException e) {
				new EasyException(e);
			} catch (InvocationTargetException e) {
				new EasyException(e);
			}
		}
		return null;
	}

	/**
	 * Same null fallback as getActiveNotifications, keyed by a listener token instead of a
	 * package.
	 */
	public StatusBarNotification[] getActiveNotificationsFromListener(
			INotificationListener token) {
		Method method = ReflectUtil
				.findMethod(notificationManager,
						"getActiveNotificationsFromListener",
						INotificationListener.class);
		if (method != null) {
			try {
				method.setAccessible(true);
				return (StatusBarNotification[]) method.invoke(notificationManager, token);
			} catch (IllegalArgumentException e) {
				new EasyException(e);
			} catch (IllegalAccessException e) {
				new EasyException(e);
			} catch (InvocationTargetException e) {
				new EasyException(e);
			}
		}
		return null;
	}

	/**
	 * count is passed through without checks, so zero or negative values reach the wrapped manager
	 * as given.
	 */
	public StatusBarNotification[] getHistoricalNotifications(String callingPkg,
			int count) {
		Method method = ReflectUtil.findMethod(
				notificationManager, "getHistoricalNotifications",
				java.lang.String.class, int.class);
		if (method != null) {
			try {
				method.setAccessible(true);
				return (StatusBarNotification[]) method.invoke(notificationManager, callingPkg, count);
			} catch (IllegalArgumentException e) {
				new EasyException(e);
			} catch (IllegalAccessException e) {
				new EasyException(e);
			} catch (InvocationTargetException e) {
				new EasyException(e);
			}
		}
		return null;
	}

	/**
	 * The listener is passed as given, not wrapped, and nothing about it is kept here.
	 */
	@Override
	public void registerListener(final android.service.notification.INotificationListener listener,
			final ComponentName component, final int userid) {
		Method method = ReflectUtil
				.findMethod(notificationManager, "registerListener",
						android.service.notification.INotificationListener.class,
						ComponentName.class, int.class);
		if (method != null) {
			try {
				method.setAccessible(true);
				method.invoke(notificationManager, listener, component, userid);
			} catch (IllegalArgumentException e) {
				new EasyException(e);
			} catch (IllegalAccessException e) {
				new EasyException(e);
			} catch (InvocationTargetException e) {
				new EasyException(e);
			}
		}
	}

	/**
	 * Setter counterpart of areNotificationsEnabledForPackage. When the method is absent the call
	 * does nothing, and the caller gets no signal.
	 */
	@Override
	public void setNotificationsEnabledForPackage(String arg0, int arg1,
			boolean arg2) {
		Method method = ReflectUtil
				.findMethod(notificationManager,
						"setNotificationsEnabledForPackage",
						java.lang.String.class, int.class, boolean.class);
		if (method != null) {
			try {
				method.setAccessible(true);
				method.invoke(notificationManager, arg0, arg1, arg2);
			} catch (IllegalArgumentException e) {
				new EasyException(e);
			} catch (IllegalAccessException e) {
				new EasyException(e);
			} catch (InvocationTargetException e) {
				new EasyException(e);
			}
		}
	}

	/**
	 * No registrations are tracked locally, so an unknown token is passed on to the wrapped
	 * manager as is.
	 */
	@Override
	public void unregisterListener(
			android.service.notification.INotificationListener token, int userid) {
		Method method = ReflectUtil.findMethod(
				notificationManager, "unregisterListener",
				android.service.notification.INotificationListener.class,
				int.class);
		if (method != null) {
			try {
				method.setAccessible(true);
				method.invoke(notificationManager, token, userid);
			} catch (IllegalArgumentException e) {
				new EasyException(e);
			} catch (IllegalAccessException e) {
				new EasyException(e);
			} catch (InvocationTargetException e) {
				new EasyException(e);
			}
		}
	}

}

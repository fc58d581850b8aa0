/*
 * Stands in for a receiver class that lives inside a bundle. On each broadcast it looks the bundle
 * up by id, starts it when its state is not 32, and loads the real receiver once through the
 * bundle's class loader, using the class name in the ResolveInfo. It then posts message 0 to a
 * ReceiverHandler built from this object, the bundle and the intent. getReceiver exposes the
 * loaded instance, which stays null until a load succeeds.
 */
package org.bramevo.BroadCastHandler;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import org.tengxin.BundleFramework;
import org.tengxin.PlugBundle;
import org.tengxin.ReceiverHandler;

/**
 *
 *广播处理帮助类
 */
public class AbBroadcastReceiver extends BroadcastReceiver {
	private long bundleId=0;
	private ResolveInfo resolveInfo = null;
	private BundleFramework oscar = null;
	private BroadcastReceiver receiver = null;
	
	public AbBroadcastReceiver(BundleFramework oscar, long bundleId,
			ResolveInfo resolveInfo) {
		super();
		this.oscar=oscar;
		this.bundleId=bundleId;
		this.resolveInfo = resolveInfo;
	}
	
	/**
	 * Static accessor for the cached receiver. It returns null before the first broadcast, and
	 * also after every load so far has failed.
	 */
	public static BroadcastReceiver getReceiver(AbBroadcastReceiver abbroadcastReceiver){
		return abbroadcastReceiver.receiver;
	}

	
	/* 
	 * 接收广播
	 * (non-Javadoc)
	 * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		PlugBundle bundle = (PlugBundle) oscar.getBundle(bundleId);
		if (bundle != null) {
			// 32: bundle is active
			if(bundle.getState() != 32)
			try {
				// Start failures are swallowed, so delivery goes on even when the bundle could not
				// be started.
				bundle.start();
			} catch (Exception e1) {
			}
			// A failed load leaves receiver null, so the next broadcast tries to load it again.
			if (receiver == null) {
				try {
					//Catch loadClass Exception
					receiver = (BroadcastReceiver) bundle.getInfo()
							.getModule()
							.getClassLoader()
							.loadClass(
									resolveInfo.activityInfo.name).newInstance();
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				} catch (InstantiationException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}
			}
			ReceiverHandler handler=new	ReceiverHandler(AbBroadcastReceiver.this, bundle, intent);
			handler.sendEmptyMessage(0);
		}
	}

}

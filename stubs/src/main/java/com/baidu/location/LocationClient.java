package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Baidu location SDK's client (com.baidu.location.LocationClient). The real
 * one asks Baidu's location servers; this one asks the device's own LocationManager for its
 * last known GPS or network fix and reports it once per start(), on the thread that called
 * start(). When the device has none (or the app lacks the permission) it reports
 * TypeCriteriaException with no coordinates. Coordinates are the device's (WGS-84), not
 * converted to Baidu's system.
 */
public class LocationClient {

	private final Context context;
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private final Handler handler = new Handler();
	private boolean started;

	public LocationClient(Context context) {
		this.context = context.getApplicationContext();
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public boolean isStarted() {
		return started;
	}

	public void start() {
		started = true;
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (started) {
					BDLocation location = lastKnown();
					for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
						listener.onReceiveLocation(location);
					}
				}
			}
		});
	}

	public void stop() {
		started = false;
	}

	private BDLocation lastKnown() {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		if (manager != null) {
			try {
				Location gps = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
				if (gps != null) {
					return new BDLocation(BDLocation.TypeGpsLocation, gps.getLatitude(), gps.getLongitude());
				}
				Location network = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
				if (network != null) {
					return new BDLocation(BDLocation.TypeNetWorkLocation, network.getLatitude(), network.getLongitude());
				}
			} catch (SecurityException e) {
				// no location permission: no fix
			}
		}
		return new BDLocation(BDLocation.TypeCriteriaException, Double.MIN_VALUE, Double.MIN_VALUE);
	}
}

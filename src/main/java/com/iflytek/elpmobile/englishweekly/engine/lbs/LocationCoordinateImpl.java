/*
 * Wraps a Baidu LocationClient to get a single position fix. The constructor registers a listener
 * that stops the client on its first answer and turns that answer into either a MyBDcoordinate or
 * a failure callback. operateClient switches the client on or off, so one call asks for a fix and
 * a second call while it is still running cancels the request.
 */
package com.iflytek.elpmobile.englishweekly.engine.lbs;

import android.content.Context;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;

/**
 * Gets one position fix (latitude and longitude) from the Baidu location client and hands it
 * to the CoordinateListener. A fix that is neither GPS nor network reports onLocateFailed.
 */
public class LocationCoordinateImpl {

	private final LocationClient mClient;
	private final CoordinateListener mListener;

	public interface CoordinateListener {
		void onLocateSucess(MyBDcoordinate coor);

		void onLocateFailed();
	}

	public static class MyBDcoordinate {
		public double Latitude;
		public double Longitude;
	}

	public LocationCoordinateImpl(Context context, CoordinateListener listener) {
		mListener = listener;
		mClient = new LocationClient(context);
		mClient.registerLocationListener(new BDLocationListener() {
			@Override
			public void onReceiveLocation(BDLocation location) {
				// One fix is enough: the client is stopped after the first answer.
				mClient.stop();
				// A null location, or any location type other than GPS or network, goes to
				// onLocateFailed with no coordinate.
				if (location != null && (location.getLocType() == BDLocation.TypeGpsLocation
						|| location.getLocType() == BDLocation.TypeNetWorkLocation)) {
					MyBDcoordinate coor = new MyBDcoordinate();
					coor.Latitude = location.getLatitude();
					coor.Longitude = location.getLongitude();
					mListener.onLocateSucess(coor);
				} else {
					mListener.onLocateFailed();
				}
			}
		});
	}

	/**
	 * Starts the client, or stops it if it is already running.
	 */
	public void operateClient() {
		// The listener stops the client after every answer, so the next call after a fix starts a
		// new request instead of stopping one.
		if (mClient.isStarted()) {
			mClient.stop();
		} else {
			mClient.start();
		}
	}
}

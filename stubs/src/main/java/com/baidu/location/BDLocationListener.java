package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK's callback interface (com.baidu.location.BDLocationListener).
 */
public interface BDLocationListener {

	void onReceiveLocation(BDLocation location);
}

// Stand-in for the Baidu location SDK (com.baidu.location): the callback that receives a fix.
package com.baidu.location;

/**
 * Hears the result of each location request of a LocationClient, on the main thread.
 */
public interface BDLocationListener {
	/**
	 * @param location the fix, or null when the device has no location to give
	 */
	void onReceiveLocation(BDLocation location);
}

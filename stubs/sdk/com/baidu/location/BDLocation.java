// Stand-in for the Baidu location SDK (com.baidu.location): one location result.
package com.baidu.location;

/**
 * A position in degrees. The values are those of the device's own fix (WGS84), not converted
 * into Baidu's coordinate systems.
 */
public class BDLocation {
	private double latitude;
	private double longitude;

	public BDLocation(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}
}

// Stand-in for the Baidu location SDK (com.baidu.location): the request settings of a LocationClient.
package com.baidu.location;

/**
 * Settings of a location request. Only whether GPS may be used changes what this stand-in does;
 * the others are kept as given.
 */
public class LocationClientOption {
	boolean openGps = false;
	String coorType = "gcj02";
	int priority = 0;
	String prodName = "";
	int scanSpan = 0;

	/** Whether the GPS provider may be asked. */
	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	/** The coordinate system asked for ("bd09ll", ...); the stand-in reports the device's own. */
	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public void setProdName(String prodName) {
		this.prodName = prodName;
	}

	/**
	 * Interval of repeated requests in ms. As in the SDK, a value under 1000 means one result per
	 * start() or requestLocation(), and this stand-in never repeats on its own.
	 */
	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}
}

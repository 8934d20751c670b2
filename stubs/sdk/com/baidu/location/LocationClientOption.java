// Stand-in for the Baidu location SDK: a plain holder of the location request options.
package com.baidu.location;

public class LocationClientOption {

	public static final int GpsFirst = 1;

	public enum LocationMode {
		Battery_Saving
	}

	/**
	 * Only stored and never read, so unlike the Baidu SDK, these options change nothing about the
	 * location delivered.
	 */
	private boolean openGps;
	private String coorType;
	private int scanSpan;
	private int priority;
	private boolean cacheDisabled;
	private boolean needAddress;
	private LocationMode locationMode;

	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}

	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public void disableCache(boolean cacheDisabled) {
		this.cacheDisabled = cacheDisabled;
	}

	public void setIsNeedAddress(boolean needAddress) {
		this.needAddress = needAddress;
	}

	public void setLocationMode(LocationMode locationMode) {
		this.locationMode = locationMode;
	}
}

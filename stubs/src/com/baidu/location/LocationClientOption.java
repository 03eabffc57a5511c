// Stand-in for the Baidu map and location SDK: options handed to LocationClient
package com.baidu.location;

public class LocationClientOption {
	boolean openGps;
	String coorType;
	boolean isNeedAddress;
	int scanSpan;
	boolean disableCache;

	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}

	public void setIsNeedAddress(boolean isNeedAddress) {
		this.isNeedAddress = isNeedAddress;
	}

	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}

	public void disableCache(boolean disableCache) {
		this.disableCache = disableCache;
	}
}

// Stand-in for the Baidu map and location SDK: makes map status updates
package com.baidu.mapapi.map;

public class MapStatusUpdateFactory {
	public static MapStatusUpdate newMapStatus(MapStatus mapStatus) {
		return new MapStatusUpdate(mapStatus);
	}
}

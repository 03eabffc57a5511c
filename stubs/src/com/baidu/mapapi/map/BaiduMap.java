// Stand-in for the Baidu map and location SDK: the map model, keeping markers, listeners, my-location data and map status
package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
	private final MapView mapView;
	private final List<Marker> overlays = new ArrayList<Marker>();
	private OnMarkerClickListener onMarkerClickListener;
	private boolean myLocationEnabled;
	private MyLocationConfiguration locationConfiguration;
	private MyLocationData locationData;
	private MapStatus mapStatus;
	private InfoWindow infoWindow;

	BaiduMap(MapView mapView) {
		this.mapView = mapView;
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		onMarkerClickListener = listener;
	}

	public OnMarkerClickListener getOnMarkerClickListener() {
		return onMarkerClickListener;
	}

	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
	}

	public boolean isMyLocationEnabled() {
		return myLocationEnabled;
	}

	public void setMyLocationConfigeration(MyLocationConfiguration configuration) {
		locationConfiguration = configuration;
	}

	public MyLocationConfiguration getLocationConfigeration() {
		return locationConfiguration;
	}

	public void setMyLocationData(MyLocationData data) {
		locationData = data;
	}

	public MyLocationData getLocationData() {
		return locationData;
	}

	/**
	 * Sets the status at once with no animation, unlike the Baidu SDK, which moves the map over
	 * time.
	 */
	public void animateMapStatus(MapStatusUpdate update) {
		mapStatus = update.mapStatus;
	}

	public MapStatus getMapStatus() {
		return mapStatus;
	}

	/**
	 * Keeps only the position and ignores icon, z-index and draggable flag, which the Baidu SDK
	 * draws and applies.
	 */
	public Marker addOverlay(MarkerOptions options) {
		Marker marker = new Marker(options.position);
		overlays.add(marker);
		return marker;
	}

	public List<Marker> getOverlays() {
		return overlays;
	}

	/** Takes every marker and the info window off the map. */
	public void clear() {
		overlays.clear();
		hideInfoWindow();
	}

	public void showInfoWindow(InfoWindow window) {
		hideInfoWindow();
		infoWindow = window;
		mapView.addView(window.view);
	}

	public void hideInfoWindow() {
		if (infoWindow != null) {
			mapView.removeView(infoWindow.view);
			infoWindow = null;
		}
	}
}

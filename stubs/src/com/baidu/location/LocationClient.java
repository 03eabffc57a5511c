// Stand-in for the Baidu map and location SDK: the location device; the place comes from system properties stub.location.lat/lng/addr
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private boolean started;

	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	/**
	 * Posts one fix from system properties to the main thread and ignores scan span, GPS and
	 * coordinate type, unlike the Baidu SDK, which really locates the device.
	 */
	public void start() {
		started = true;
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (!started)
					return;
				BDLocation location = new BDLocation(
						Double.parseDouble(System.getProperty("stub.location.lat", "39.9042")),
						Double.parseDouble(System.getProperty("stub.location.lng", "116.4074")),
						option.isNeedAddress ? System.getProperty("stub.location.addr", "北京市东城区") : null);
				for (BDLocationListener listener : listeners) {
					listener.onReceiveLocation(location);
				}
			}
		});
	}

	public void stop() {
		started = false;
	}
}

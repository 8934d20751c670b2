// Stand-in for the Baidu location SDK: there is no location device, so start() and requestLocation() post one location taken from the system properties baidu.location.latitude/longitude, or null when they are not set, to the listeners on the main thread.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

	private static final String PROPERTY_LATITUDE = "baidu.location.latitude";
	private static final String PROPERTY_LONGITUDE = "baidu.location.longitude";

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option;

	public LocationClient(Context context) {
	}

	public void setLocOption(LocationClientOption option) {
		// Stored but never read, so the scan span never makes deliveries repeat on a timer as they
		// do in the Baidu SDK.
		this.option = option;
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void unRegisterLocationListener(BDLocationListener listener) {
		listeners.remove(listener);
	}

	public void start() {
		deliverLocation();
	}

	public void stop() {
		handler.removeCallbacksAndMessages(null);
	}

	public void requestLocation() {
		deliverLocation();
	}

	/**
	 * Posts one location to the listeners registered at the time it runs.
	 */
	private void deliverLocation() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				BDLocation location = readLocation();
				for (BDLocationListener listener : listeners) {
					listener.onReceiveLocation(location);
				}
			}
		});
	}

	/**
	 * The location from the system properties, or null when either is not set.
	 */
	private static BDLocation readLocation() {
		String latitude = System.getProperty(PROPERTY_LATITUDE);
		String longitude = System.getProperty(PROPERTY_LONGITUDE);
		if (latitude == null || longitude == null) {
			return null;
		}
		return new BDLocation(Double.parseDouble(latitude), Double.parseDouble(longitude));
	}
}

/*
 * Keeps one shared Baidu LocationClient and caches the latest fix as a text string. init builds
 * the instance, which configures the client, registers the listener, starts it and asks for a fix
 * at once; getInstance returns null until init has run. Each result arrives in the listener, which
 * formats a non-null fix into address, or re-requests after a null one. requestLocation resets the
 * retry count that those re-requests share.
 */
package com.belrerex.android.toolbox;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.belrerex.android.core.WGApplication;
import com.belrerex.social.util.LogUtil;

import java.text.DecimalFormat;

public class BDLocationTools {

	private static BDLocationTools locationTools;
	private LocationClient bdLocation = null;
	private String address;
	private static final String TAG = BDLocationTools.class.getName();
	/**
	 * Shared between the listener, which counts re-requests after null fixes, and requestLocation,
	 * which sets it back to zero for each new request.
	 */
	int retryCount = 0;

	private BDLocationListener listener = new BDLocationListener() {
		@Override
		public void onReceivePoi(BDLocation poiLocation) {
			// POI results go through the same path as plain location results, so both update
			// address.
			onReceiveLocation(poiLocation);
		}

		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location != null) {
				double la = location.getLatitude();
				double lo = location.getLongitude();
				// Example: longitude 116.40387397 and latitude 39.91488908 give
				// "longitude:116.40387397;latitude:39.91488908;". df keeps at most eight decimals
				// and drops trailing zeros.
				address = "longitude:" + df.format(lo) + ";latitude:"
						+ df.format(la) + ";";
				LogUtil.i(TAG, address);
			} else {
				// retry at most three times per request
				if (retryCount < 3) {
					bdLocation.requestLocation();
					retryCount++;
					LogUtil.i(TAG, retryCount + "");
				}
			}
		}
	};

	/**
	 * Field initializers run before the constructor body, so df is already set when the
	 * constructor's requestLocation produces the first fix, even though it is declared after
	 * listener.
	 */
	private DecimalFormat df = new DecimalFormat("####.########");

	/**
	 * Options are applied and the listener registered before start and requestLocation, so the
	 * first result is produced with these options and reaches the listener.
	 */
	private BDLocationTools(WGApplication app) {
		bdLocation = new LocationClient(app);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(false);
		option.setCoorType("bd09ll");
		option.setScanSpan(3600000);
		option.setPriority(LocationClientOption.GpsFirst);
		option.disableCache(true);
		option.setIsNeedAddress(false);
		option.setLocationMode(LocationClientOption.LocationMode.Battery_Saving);
		bdLocation.setLocOption(option);
		bdLocation.registerLocationListener(listener);
		bdLocation.start();
		bdLocation.requestLocation();
	}

	public static BDLocationTools init(WGApplication app) {
		if (locationTools == null) {
			locationTools = new BDLocationTools(app);
		}
		return locationTools;
	}

	public static BDLocationTools getInstance() {
		return locationTools;
	}

	public void start() {
		bdLocation.start();
	}

	/**
	 * After this the client field is null, so start and requestLocation must not be called again;
	 * init will not rebuild the client because locationTools is still set.
	 */
	public void stop() {
		bdLocation.unRegisterLocationListener(listener);
		bdLocation.stop();
		bdLocation = null;
	}

	public void requestLocation() {
		retryCount = 0;
		bdLocation.requestLocation();
	}

	/**
	 * Null until the first non-null fix arrives; a later null fix leaves the previous string in
	 * place.
	 */
	public String getAddress() {
		return address;
	}
}

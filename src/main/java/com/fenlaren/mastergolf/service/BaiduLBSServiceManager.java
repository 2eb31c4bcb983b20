/*
 * Subscribes to each enabled location provider except the passive one and turns every incoming fix
 * into a Baidu location in two GeoLocationUtil steps, the Mars step and then the Baidu step. The
 * result is stored as GeoLocationService's last location. startBaiduLBSService must run before
 * fixes can arrive. stopBaiduLBSService unregisters the listener and drops the manager, so a later
 * start subscribes afresh.
 */
package com.fenlaren.mastergolf.service;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.baidu.location.BDLocation;
import com.salama.android.util.SSLog;

/**
 * The location service that UserCenterActivity runs while it lives. Each fix of the device's
 * location providers (WGS-84) goes to GeoLocationService as a Baidu (BD-09) location.
 */
public class BaiduLBSServiceManager implements LocationListener {
	private static final String LOG_TAG = "BaiduLBSServiceManager";
	/**
	 * This is the minimum time between updates per provider. The request passes a minimum distance
	 * of 0, so only time throttles updates.
	 */
	private static final long UPDATE_INTERVAL_MS = 60 * 1000;

	private LocationManager _locationManager = null;

	public void startBaiduLBSService(Context context) {
		try {
			_locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			// getProviders(true) lists only enabled providers, so a provider switched on after
			// this call is not subscribed until start runs again.
			for (String provider : _locationManager.getProviders(true)) {
				// The passive provider only repeats fixes that other requests produce, so
				// subscribing to it as well could deliver duplicates.
				if (LocationManager.PASSIVE_PROVIDER.equals(provider)) {
					continue;
				}
				// Passing the main looper makes onLocationChanged run on the UI thread, whatever
				// thread calls start.
				_locationManager.requestLocationUpdates(provider, UPDATE_INTERVAL_MS, 0, this, Looper.getMainLooper());
			}
		} catch (Throwable e) {
			SSLog.e(LOG_TAG, "startBaiduLBSService()", e);
		}
	}

	public void stopBaiduLBSService() {
		if (_locationManager != null) {
			_locationManager.removeUpdates(this);
			_locationManager = null;
		}
	}

	@Override
	public void onLocationChanged(Location location) {
		// GeoLocationUtil answers "lat,lng" text, so element 0 is passed on as latitude and
		// element 1 as longitude, in the same order at both steps.
		String[] mars = GeoLocationUtil.locationMarsFromEarth(location.getLatitude(), location.getLongitude()).split(",");
		String[] baidu = GeoLocationUtil.locationBaiduFromMars(Double.parseDouble(mars[0]), Double.parseDouble(mars[1])).split(",");
		BDLocation bdLocation = new BDLocation();
		bdLocation.setLatitude(Double.parseDouble(baidu[0]));
		bdLocation.setLongitude(Double.parseDouble(baidu[1]));
		GeoLocationService.singleton().setLastBDLocation(bdLocation);
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}
}

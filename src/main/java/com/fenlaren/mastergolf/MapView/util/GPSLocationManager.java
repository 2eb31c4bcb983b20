package com.fenlaren.mastergolf.MapView.util;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.salama.android.util.SSLog;

/**
 * Feeds the fixes of the GPS provider to one listener, between startUpdatingLocation and
 * stopUpdatingLocation, with the minimum interval and distance that were set before starting.
 */
public class GPSLocationManager {
	private static final String LOG_TAG = "GPSLocationManager";
	
	private LocationManager _locationManager = null;
	private GPSLocationManagerListener _locationListener = null;
	private long _gpsMinIntervalMS = 0;
	private float _gpsMinDistanceMeter = 0;
	
	private LocationListener _gpsLocationListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			GPSLocationManagerListener listener = _locationListener;
			if(listener != null && location != null) {
				listener.didUpdateToLocation(location);
			}
		}
		@Override
		public void onProviderDisabled(String provider) {
		}
		@Override
		public void onProviderEnabled(String provider) {
		}
		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}
	};
	
	public GPSLocationManager(Context context) {
		_locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}
	
	public void setLocationListener(GPSLocationManagerListener locationListener) {
		_locationListener = locationListener;
	}
	
	public void setGpsMinIntervalMS(long gpsMinIntervalMS) {
		_gpsMinIntervalMS = gpsMinIntervalMS;
	}
	
	public void setGpsMinDistanceMeter(float gpsMinDistanceMeter) {
		_gpsMinDistanceMeter = gpsMinDistanceMeter;
	}
	
	public boolean isGPSProviderEnabled() {
		return _locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}
	
	/**
	 * Fixes are delivered on the main thread. Without the location permission nothing is delivered
	 * and the failure is logged.
	 */
	public void startUpdatingLocation() {
		try {
			_locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
					_gpsMinIntervalMS, _gpsMinDistanceMeter, _gpsLocationListener, Looper.getMainLooper());
		} catch(Throwable e) {
			SSLog.e(LOG_TAG, "startUpdatingLocation()", e);
		}
	}
	
	public void stopUpdatingLocation() {
		_locationManager.removeUpdates(_gpsLocationListener);
	}
}

package com.fenlaren.mastergolf.service;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.salama.android.developer.SalamaApplication;
import com.salama.android.util.SSLog;

/**
 * Keeps the latest received location and provides it as coordinate strings.
 * Location updates are received by the inner listeners.
 *
 */
public class GeoLocationManager{
	private static final String TAG = "GeoLocationManager";
	
	private static final int SIGNIFICANT_TIME_DIFFERENCE_MS = 1000 * 60 * 2; // 2 minutes
	private static final int DISTANCE_FILTER_UNIT_METER = 5;  // 5 meters
	private static final int GPS_INTERVAL = 1000 * 20; // 20 sec
	private static final int NETWORK_INTERVAL = 1000 * 20; // 20 sec
	
	private LocationManager _locationManager = null;
	private Location _lastLocation = null;
	
	private MyLocationListener _gpsLocationListener = new MyLocationListener("gps");
	private MyLocationListener _netLocationListener = new MyLocationListener("network");
	private MyLocationListener _passiveLocationListener = new MyLocationListener("passive");
	
	//=================================================
	//Constructor 
	//=================================================
	
	public GeoLocationManager(){
	}
	
	//=================================================
	//Public getter
	//=================================================
	
	/**
	 * Convenience method to get current location string
	 * @return Latitide,Longitude String
	 */
	public String getLastLocationStrMars(){
		String ret = "-1,-1";

		if(_lastLocation != null)
			ret = GeoLocationUtil.locationMarsFromEarth(_lastLocation.getLatitude(), _lastLocation.getLongitude());

		return ret;
	}
	
	/**
	 * Convenience method to get current location string
	 * @return Latitide,Longitude String
	 */
	public String getLastLocationStrBaidu(){
		String ret = "-1,-1";

		if(_lastLocation != null){
			SSLog.d(TAG, "getLastLocationStrBaidu() lati:" + _lastLocation.getLatitude() + " lng:" + _lastLocation.getLongitude());
			
			String[] location2Arr = GeoLocationUtil.transform_earth_2_mars(_lastLocation.getLatitude(), _lastLocation.getLongitude(), 0, 0).split(",");
			double x_mars = Double.parseDouble(location2Arr[0]);
			double y_mars = Double.parseDouble(location2Arr[1]);
			
			double x = x_mars;
			double y = y_mars;
			
			ret = GeoLocationUtil.transform_mars_2_bear_paw(x, y, 0, 0);
		}

		return ret;
	}
	
	//=================================================
	//Private Method 
	//=================================================

	private Context getContext(){
		return SalamaApplication.singleton();
	}
	
	//=================================================
	//Public message handler
	//=================================================
	
	/**
	 * Check the gps state is on or off
	 * @return 1-on 0-off
	 */
	public String checkLocationState(){

		_locationManager = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);
		
		return _locationManager.isProviderEnabled(
    	          LocationManager.GPS_PROVIDER) ? "1" : "0";
		
	}
	
	
	//=================================================
	//Private Methods 
	//=================================================
	
	private boolean isGPSAvailable(){
		return _locationManager.isProviderEnabled(
    	          LocationManager.GPS_PROVIDER);
	}
	
	private boolean isNetworkAvailable(){
		return _locationManager.isProviderEnabled(
    	          LocationManager.NETWORK_PROVIDER);
	}

	private void initLocationManager(String notificationName,Context context){
		if(context != null && _locationManager == null){
			_locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);  
		}
	}
	
	/**
	 * Start to update the location
	 */
	public void startUpdatingLocation(){
		//request updates from the gps, network and passive providers
		
		try{
			_locationManager.requestLocationUpdates(
					LocationManager.GPS_PROVIDER,
					GPS_INTERVAL, DISTANCE_FILTER_UNIT_METER, _gpsLocationListener);
		}
		catch(Throwable ex){
			SSLog.i(TAG,"startUpdatingLocation() GPS",ex);
		}
		
		try{
			_locationManager.requestLocationUpdates(
		    		LocationManager.NETWORK_PROVIDER,
		    		NETWORK_INTERVAL, DISTANCE_FILTER_UNIT_METER, _netLocationListener);
		}
		catch(Throwable ex){
			SSLog.i(TAG,"startUpdatingLocation() Network",ex);
		}
		
		try{
			_locationManager.requestLocationUpdates(
					LocationManager.PASSIVE_PROVIDER,
		    		NETWORK_INTERVAL, DISTANCE_FILTER_UNIT_METER, _passiveLocationListener);
		}
		catch(Throwable ex){
			SSLog.i(TAG,"startUpdatingLocation() Passive",ex);
		}
		
	}
	
	/*
	 * a location listener no matter for gps or network
	 */
	private class MyLocationListener implements LocationListener{
		private boolean _locationChanged = false;
		private String _provider = null;
		
		public MyLocationListener(String provider){
			this._provider = provider;
		}
		
		@Override
		public void onLocationChanged(Location location) {
			//decide which is more suitable to leave
			if(_lastLocation != null)
			{
				if(isBetterLocation(location,_lastLocation))
					_lastLocation = location;
			}
			else
				_lastLocation = location;
			if(location != null)
				SSLog.d(TAG,_provider + " listener onLocationChanged() lati:" + location.getLatitude() + " lng:" + location.getLongitude());
			else
				SSLog.d(TAG,_provider + " listener onLocationChanged() failed");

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
		
	}
	
	/*
	 * Decides whether the new location is better than the current best one
	 */
	protected boolean isBetterLocation(Location newLocation, Location currentBestLocation){
		boolean ret =false;
		if (currentBestLocation == null) {
		    // A new location is always better than no location
			ret = true;
		}
		else{

			// Check whether the new location fix is newer or older
		    long timeDelta = newLocation.getTime() - currentBestLocation.getTime();
		    boolean isSignificantlyNewer = timeDelta > SIGNIFICANT_TIME_DIFFERENCE_MS;
		    boolean isSignificantlyOlder = timeDelta < -SIGNIFICANT_TIME_DIFFERENCE_MS;
		    boolean isNewer = timeDelta > 0;
	
		    // If it's been more than two minutes since the current location, use the new location
		    // because the user has likely moved
		    if (isSignificantlyNewer) {
		    	ret = true;
		    // If the new location is more than two minutes older, it must be worse
		    } else if (isSignificantlyOlder) {
		    	ret = false;
		    }
		    else{
		    	// Check whether the new location fix is more or less accurate
			    int accuracyDelta = (int) (newLocation.getAccuracy() - currentBestLocation.getAccuracy());
			    boolean isLessAccurate = accuracyDelta > 0;
			    boolean isMoreAccurate = accuracyDelta < 0;
			    boolean isSignificantlyLessAccurate = accuracyDelta > 200;
			    
			    // Check if the old and new location are from the same provider
			    boolean isFromSameProvider = isSameProvider(newLocation.getProvider(),
			            currentBestLocation.getProvider());
	
			    
			    ret = isMoreAccurate
			            || isNewer && !isLessAccurate
			            || isNewer && !isSignificantlyLessAccurate && isFromSameProvider;
		    }
		}
		
		return ret;
	}
		
	private boolean isSameProvider(String provider1, String provider2) {
	    if (provider1 == null) {
	      return provider2 == null;
	    }
	    return provider1.equals(provider2);
	}
	
}

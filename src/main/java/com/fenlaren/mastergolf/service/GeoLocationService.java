/*
 * Keeps the most recent Baidu location fix in one lazily created shared instance and gives it back
 * as "latitude,longitude" strings, either in Baidu form or converted to Mars form, with "-1,-1"
 * while no fix has been set. Storing a fix while a logged-in user has not expired also uploads the
 * Mars-form position, with that user's auth ticket, to a web service on the data service's query
 * queue. The two notification methods post the same strings through the data service instead of
 * returning them. Every coordinate conversion is passed through to GeoLocationUtil.
 */
package com.fenlaren.mastergolf.service;

import com.baidu.location.BDLocation;
import com.salama.android.developer.SalamaAppService;
import com.salama.android.support.ServiceSupportUtil;
import com.salama.android.util.SSLog;

public class GeoLocationService {
	
	private static final String LOG_TAG = "GeoLocationService";
			
	private static GeoLocationService _geoLocationService = null;
	/**
	 * Null until setLastBDLocation receives a non-null fix, and it can be set back to null; both
	 * getters test it and fall back to "-1,-1".
	 */
	private BDLocation _lastBDLocation = null;
	
	public void setLastBDLocation(final BDLocation bdLocation){
		this._lastBDLocation = bdLocation;
		if(_lastBDLocation != null && LoginService.singleton().isCurrentLoginUserNotExpired()){
			// The split relies on locationMarsFromBaidu returning "lat,lng", so index 0 is
			// latitude and index 1 is longitude.
			String[] locationArray = this.getLastLocationStrMars().split(",");
			final String latitude = locationArray[0];
			final String longitude = locationArray[1];
			// Latitude, longitude and ticket are read here on the caller's thread, so the queued
			// task sends the values as they were when the fix was set.
			final String authTicket 
							= LoginService.singleton().getCurrentLoginUser().getAuthTicket();
			SalamaAppService.singleton().getDataService().getQueueForQueryWebService()
					.execute(new Runnable(){
						@Override
						public void run() {
							try{
								// The upload runs on the queue's thread, and any failure is only
								// logged, so the caller never sees an error from it.
								SalamaAppService.singleton().getDataService()
									.getWebService().doGet(
									"http://ws.app-service.example/appWS/cloudDataService.do", 
									ServiceSupportUtil.newList(new String[]{
											"serviceType", "serviceMethod", "authTicket", "latitude", "longitude"}), 
									ServiceSupportUtil.newList(new String[]{
											"com.being.golf.ws.service.LoginService", "updateGPSInfo", authTicket, latitude, longitude}));
							}catch(Throwable e){
								SSLog.e(LOG_TAG, "setLastBDLocation()", e);
							}
						}
					});
		}
	}
	
	public static GeoLocationService singleton(){
		if(_geoLocationService == null){
			_geoLocationService = new GeoLocationService();
		}
		return _geoLocationService;
	}
	
	public String getLastLocationStrMars(){
		return _lastBDLocation != null 
				? this.locationMarsFromBaidu(
						_lastBDLocation.getLatitude(), _lastBDLocation.getLongitude())
				: "-1,-1";
	}
	
	public String getLastLocationStrBaidu(){
		return _lastBDLocation != null 
				? _lastBDLocation.getLatitude() + "," +_lastBDLocation.getLongitude() 
				: "-1,-1";
	}
	
	/**
	 * Nothing is returned; listeners registered for notificationName receive the Mars string as
	 * the payload.
	 */
	public void getLocationStrMars(String notificationName){
		SalamaAppService.singleton().getDataService()
			.postNotification(notificationName, this.getLastLocationStrMars());
	}
	
	public void getLocationStrBaidu(String notificationName){
		SalamaAppService.singleton().getDataService()
			.postNotification(notificationName, this.getLastLocationStrBaidu());
	}
	
	public String locationMarsFromEarth(double latitude, double longitude){
		return GeoLocationUtil.locationMarsFromEarth(latitude, longitude);
	}
	
	public String locationBaiduFromMars(double latitude, double longitude){
		return GeoLocationUtil.locationBaiduFromMars(latitude, longitude);
	}
	
	public String locationMarsFromBaidu(double latitude, double longitude){
		return GeoLocationUtil.locationMarsFromBaidu(latitude, longitude);
	}
}

/*
 * Plain mutable latitude/longitude holder; the no-argument constructor leaves both at 0.
 */
package com.fenlaren.mastergolf.MapView.math;

public class GPSLocation {
	public double latitude;
	public double longitude;
	
	public GPSLocation(){
		
	}
	public GPSLocation(double lat,double lng){
		latitude=lat;
		longitude=lng;
	}
}

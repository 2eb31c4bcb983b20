/*
 * Static helpers for distances on the course: great-circle meters between two latitude/longitude
 * points given in degrees, on a sphere of radius 6378137 m, plus meter/yard conversion at 0.9144 m
 * per yard.
 */
package com.fenlaren.mastergolf.MapView.math;

public class GpsCalculateUtil {
	private static final double PI = 3.141592653589793;
	private static final double METERS_1_YARD = 0.9144; // 1 yard meters 
	
	// Haversine distance (meters) between two GPS points
	public static double calculateDistanceWithLati(double lat1,double lng1,double lat2,double lng2){
		double radLat1,radLat2,radLng1,radLng2,distanceLat,distanceLng,l;
		double earth_r = 6378137.0;// earth radius in meters

		// Degrees to radians, so the inputs must be in degrees.
		radLat1=PI*lat1/180;
		radLat2=PI*lat2/180;
		distanceLat=radLat1-radLat2;
		radLng1=PI*lng1/180;
		radLng2=PI*lng2/180;
		distanceLng=radLng1-radLng2;

		// l is the central angle in radians; multiplying by the radius gives the arc length.
		l=2*Math.asin(Math.sqrt(Math.pow(Math.sin(distanceLat/2),2) + Math.cos(radLat1)*Math.cos(radLat2)*Math.pow(Math.sin(distanceLng/2),2)));

		l=l*earth_r;

		return l;
	}
	/**
	 * Divides by 0.9144, e.g. 91.44 m gives 100 yards.
	 */
	public static double yardFromMeter(double meter){
		double ret;
		ret=meter/METERS_1_YARD;
		return ret;
	}

	public static double meterFromYard(double yard) {
		 return METERS_1_YARD * yard;
	}
}

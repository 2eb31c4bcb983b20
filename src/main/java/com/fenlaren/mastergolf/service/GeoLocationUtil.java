/*
 * Converts coordinates between the systems the method names call Earth, Mars and Baidu ("bear
 * paw"), returning each result as a "latitude,longitude" string built with String.valueOf. Earth
 * to Mars adds latitude and longitude offsets taken from two series in a shifted origin, then
 * turns them into degrees with the ellipsoid constants, unless the point is outside a fixed
 * bounding box. Mars and Baidu are converted into each other by a polar nudge plus a fixed offset.
 * The Double arguments the public wrappers pass are never read; results leave only through the
 * returned string.
 */
package com.fenlaren.mastergolf.service;

public class GeoLocationUtil {

	private GeoLocationUtil(){
		//DO NOT allow create instance
	}
	
	private static double M_PI = 3.14159265358979324;
    private static double semiMajorAxis = 6378245.0;
    private static double eccentricitySquared = 0.00669342162296594323;
    /**
     * Pi scaled by 3000/180; used only as the frequency of the small sine and cosine nudges in the
     * two Baidu transforms.
     */
    private static double x_pi = M_PI * 3000.0 / 180.0;

    public static String locationMarsFromEarth(double latitude, double longitude){
	    	Double lat = 0.0d;
	    	Double lng = 0.0d;
	    	return transform_earth_2_mars(latitude, longitude, lat, lng);
    }
    
    public static String locationBaiduFromMars(double latitude, double longitude){
    	Double lat = 0.0d;
    	Double lng = 0.0d;
    	return transform_mars_2_bear_paw(latitude, longitude, lat, lng);
    }
	    
	public static String locationMarsFromBaidu(double latitude, double longitude){
    	Double lat = 0.0d;
    	Double lng = 0.0d;
		return transform_bear_paw_2_mars(latitude, longitude, lat, lng);
	}
	
    public static String transform_earth_2_mars(double lat, double lng, double tarLat, double tarLng){
    		String s;
        // Points outside the box come back unchanged, e.g. (35.6, 139.7) gives "35.6,139.7"
        // because 139.7 > 137.8347.
        if(transform_sino_out_china(lat, lng)){
        	s = String.valueOf(String.valueOf(lat)) + "," + String.valueOf(lng); 
        }else{
	        	// Both series take x = lng - 105 and y = lat - 35, so the offsets are measured
	        	// from that shifted origin.
	        	double dLat = transform_earth_2_mars_lat(lng - 105D, lat - 35D);
	        	double dLon = transform_earth_2_mars_lng(lng - 105D, lat - 35D);
	        	double radLat = lat / 180D * M_PI;
	        	double magic = Math.sin(radLat);
	        	// magic becomes 1 - e²·sin²(lat); the next lines divide dLat by the meridian
	        	// radius a(1-e²)/magic^1.5 and dLon by a·cos(lat)/sqrt(magic), each times pi/180,
	        	// turning the offsets into degrees.
	        	magic = 1.0D - eccentricitySquared * magic * magic;
	        	double sqrtMagic = Math.sqrt(magic);
	        	dLat = (dLat * 180D) / (semiMajorAxis * (1.0D - eccentricitySquared) / (magic * sqrtMagic) * M_PI);
	        	dLon = (dLon * 180D) / (semiMajorAxis / sqrtMagic * Math.cos(radLat) * M_PI);
	        	s = String.valueOf(String.valueOf(lat + dLat)) + "," + String.valueOf(lng + dLon); 
        }
        return s;
    }
    
    public static String transform_mars_2_bear_paw(double gg_lat, double gg_lon,
    																double bd_lat, double bd_lon){
    	
    		String str;
        double x = gg_lon, y = gg_lat;
        // Treats (lon, lat) as a plane point, takes its radius z and angle theta, nudges both
        // slightly, then converts back and shifts by 0.0065 in longitude and 0.006 in latitude.
        double z = Math.sqrt(x * x + y * y) + 0.00002D * Math.sin(y * x_pi);
        double theta = Math.atan2(y, x) + 0.000003D * Math.cos(x * x_pi);
        x = z * Math.cos(theta) + 0.0065D;
        y = z * Math.sin(theta) + 0.006D;
        // y holds latitude and x longitude, so the string keeps latitude first.
        str = String.valueOf(String.valueOf(y)) + "," + String.valueOf(x);
        return str;
    }
    
    public static String transform_bear_paw_2_mars(double bd_lat, double bd_lon,
    																	Double gg_lat, Double gg_lon){
    	
    	String str;
        // Reverses the forward steps: the offsets are removed first, then the nudges are
        // subtracted, e.g. Baidu (0.006, 0.0065) gives x = y = 0, z = 0 and "0.0,0.0".
        double x = bd_lon - 0.0065D, y = bd_lat - 0.006D;
        double z = Math.sqrt(x * x + y * y) - 0.00002D * Math.sin(y * x_pi);
        double theta = Math.atan2(y, x) - 0.000003D * Math.cos(x * x_pi);
        // Reassigning these parameters does not reach the caller; only the returned string carries
        // the result.
        gg_lon = Double.valueOf(z * Math.cos(theta));
        gg_lat = Double.valueOf(z * Math.sin(theta));
        str = String.valueOf(String.valueOf(gg_lat)) + "," + String.valueOf(gg_lon);
        return str;
    }
    
    protected static boolean transform_sino_out_china(double lat, double lon){
        // A rectangle in degrees; true means "outside", which makes transform_earth_2_mars skip
        // the offset.
        return  lon < 72.004D || lon > 137.8347D || lat < 0.8293D || lat > 55.8271D;
    }
    
    protected static double transform_earth_2_mars_lat(double x, double y){
        // A polynomial in the shifted x, y plus three sine series, each series weighted by 2/3;
        // the result is in the units that transform_earth_2_mars then converts to degrees.
        double ret = -100D + 2D * x + 3D * y + 0.2D * y * y + 0.1D * x * y + 0.2D * Math.sqrt(Math.abs(x));
        ret += ((20D * Math.sin(6D * x * M_PI) + 20D * Math.sin(2D * x * M_PI)) * 2D) / 3D;
        ret += ((20D * Math.sin(y * M_PI) + 40D * Math.sin(y / 3D * M_PI)) * 2D) / 3D;
        ret += ((160D * Math.sin(y / 12D * M_PI) + 320D * Math.sin(y * M_PI / 30D)) * 2D) / 3D;
        return ret;
    }
    
    protected static double transform_earth_2_mars_lng(double x, double y){
        // Same form as the latitude series, but with different coefficients and with sine terms
        // driven by x in place of y.
        double ret = 300D + x + 2D * y + 0.1D * x * x + 0.1D * x * y + 0.1D * Math.sqrt(Math.abs(x));
        ret += ((20D * Math.sin(6D * x * M_PI) + 20D * Math.sin(2D * x * M_PI)) * 2D) / 3D;
        ret += ((20D * Math.sin(x * M_PI) + 40D * Math.sin(x / 3D * M_PI)) * 2D) / 3D;
        ret += ((150D * Math.sin(x / 12D * M_PI) + 300D * Math.sin(x / 30D * M_PI)) * 2D) / 3D;
        return ret;
    }

}

/*
 * Pairs a GPS position (lati, lng) with its x,y on the virtual pixel plane; the no-argument
 * constructor zeroes all four fields.
 */
package com.fenlaren.mastergolf.MapView.math;

public class GpsVirtualPointPair {
	public double lati;
	public double lng;
	public double x;
	public double y;

	public GpsVirtualPointPair() {
		lati = 0;
		lng = 0;
		x = 0;
		y = 0;
	}

	public GpsVirtualPointPair(double lati0, double lng0, double x0, double y0) {
		lati = lati0;
		lng = lng0;
		x = x0;
		y = y0;
	}
}

package com.fenlaren.mastergolf.MapView.math;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class GpsCalculateUtilTest {

	@Test
	public void distanceAlongAMeridianAndItsYardage() {
		// one thousandth of a degree of latitude on the WGS84 equatorial radius
		double meters = GpsCalculateUtil.calculateDistanceWithLati(31.0, 121.0, 31.001, 121.0);
		assertEquals(111.32, meters, 0.01);
		assertEquals(121.74, GpsCalculateUtil.yardFromMeter(meters), 0.01);
		assertEquals(meters, GpsCalculateUtil.meterFromYard(GpsCalculateUtil.yardFromMeter(meters)), 1e-9);
	}
}

/*
 * Plain holder of two public mutable floats, center and crossLenth.
 */
package com.fenlaren.mastergolf.MapView.math;

public class SectionCenterPoint {
	public float center;
	public float crossLenth;

	public SectionCenterPoint() {

	}

	public SectionCenterPoint(float ct, float cr) {
		center = ct;
		crossLenth = cr;
	}
}

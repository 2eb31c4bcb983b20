package com.fenlaren.mastergolf.MapView.util;

/**
 * Phases of a pan or pinch gesture, as the map and the record table drive them from touch and scale
 * events.
 */
public enum UIGestureRecognizerState {
	UIGestureRecognizerStateBegan,
	UIGestureRecognizerStateChanged,
	UIGestureRecognizerStateEnded
}

package com.fenlaren.mastergolf.MapView.util;

import android.location.Location;

/**
 * Receives the GPS fixes of a GPSLocationManager, on the main thread.
 */
public interface GPSLocationManagerListener {
	public void didUpdateToLocation(Location newLocation);
}

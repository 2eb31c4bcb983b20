/*
 * Plain data holder for a map screen: image paths, four GpsVirtualPointPair values and the map's
 * width and height, as public fields with no checks.
 */
package com.fenlaren.mastergolf.MapView;

import com.fenlaren.mastergolf.MapView.math.GpsVirtualPointPair;

public class LocatingMapParam {
    
    // map image path
    public String mapImg;
    
    // locating
    public String greenImg;
    public GpsVirtualPointPair greenPointPair;
    public GpsVirtualPointPair leftMarkPointPair;
    public GpsVirtualPointPair rightMarkPointPair;
    public GpsVirtualPointPair teePointPair;
    
    // scan
    public String scanImg;
    
    // map size
    public double mapWidth;
    public double mapHeight;
    
}

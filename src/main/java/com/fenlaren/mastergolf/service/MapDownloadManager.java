/*
 * Names the image and GPS text files of a course map and builds the directory path for one
 * fairway's map files under the web root.
 */
package com.fenlaren.mastergolf.service;

import com.salama.android.webcore.WebManager;

public class MapDownloadManager {
	public static final String FILE_NAME_GOLF_MAP_SCAN = "golfmap_scan.jpg";
	public static final String FILE_NAME_GOLF_MAP = "golfmap.jpg";
	public static final String FILE_NAME_GOLF_MAP_GPS = "golfmap_gps.txt";
	public static final String FILE_NAME_GOLF_MAP_GREEN = "golfmap_green.jpg";
	
	private static MapDownloadManager _singleton = null;
	public static MapDownloadManager singleton() {
		if(_singleton == null) {
			_singleton = new MapDownloadManager();
		}
		
		return _singleton;
	}
	private MapDownloadManager() {
		
	}
	
	
	
	
	/**
	 * Joins the web root, adding '/' if it is missing, with "map/<courseId>/<fairwayId>" and no
	 * trailing slash. For example, root "/data/web", course "12" and fairway "3" give
	 * "/data/web/map/12/3". An empty root throws StringIndexOutOfBoundsException at charAt(-1).
	 */
	public String getFairwayMapDirPath(
			String courseId, 
			String fairwayId
		) {
	
		StringBuilder pathBuilder = new StringBuilder();
		
		pathBuilder.append(WebManager.getWebController().getWebRootDirPath());
		if(pathBuilder.charAt(pathBuilder.length() - 1) != '/') {
			pathBuilder.append('/');
		}
		
		pathBuilder.append("map").append('/').append(courseId).append('/').append(fairwayId);
		
		return pathBuilder.toString();
	}
	

	
	
}

package com.fenlaren.mastergolf.MapView.util;

import android.content.res.Resources;
import android.graphics.BitmapFactory;

import com.fenlaren.mastergolf.MapView.LocatingMapParam;
import com.fenlaren.mastergolf.MapView.math.GpsVirtualPointPair;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Properties;

/**
 * Reads the map parameters of one fairway from its downloaded course map files.
 * The standard map image is golfmap.jpg (and golfmap_scan.jpg, of the same size) as stored; the map
 * decodes both at half size, so one virtual pixel is two standard pixels. Shot records are stored in
 * standard pixels and used in virtual ones.
 * golfmap_gps.txt holds the four reference points, one a line, as
 * name=latitude,longitude,x,y with the names green, leftMark, rightMark and tee, the GPS position in
 * degrees (WGS-84, as the GPS provider reports it) and x, y in standard map image pixels from the
 * top left corner. Lines starting with # are comments.
 */
public class LocatingMapParamUtil {
	private static final int VIRTUAL_SAMPLE_SIZE = 2;
	
	public static LocatingMapParam loadGolfMapParamWithMapImageFilePath(String mapImgPath, String scanImgPath,
			String greenImgPath, String gpsFilePath) throws IOException {
		Properties gps = new Properties();
		Reader reader = new InputStreamReader(new FileInputStream(gpsFilePath), "UTF-8");
		try {
			gps.load(reader);
		} finally {
			reader.close();
		}
		
		LocatingMapParam mapParam = new LocatingMapParam();
		mapParam.mapImg = mapImgPath;
		mapParam.scanImg = scanImgPath;
		mapParam.greenImg = greenImgPath;
		mapParam.greenPointPair = readPointPair(gps, "green");
		mapParam.leftMarkPointPair = readPointPair(gps, "leftMark");
		mapParam.rightMarkPointPair = readPointPair(gps, "rightMark");
		mapParam.teePointPair = readPointPair(gps, "tee");
		
		// map size in virtual pixels, the size of the map sprite
		BitmapFactory.Options bmpOpts = new BitmapFactory.Options();
		bmpOpts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(mapImgPath, bmpOpts);
		if(bmpOpts.outWidth <= 0 || bmpOpts.outHeight <= 0) {
			throw new IOException("Map image not readable: " + mapImgPath);
		}
		mapParam.mapWidth = xInVirtualFromStandardMapImage(bmpOpts.outWidth);
		mapParam.mapHeight = xInVirtualFromStandardMapImage(bmpOpts.outHeight);
		
		return mapParam;
	}
	
	private static GpsVirtualPointPair readPointPair(Properties gps, String name) throws IOException {
		String value = gps.getProperty(name);
		String[] values = (value == null) ? new String[0] : value.split(",");
		if(values.length != 4) {
			throw new IOException("golfmap_gps.txt: " + name + " needs latitude,longitude,x,y");
		}
		try {
			return new GpsVirtualPointPair(
					Double.parseDouble(values[0].trim()), Double.parseDouble(values[1].trim()),
					xInVirtualFromStandardMapImage(Double.parseDouble(values[2].trim())),
					xInVirtualFromStandardMapImage(Double.parseDouble(values[3].trim())));
		} catch(NumberFormatException e) {
			throw new IOException("golfmap_gps.txt: " + name + " needs latitude,longitude,x,y", e);
		}
	}
	
	/**
	 * Standard map image pixels to virtual ones; the same for x and y.
	 */
	public static double xInVirtualFromStandardMapImage(double xInStandardMapImage) {
		return xInStandardMapImage / VIRTUAL_SAMPLE_SIZE;
	}
	
	/**
	 * Virtual pixels to standard map image ones; the same for x and y.
	 */
	public static int xInStandardMapImageFromVirtual(int xInVirtual) {
		return xInVirtual * VIRTUAL_SAMPLE_SIZE;
	}
	
	/**
	 * A screen of at least twice the base density, which gets the course map package named
	 * &lt;courseId&gt;_ios instead of &lt;courseId&gt;_and.
	 */
	public static boolean isRetinaDevice() {
		return Resources.getSystem().getDisplayMetrics().density >= 2.0f;
	}
}

package com.fenlaren.mastergolf.MapView.util;

/**
 * Lie types of the course map's scan image. Each type has one colour in the scan image; a pixel is
 * of the type whose colour is nearest (so JPEG noise does not matter). The colour beyond the image
 * edge that LocatingMap uses, rgb(0,0,245), is a cross lunker.
 * 0 fairway, 1 grass (rough), 2 bunker, 3 cross lunker (water or other hazard to be crossed),
 * 4 green, 5 tee.
 */
public class DeadLocationTypeUtil {
	private static final int DEAD_LOCATION_TYPE_FAIRWAY = 0;
	private static final int DEAD_LOCATION_TYPE_GRASS = 1;
	private static final int DEAD_LOCATION_TYPE_CROSS_LUNKER = 3;
	private static final int DEAD_LOCATION_TYPE_GREEN = 4;
	
	// scan image colour of each type, indexed by type: {red, green, blue}
	private static final int[][] TYPE_COLORS = {
		{0, 255, 0},	// fairway
		{0, 100, 0},	// grass
		{255, 255, 0},	// bunker
		{0, 0, 255},	// cross lunker
		{255, 0, 0},	// green
		{255, 0, 255},	// tee
	};
	
	public static int findDeadLocationTypeByColor(int red, int green, int blue) {
		int type = 0;
		int minDistance = Integer.MAX_VALUE;
		for(int i = 0; i < TYPE_COLORS.length; i++) {
			int dr = red - TYPE_COLORS[i][0];
			int dg = green - TYPE_COLORS[i][1];
			int db = blue - TYPE_COLORS[i][2];
			int distance = dr * dr + dg * dg + db * db;
			if(distance < minDistance) {
				minDistance = distance;
				type = i;
			}
		}
		return type;
	}
	
	public static boolean isColorInDeadLocationTypeFairWay(int red, int green, int blue) {
		return findDeadLocationTypeByColor(red, green, blue) == DEAD_LOCATION_TYPE_FAIRWAY;
	}
	
	public static boolean isColorInDeadLocationTypeGrass(int red, int green, int blue) {
		return findDeadLocationTypeByColor(red, green, blue) == DEAD_LOCATION_TYPE_GRASS;
	}
	
	public static boolean isColorInDeadLocationTypeCrossLunker(int red, int green, int blue) {
		return findDeadLocationTypeByColor(red, green, blue) == DEAD_LOCATION_TYPE_CROSS_LUNKER;
	}
	
	public static boolean isColorInDeadLocationTypeGreen(int red, int green, int blue) {
		return findDeadLocationTypeByColor(red, green, blue) == DEAD_LOCATION_TYPE_GREEN;
	}
}

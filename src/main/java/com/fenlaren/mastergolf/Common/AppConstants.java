package com.fenlaren.mastergolf.Common;

/**
 * Values shared by the picture services.
 */
public class AppConstants {
	/** Folder under the web root for portraits and photos; downloaded pictures by id sit there too. */
	public static final String USER_PORTRAIT_DIR_NAME = "res";

	/** Added to a picture id to name its thumbnail file. */
	public static final String USER_PORTRAIT_FILE_NAME_THUMBNAIL_SUFFIX = "_thumbnail";

	/** Largest side of a thumbnail, in pixels. */
	public static final int USER_PORTRAIT_PICTURE_THUMBNAIL_WIDTH = 160;
}

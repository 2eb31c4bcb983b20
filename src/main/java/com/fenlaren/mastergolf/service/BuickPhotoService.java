/*
 * Stores avatar pictures in one folder under the web root and makes square thumbnails from them.
 * singleton() fixes that folder path on first use. The path helpers join the folder with a picture
 * id, adding a thumbnail suffix for thumbnails. addPicture gets a new data id, then
 * storePictureFileWithId copies the source file and writes a center-cropped, size-limited
 * thumbnail beside it. The methods that touch files or send broadcasts log any Throwable and
 * swallow it instead of throwing.
 */
package com.fenlaren.mastergolf.service;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.fenlaren.mastergolf.Common.AppConstants;
import com.fenlaren.mastergolf.util.ImageUtil;
import com.salama.android.developer.SalamaAppService;
import com.salama.android.developer.natives.file.FileService;
import com.salama.android.util.SSLog;
import com.salama.android.webcore.WebManager;

import java.io.File;

/**
 * 便利家图片相关Service
 * 
 *
 */
public class BuickPhotoService {
	private static final String 
			LOG_TAG = "BuickPhotoService";
	private static BuickPhotoService
			_singleton = null;
	
	/* 便利家图片保存目录 */
	private static String 
			_storageDirPath;
	
	/**
	 * The storage path is computed only when the instance is first created, so the web controller
	 * must be ready before the first call. Later calls reuse both the instance and the path.
	 */
	public static BuickPhotoService singleton() {
		if (_singleton == null) {
			_singleton = new BuickPhotoService();
			_storageDirPath = WebManager.getWebController().getWebRootDirPath() + File.separator + AppConstants.USER_PORTRAIT_DIR_NAME;
		}
		return _singleton;
	}
	
	/**
	 * The id is used directly as the file name, with no extension added, so a picture and its
	 * thumbnail differ only by the thumbnail suffix.
	 */
	public String getPictureFilePathByPictureId(String pictureId) {
		return _storageDirPath + File.separator + pictureId;
	}
	
	public String getThumbnailFilePathByPictureId(String pictureId) {
		return _storageDirPath + File.separator + pictureId + AppConstants.USER_PORTRAIT_FILE_NAME_THUMBNAIL_SUFFIX;
	}
	
	/**
	 * Only builds a File object for the path. Nothing is checked or created on disk, so the file
	 * may not exist.
	 */
	public File getPictureByPictureId(String pictureId) {
		File returnFile = new File(getPictureFilePathByPictureId(pictureId));
		
		return returnFile;
	}
	
	public File getThumbnailByPictureId(String pictureId) {
		File returnFile = new File(getThumbnailFilePathByPictureId(pictureId));
		
		return returnFile;
	}
	
	/**
	 * 保存头像原始图片
	 * @param picture 原始图片路径
	 * @return 缩略图路径，失败时为null
	 */
	public String addPicture(String picture) {
		// storePictureFileWithId catches and logs its own errors, so a failed copy or scale still
		// returns the thumbnail path here. null is returned only when id generation or the path
		// lookup throws.
		String returnThumbnailFilePath = null;
		try {
			String pictureId = SalamaAppService.singleton().generateNewDataId();
			
			storePictureFileWithId(pictureId, picture);
			
			returnThumbnailFilePath = getThumbnailFilePathByPictureId(pictureId);
		}
		catch(Throwable e) {
			SSLog.e(LOG_TAG, "addPicture()", e);
		}
		
		return returnThumbnailFilePath;
	}
	
	public void storePictureFileWithId(String pictureId, String picture) {
		String pictureFilePath = getPictureFilePathByPictureId(pictureId);
		String thumbnailFilePath = getThumbnailFilePathByPictureId(pictureId);
		try {
			// The folder is created on demand so that the copy and the thumbnail write have a
			// parent directory to land in.
			File storageDir = new File(_storageDirPath);
			if (!storageDir.exists()) {
				storageDir.mkdirs();
			}
			//保存原始图片
			FileService.singleton().copyFileFrom(picture, pictureFilePath);
			//生成头像图片
			BitmapFactory.Options options = new BitmapFactory.Options();
			// With inJustDecodeBounds set, decodeFile only fills outWidth and outHeight and loads
			// no pixels, which is enough to plan the crop.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(picture, options);
			int toWidth = AppConstants.USER_PORTRAIT_PICTURE_THUMBNAIL_WIDTH;
			// Both targets start from the same width constant, so the thumbnail comes out square.
			int toHeight = AppConstants.USER_PORTRAIT_PICTURE_THUMBNAIL_WIDTH;
			int fromWidth = options.outWidth;
			int fromHeight = options.outHeight;
			int fromX = 0;
			int fromY = 0;
			//切取原始图片中间位置的正方形区域生成头像图片
			if(fromWidth >= fromHeight){
				fromX = (fromWidth - fromHeight) / 2;
				fromWidth = fromHeight;
			}
			else{
				fromY = (fromHeight - fromWidth) / 2;
				fromHeight = fromWidth;
			}
			// Keeps small crops at their own size instead of enlarging them. A 300-pixel square
			// stays 300 when the thumbnail width constant is at least 300. Because the crop is
			// square, both checks agree.
			if(fromHeight <= AppConstants.USER_PORTRAIT_PICTURE_THUMBNAIL_WIDTH){
				toHeight = fromHeight;
			}
			if(fromWidth <= AppConstants.USER_PORTRAIT_PICTURE_THUMBNAIL_WIDTH){
				toWidth = fromWidth;
			}
			ImageUtil.scaleImage(picture, thumbnailFilePath, toWidth, toHeight, fromX, fromY, fromWidth, fromHeight);
		}
		catch(Throwable e) {
			SSLog.e(LOG_TAG, "storePictureFileWithId()", e);
		}
	}
	
	/**
	 * 将图片保存相册
	 * @param picPath          图片路径
	 * @param activity         当前界面activity
	 */
	public void saveToAlbum(String picPath, Activity activity) {
		try {
			// Only asks the media scanner to index the file at picPath, using a broadcast sent
			// from the given activity. The file itself is neither copied nor moved.
			Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
			Uri uri = Uri.fromFile(new File(picPath));
			intent.setData(uri);
			activity.sendBroadcast(intent);
		}
		catch(Throwable e) {
			SSLog.e(LOG_TAG, "saveToAlbum()", e);
		}
	}
}

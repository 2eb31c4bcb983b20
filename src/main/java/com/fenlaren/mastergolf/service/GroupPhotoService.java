/*
 * Stores pictures and their thumbnails as files named by a picture id under the user portrait
 * directory in the web root. addPicture makes a new data id, copies the source file under it and
 * writes a thumbnail scaled so that its longer side fits half of a screen side, then returns the
 * thumbnail path. The storage directory is a static that only singleton() sets, so the path
 * methods must be reached through singleton(). saveToAlbum asks the media scanner to index an
 * existing file.
 */
package com.fenlaren.mastergolf.service;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;

import com.fenlaren.mastergolf.Common.AppConstants;
import com.fenlaren.mastergolf.util.ImageUtil;
import com.fenlaren.mastergolf.util.ObjCStringFormat;
import com.salama.android.developer.SalamaAppService;
import com.salama.android.developer.natives.file.FileService;
import com.salama.android.util.SSLog;
import com.salama.android.webcore.WebManager;

import java.io.File;

public class GroupPhotoService {
	
	private static final String LOG_TAG = "GroupPhotoService";
	
	private static GroupPhotoService _singleton = null;
	/**
	 * Set once, when singleton() first creates the instance; until then every path built from it
	 * starts with "null".
	 */
	private static String _storageDirPath;
	
	public static GroupPhotoService singleton(){
		if(_singleton == null){
			_singleton = new GroupPhotoService();
			_storageDirPath 
				= WebManager.getWebController().getWebRootDirPath() + File.separator 
						+ AppConstants.USER_PORTRAIT_DIR_NAME;
		}
		return _singleton;
	}
	
	public String getPictureFilePathByPictureId(String pictureId){
		return _storageDirPath + File.separator + pictureId;
	}
	
	public String getThumbnailFilePathByPictureId(String pictureId){
		// The thumbnail lives beside the picture, named by the same id plus the thumbnail suffix.
		return _storageDirPath + File.separator + pictureId 
				+ AppConstants.USER_PORTRAIT_FILE_NAME_THUMBNAIL_SUFFIX;
	}
	
	public File getPictureByPictureId(String pictureId){
		return new File(this.getPictureFilePathByPictureId(pictureId));
	}
	
	public File getThumbnailByPictureId(String pictureId){
		return new File(this.getThumbnailFilePathByPictureId(pictureId));
	}
	
	/**
	 * @param pictureFilePath the file path of picture
	 * @param screenWidth
	 * @param screenHeight
	 * @return the file path of thumbnail
	 */
	public String addPicture(String pictureFilePath, int screenWidth, int screenHeight){
		// Null is returned only if id generation or path building throws; storePictureFileWithId
		// logs its own failures, so a failed copy or scale still yields a thumbnail path.
		String src = null;
		try{
			String newId = SalamaAppService.singleton().generateNewDataId();
			this.storePictureFileWithId(newId, pictureFilePath, screenWidth, screenHeight);
			src = this.getThumbnailFilePathByPictureId(newId);
		}catch(Throwable e){
			SSLog.e(LOG_TAG, "addPicture()", e);
		}
		return src;
	}
	
	public void storePictureFileWithId(String pictureId, String pictureFilePath,
																		int screenWidth, int screenHeight){
		String filePathPicture = this.getPictureFilePathByPictureId(pictureId);
		String filePathThumbnail = this.getThumbnailFilePathByPictureId(pictureId);
		try{
			File tempStorageDir = new File(_storageDirPath);
			if(!tempStorageDir.exists()){
				// The directory is created on the first store so that the copy below has a
				// destination.
				tempStorageDir.mkdirs();
			}
			FileService.singleton().copyFileFrom(pictureFilePath, filePathPicture);
			
			//get original picture dimension.
			BitmapFactory.Options opts = new BitmapFactory.Options();
			// Only the bounds are decoded, so outWidth and outHeight are filled without loading
			// the pixels.
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(pictureFilePath, opts);
			float srcWidth = opts.outWidth;
			float srcHeight = opts.outHeight;
			float scale = 1.0f;
			SSLog.d("storePictureFileWithId()", 
					ObjCStringFormat.stringWithFormat("srcwidth: %f srcheight: %f", 
															srcWidth, srcHeight));
			
			//check the orientation, if orientation are 90 and 270, switch the width and height
			ExifInterface exif = new ExifInterface(pictureFilePath);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
            															ExifInterface.ORIENTATION_NORMAL);
            // With a 90 or 270 degree EXIF rotation the stored sides are swapped relative to how
            // the photo is shown, so the swap makes the comparisons below use the shown shape.
            if(orientation == ExifInterface.ORIENTATION_ROTATE_90
            		|| orientation == ExifInterface.ORIENTATION_ROTATE_270){
            		float exchange = srcWidth;
            		srcWidth = srcHeight;
            		srcHeight = exchange;
            }
            
			//target width is half of the screen width,
			//if source picture is landscape and the screen is portrait.
			//the half of the screen height.
			int waterline = 0;
			// The limit for the photo's longer side: on a 1080x1920 screen a 4000x3000 landscape
			// photo gets 1920/2 = 960, and a 3000x4000 portrait photo gets 1080/2 = 540.
			if(srcWidth > srcHeight){
				if(screenWidth > screenHeight){
					waterline = screenWidth / 2;
				}else{
					waterline = screenHeight / 2;
				}
			}else{
				if(screenWidth > screenHeight){
					waterline = screenHeight / 2;
				}else{
					waterline = screenWidth / 2;
				}
			}
			// Scale stays 1 when both sides are within the limit; otherwise the longer side maps
			// to it, e.g. 960/4000 = 0.24.
			if((srcWidth > waterline) || (srcHeight > waterline)){
				if(srcWidth > srcHeight){
					scale = waterline / srcWidth;
				}else{
					scale = waterline / srcHeight;
				}
			}
			SSLog.d("storePictureFileWithId()", 
					ObjCStringFormat.stringWithFormat("orientation: %d width: %f height: %f toWidth: %d scale: %f", 
																			orientation, srcWidth, srcHeight, waterline, scale));
			
			// The thumbnail is made from the source path, not from the copy stored above.
			ImageUtil.scaleImage(pictureFilePath, filePathThumbnail, scale);
		}catch(Throwable e){
			SSLog.e(LOG_TAG, "storePictureFileWithId()", e);
		}
	}
	
	public void saveToAlbum(String pictureFilePath, Activity activity){
		try {
			// The scan broadcast asks the media scanner to index the file where it already is; no
			// copy is made.
			Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
			Uri uri = Uri.fromFile(new File(pictureFilePath));
			intent.setData(uri);
			activity.sendBroadcast(intent);
		} catch (Throwable e) {
			SSLog.e(LOG_TAG, "saveToAlbum()", e);
		}
	}
}

/*
 * Stores user-chosen pictures in a portrait directory under the web root. addPicture makes a new
 * id, copies the source file to the directory under that id, and writes a square, center-cropped
 * thumbnail at the same path plus a suffix; it returns the thumbnail path. The path getters only
 * build strings from the id and do not touch the disk. The directory path is computed once, on the
 * first singleton() call, so the web controller must already know its root path by then.
 */
package com.fenlaren.mastergolf.service;

import android.graphics.BitmapFactory;

import com.fenlaren.mastergolf.Common.AppConstants;
import com.fenlaren.mastergolf.util.ImageUtil;
import com.salama.android.developer.SalamaAppService;
import com.salama.android.developer.natives.file.FileService;
import com.salama.android.util.SSLog;
import com.salama.android.webcore.WebManager;

import java.io.File;

public class PartnerPicService {
	
	static private PartnerPicService _singleton = null;
	
	/** Log Tag */
	private final static String LOG_TAG = "PartnerPicService";
	
	/** pic stored dir path */
	static private String _storageDirPath;
	
	static public PartnerPicService singleton() {
		if (_singleton == null) {
			_singleton = new PartnerPicService();
			_storageDirPath = WebManager.getWebController().getWebRootDirPath() + File.separator
					+ AppConstants.USER_PORTRAIT_DIR_NAME;
		}
		return _singleton;
	}
	
	public String getPictureFilePathByPictureId(String pictureId) {
		return _storageDirPath + File.separator + pictureId;
	}
	
	public String getThumbnailFilePathByPictureId(String pictureId) {
		return _storageDirPath + File.separator + pictureId + AppConstants.USER_PORTRAIT_FILE_NAME_THUMBNAIL_SUFFIX;
	}
	
	public File getPictureByPictureId(String pictureId) {
		return new File(getPictureFilePathByPictureId(pictureId));
	}
	
	public File getThumbnailByPictureId(String pictureId) {
		return new File(getThumbnailFilePathByPictureId(pictureId));
	}
	
	/**
	 * 画像を記録する
	 * 
	 * @param picture
	 *            画像Path
	 * @return サムネイルのPath
	 */
	public String addPicture(String picture) {
		String ret = null;
		try {
			// A new id on each call gives each stored picture its own file name.
			String picId = SalamaAppService.singleton().generateNewDataId();
			this.storePictureFileWithId(
					picId, picture);
			ret = getThumbnailFilePathByPictureId(picId);
		} catch (Throwable tr) {
			SSLog.e(LOG_TAG, "addPicture()", tr);
		}
		// Null only if id generation throws. storePictureFileWithId catches its own errors, so a
		// failed copy or scale still returns the thumbnail path.
		return ret;
	}
	
	/**
	 * 画像を指定するpicIdで保存する
	 * 
	 * @param picId 保存の画像用ID
	 * @param picture 記録する画像
	 */
	private void storePictureFileWithId(String picId, String picture) {
		
		
		String picFilePath = this.getPictureFilePathByPictureId(picId);
		String thumbnailPath = this.getThumbnailFilePathByPictureId(picId);
		try {
			// ディレクトリがない場合、新規作成
			File tmpDir = new File(_storageDirPath);
			if (!tmpDir.exists()) {
				// mkdirs also creates any missing parent directories.
				tmpDir.mkdirs();
			}
			// 画像をコピーする
			FileService.singleton().copyFileFrom(picture, picFilePath);
			
			BitmapFactory.Options bmpOpts = new BitmapFactory.Options();
			// With inJustDecodeBounds set, decodeFile only fills outWidth and outHeight and
			// allocates no pixels; its return value is ignored.
			bmpOpts.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(picture, bmpOpts);
			
			int bmpWidth = AppConstants.USER_PORTRAIT_PICTURE_THUMBNAIL_WIDTH;
			int bmpHeight = AppConstants.USER_PORTRAIT_PICTURE_THUMBNAIL_WIDTH;
			int clipX = 0;
			int clipY = 0;
			int clipWidth = 0;
			int clipHeight = 0;
			int width = bmpOpts.outWidth;
			int height = bmpOpts.outHeight;
			// Takes the largest centered square. For an 800x600 image the clip is 600x600 at
			// clipX=(800-600)/2=100 and clipY=0. A square image also takes this branch, with a
			// zero offset.
			if(width >= height){
				clipWidth = height;
				clipHeight = height;
				clipX = (width - clipWidth) / 2;
			} else {
				clipWidth = width;
				clipHeight = width;
				clipY = (height - clipHeight) / 2;
			}
			
			// The target side is the thumbnail width constant, but a smaller crop keeps its own
			// size so it is not enlarged. For example, a 100-pixel crop stays 100 when the
			// constant is larger.
			if(clipWidth <= AppConstants.USER_PORTRAIT_PICTURE_THUMBNAIL_WIDTH){
				bmpWidth = clipWidth;
			}
			
			// clipHeight always equals clipWidth here, so both checks give the same result and the
			// thumbnail stays square.
			if(clipHeight <= AppConstants.USER_PORTRAIT_PICTURE_THUMBNAIL_WIDTH){
				bmpHeight = clipHeight;
			}
			
			// Scales from the original source file, not from the copy made above.
			ImageUtil.scaleImage(picture, thumbnailPath, bmpWidth,
					bmpHeight, clipX, clipY, clipWidth, clipHeight);
		} catch (Throwable e) {
			SSLog.e(LOG_TAG, "storePictureFileWithId()", e);
		}
	}
	
}

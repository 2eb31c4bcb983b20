/*
 * Resizes, crops and rotates image files on disk and writes them as JPEG, and builds small bitmaps
 * for sharing. Each file-based public scaleImage first decodes only the image bounds
 * (inJustDecodeBounds) to work out target sizes. It then decodes with a sample size, scales to the
 * exact size, applies the EXIF orientation as a rotation and saves through saveImageToJPG at
 * quality 70. Intermediate bitmaps are recycled as soon as the next one exists, and finally blocks
 * recycle whatever is left. saveCaptureScreen renders a WebView picture into a bitmap and saves it
 * at quality 100.
 */
package com.fenlaren.mastergolf.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Picture;
import android.media.ExifInterface;
import android.webkit.WebView;

import com.fenlaren.mastergolf.Common.ResourceScaleManager;
import com.salama.android.util.SSLog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtil {

	/**
	 * Decodes the source subsampled, scales it to exactly toWidth by toHeight, rotates it to match
	 * the EXIF orientation tag and saves it as JPEG quality 70; originalWidth and originalHeight
	 * must be the file's real pixel size for the sample choice to make sense.
	 */
	private static void scaleImage(String srcImageFilePath, String destImageFilePath, int originalWidth, int originalHeight, int toWidth, int toHeight) throws IOException {
		Bitmap srcImg = null;
		Bitmap rotatedImg = null;
		Bitmap destImg = null;
		float scaleWidth;
		float scaleHeight;
		float scale;

		try {
			scaleWidth = (float) toWidth / originalWidth;
			scaleHeight = (float) toHeight / originalHeight;

			// Takes the larger of the two ratios so subsampling never shrinks either axis below
			// what the target needs. Example: 4000x3000 to 1000x500 gives ratios 0.25 and 0.1667,
			// so scale is 0.25.
			scale = scaleWidth < scaleHeight ? scaleHeight : scaleWidth;

			int sample;
			// Maps scale to inSampleSize bands; with scale 0.25 the 0.13 band applies and sample
			// is 4, so the 4000x3000 file decodes near 1000x750 before the exact resize.
			if (scale >= 0.55) {
				sample = 1;
			} else if (scale >= 0.3) {
				sample = 2;
			} else if (scale >= 0.13) {
				sample = 4;
			} else {
				sample = 8;
			}

			BitmapFactory.Options opt = new BitmapFactory.Options();
			opt.inPurgeable = true;
			opt.inSampleSize = sample;

			try {
				// Set through reflection so the code runs whether or not the field is present; any
				// failure is ignored and decoding proceeds normally.
				BitmapFactory.Options.class.getField("inNativeAlloc").setBoolean(opt, true);
			} catch (Throwable ne) {
			}

			srcImg = BitmapFactory.decodeFile(srcImageFilePath, opt);

			// When the subsampled decode already matches the target, that bitmap is reused and no
			// scaled copy is made.
			if (srcImg.getHeight() == toHeight && srcImg.getWidth() == toWidth) {
				destImg = srcImg;
			} else {
				destImg = Bitmap.createScaledBitmap(srcImg, toWidth, toHeight, true);
				// The source is recycled right after the scaled copy exists so only one large
				// bitmap stays in memory; clearing the reference keeps the finally block from
				// recycling it twice.
				srcImg.recycle();
				srcImg = null;
				SSLog.d("destImg========", "destImg=====is createScaledBitmap");
			}
			// Orientation is read from the source file's EXIF data and defaults to normal when the
			// tag is absent; only the 90, 180 and 270 values produce a rotation, any other value
			// leaves rotate at 0.
			ExifInterface ex = new ExifInterface(srcImageFilePath);
			int orientation = ex.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			int rotate = 0;
			if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
				rotate = 90;
			} else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
				rotate = 180;
			} else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
				rotate = 270;
			}
			if (rotate == 0) {
				if (destImg != null) {
					saveImageToJPG(destImg, destImageFilePath, 70);
					destImg.recycle();
					destImg = null;
				} else {
					saveImageToJPG(srcImg, destImageFilePath, 70);
					srcImg.recycle();
					srcImg = null;
				}
			} else {
				// The rotation produces a new bitmap through a Matrix, so with 90 or 270 the saved
				// file has width and height swapped relative to toWidth and toHeight.
				Matrix matrix = new Matrix();
				matrix.preRotate(rotate);
				if (destImg != null) {
					rotatedImg = Bitmap.createBitmap(destImg, 0, 0, destImg.getWidth(), destImg.getHeight(), matrix, true);
					destImg.recycle();
					destImg = null;
				} else {
					rotatedImg = Bitmap.createBitmap(srcImg, 0, 0, srcImg.getWidth(), srcImg.getHeight(), matrix, true);
					srcImg.recycle();
					srcImg = null;
				}
				saveImageToJPG(rotatedImg, destImageFilePath, 70);
				rotatedImg.recycle();
				rotatedImg = null;
			}
		} finally {
			// Runs on both success and exception; calling recycle on a reference already set to
			// null throws and is swallowed, so each of the three bitmaps is handled independently.
			try {
				srcImg.recycle();
			} catch (Throwable t) {
			}
			try {
				destImg.recycle();
			} catch (Throwable t) {
			}
			try {
				rotatedImg.recycle();
			} catch (Throwable t) {
			}
		}
	}
	
	

	/**
	 * Scales both sides by the same factor, truncating to whole pixels; for example 1000x750 with
	 * scale 0.5 gives a 500x375 target.
	 */
	public static void scaleImage(String srcImageFilePath, String destImageFilePath, float scale) throws IOException {

		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(srcImageFilePath, opt);

		int originalWidth = opt.outWidth, originalHeight = opt.outHeight;
		int toWidth = (int) (originalWidth * scale), toHeight = (int) (originalHeight * scale);
		scaleImage(srcImageFilePath, destImageFilePath, originalWidth, originalHeight, toWidth, toHeight);
	}

	/**
	 * Fits the longer side to maxWidthOrHeight while keeping the aspect ratio; a file whose longer
	 * side is already below the limit is moved, not copied, so the source path no longer exists
	 * afterwards.
	 */
	public static void scaleImage(String srcImageFilePath, String destImageFilePath, int maxWidthOrHeight) throws IOException {

		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(srcImageFilePath, opt);

		int originalWidth = opt.outWidth, originalHeight = opt.outHeight, toWidth = 0, toHeight = 0;
		float scale = 0;
		boolean isNeedScale = true;
		// A square image is judged by its width. Example: 4000x3000 with limit 1000 gives scale
		// 0.25 and a 1000x750 target; a side exactly equal to the limit still gets decoded and
		// re-encoded at scale 1.
		if (originalWidth >= originalHeight) {
			if (originalWidth < maxWidthOrHeight) {
				isNeedScale = false;
			} else {
				scale = (float) maxWidthOrHeight / originalWidth;
			}
		} else {
			if (originalHeight < maxWidthOrHeight) {
				isNeedScale = false;
			} else {
				scale = (float) maxWidthOrHeight / originalHeight;
			}
		}
		if (isNeedScale) {
			toWidth = (int) (originalWidth * scale);
			toHeight = (int) (originalHeight * scale);
			scaleImage(srcImageFilePath, destImageFilePath, originalWidth, originalHeight, toWidth, toHeight);
		} else {
			File file = new File(srcImageFilePath);
			// renameTo reports failure by returning false rather than throwing, so it is turned
			// into an IOException here.
			if (!file.renameTo(new File(destImageFilePath))) {
				throw new IOException("Failed to move " + srcImageFilePath + " to " + destImageFilePath);
			}
		}
	}

	/**
	 * The crop comes out square. Its side is the shorter side of the decoded bitmap, because
	 * multiple is the decoded-to-original ratio, and it is capped at the decoded bitmap size.
	 * clipX and clipY are scaled by multiple before cropping.
	 */
	public static void scaleImage(String srcImageFilePath, String destImageFilePath, int toWidth, int toHeight, int clipX, int clipY, int clipWidth, int clipHeight) throws IOException {
		Bitmap srcImg = null;
		Bitmap destImg = null;
		Bitmap clipImg = null;
		Bitmap rotatedImg = null;
		double multiple;

		try {
			BitmapFactory.Options opt = new BitmapFactory.Options();
			opt.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(srcImageFilePath, opt);

			float originalWidth = opt.outWidth, originalHeight = opt.outHeight;
			double paraSize; // 参数压缩系数
			int realSize = 1; // 参数实际压缩系数
			// The shorter original side divided by the matching target side, floored, becomes
			// inSampleSize. Example: 3000x4000 to 300x300 gives 10, which the decoder may round
			// down to 8; a target larger than the original floors to 0, which the decoder treats
			// as no subsampling.
			if (originalWidth <= originalHeight) {
				paraSize = originalWidth / toWidth;
				realSize = (int) Math.floor(paraSize);
			} else {
				paraSize = originalHeight / toHeight;
				realSize = (int) Math.floor(paraSize);
			}
			opt = new BitmapFactory.Options();
			opt.inPurgeable = true;
			opt.inSampleSize = realSize; // 返回的图片是实际的realSize分之一（如果是2则为1/4，8则为1/64）
			try {
				BitmapFactory.Options.class.getField("inNativeAlloc").setBoolean(opt, true);
			} catch (Throwable ne) {
			}

			srcImg = BitmapFactory.decodeFile(srcImageFilePath, opt);

			int newClipWidth, newClipHeight;
			if (originalWidth <= originalHeight) { // 宽为基质
				// Example: 3000x4000 decoded to 375x500 gives multiple 0.125 and a 375x375 crop.
				multiple = (double) srcImg.getWidth() / originalWidth; // 计算压缩系数
				newClipWidth = (int) (originalWidth * multiple);
				newClipHeight = (int) (originalWidth * multiple);
			} else { // 高为基质
				multiple = (double) srcImg.getHeight() / originalHeight;
				newClipWidth = (int) (originalHeight * multiple);
				newClipHeight = (int) (originalHeight * multiple);
			}

			if (newClipWidth > srcImg.getWidth()) {// 超界
				newClipWidth = srcImg.getWidth();
			}
			if (newClipHeight > srcImg.getHeight()) {
				newClipHeight = srcImg.getHeight();
			}
			// Offsets are clipX and clipY times multiple, rounded; with multiple 0.125 a clipY of
			// 800 starts at row 100, and createBitmap throws IllegalArgumentException when offset
			// plus side runs past the decoded bitmap.
			clipImg = Bitmap.createBitmap(srcImg, (int) Math.round(clipX * multiple), (int) Math.round(clipY * multiple), newClipWidth, newClipHeight); // 根据坐标剪裁
			// createBitmap can return the same object when the crop covers the whole bitmap, so
			// the source is recycled only when a distinct copy was made.
			if (clipImg != srcImg) {
				srcImg.recycle();
			}
			srcImg = null;
			destImg = Bitmap.createScaledBitmap(clipImg, toWidth, toHeight, true);
			if (destImg != clipImg) {
				clipImg.recycle();
			}

			// EXIF rotation is applied only after cropping and scaling, so clip coordinates refer
			// to the unrotated pixels as stored in the file.
			ExifInterface ex = new ExifInterface(srcImageFilePath);
			int orientation = ex.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			int rotate = 0;
			if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
				rotate = 90;
			} else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
				rotate = 180;
			} else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
				rotate = 270;
			}
			if (rotate == 0) {
				saveImageToJPG(destImg, destImageFilePath, 70);
			} else {
				Matrix matrix = new Matrix();
				matrix.preRotate(rotate);
				rotatedImg = Bitmap.createBitmap(destImg, 0, 0, destImg.getWidth(), destImg.getHeight(), matrix, true);
				saveImageToJPG(rotatedImg, destImageFilePath, 70);
			}
		} finally {
			try {
				srcImg.recycle();
			} catch (Throwable t) {
			}
			try {
				rotatedImg.recycle();
			} catch (Throwable t) {
			}
			try {
				destImg.recycle();
			} catch (Throwable t) {
			}
		}
	}
	
	
	

	/**
	 * Returns a bitmap subsampled toward a 150 dp square or larger, or null when decoding fails;
	 * the result is not recycled here. An image with either side at or below the target is decoded
	 * at full size.
	 */
	public static Bitmap scaleImageToShare(String srcImageFilePath, boolean scaleFlag) {
		Bitmap srcImg = null;

		try {
			// scaleFlag is ignored: the image is always scaled down
			if (false) {
				srcImg = BitmapFactory.decodeFile(srcImageFilePath);
			} else {
				BitmapFactory.Options opt = new BitmapFactory.Options();
				opt.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(srcImageFilePath, opt);

				float originalWidth = opt.outWidth, originalHeight = opt.outHeight;
				int toWidth = ResourceScaleManager.pixFromDIP(150), toHeight = ResourceScaleManager.pixFromDIP(150);
				int sample = 1;

				// Compress width or height
				if (originalWidth <= toWidth || originalHeight <= toHeight) {
					srcImg = BitmapFactory.decodeFile(srcImageFilePath);
				} else {
					// Picks the smaller rounded ratio so neither side drops well below the target.
					// Example: with a 300 px target, 2400x1200 gives ratios 8 and 4, so sample is
					// 4.
					final int widthRatio = Math.round(originalWidth / toWidth);
					final int heightRatio = Math.round(originalHeight / toHeight);
					if (heightRatio < widthRatio) {
						sample = heightRatio;
					} else {
						sample = widthRatio;
					}

					opt = new BitmapFactory.Options();
					opt.inPurgeable = true;
					opt.inSampleSize = sample;
					try {
						BitmapFactory.Options.class.getField("inNativeAlloc").setBoolean(opt, true);
					} catch (Throwable ne) {
					}

					srcImg = BitmapFactory.decodeFile(srcImageFilePath, opt);
				}
			}
		} catch (Throwable t) {
			SSLog.e("ImageUtil", "Bitmap", t);
			srcImg = null;
		}

		return srcImg;
	}

	/**
	 * Returns the input unchanged when a side is at most 150 dp in pixels, otherwise a new scaled
	 * copy whose shorter side equals that size; the input is not recycled, and null comes back on
	 * failure.
	 */
	public static Bitmap scaleImageToShare(Bitmap srcImg, boolean scaleFlag) {
		Bitmap destBmp = null;
		// scaleFlag is ignored: the bitmap is always scaled down when large enough
		if (true) {
			try {
				float originalWidth = srcImg.getWidth(), originalHeight = srcImg.getHeight();
				int toWidth = ResourceScaleManager.pixFromDIP(150), toHeight = ResourceScaleManager.pixFromDIP(150);
				// Compress width or height
				if (!(originalWidth <= toWidth) && !(originalHeight <= toHeight)) {
					double compressMultiple;
					// The shorter side is set to the target and the other side follows the same
					// ratio. Example: a 300 px target on 600x900 gives ratio 0.5 and 300x450.
					if (originalWidth <= originalHeight) {
						compressMultiple = toWidth / originalWidth;
						toHeight = (int) (originalHeight * compressMultiple);
					} else {
						compressMultiple = toHeight / originalHeight;
						toWidth = (int) (originalWidth * compressMultiple);
					}
					destBmp = Bitmap.createScaledBitmap(srcImg, toWidth, toHeight, true);
					srcImg = destBmp;
				}
			} catch (Throwable t) {
				SSLog.e("ImageUtil", "Bitmap", t);
				srcImg = null;
			}
		}

		return srcImg;
	}
	
	
	

	//由Bitmap存储成jpg图片。可在此方法中设置jpg压缩系数
	public static void saveImageToJPG(Bitmap bitmap, String outputPath, int jpegQuality) throws FileNotFoundException {

		FileOutputStream out = null;
		try {
			out = new FileOutputStream(outputPath);
			bitmap.compress(Bitmap.CompressFormat.JPEG, jpegQuality, out);
			SSLog.d("outputPath ======", "outputPath ======success");
		} finally {
			// If opening the stream failed, out is null and the close error is swallowed, so the
			// original FileNotFoundException reaches the caller.
			try {
				out.close();
			} catch (Throwable t) {
			}
		}
	}

	/**
	 * Draws the WebView's captured picture onto a full-size ARGB_8888 bitmap and saves it at
	 * quality 100; any error is logged instead of thrown.
	 */
	public static void saveCaptureScreen(WebView v, String saveToPath) {
		try {
			Picture picture = v.capturePicture();
			Bitmap b = Bitmap.createBitmap(picture.getWidth(), picture.getHeight(), Bitmap.Config.ARGB_8888);
			Canvas c = new Canvas(b);
			picture.draw(c);
			saveImageToJPG(b, saveToPath, 100);
		} catch (Throwable t) {
			SSLog.e("ImageUtil", "saveCaptureScreen()", t);
		}
	}
}

/*
 * Builds a camera screen in code: a full-screen SurfaceView preview with a shot button at the
 * bottom, plus save and cancel buttons and a preview image that start hidden. The surface
 * callbacks open the camera and start the preview, and close it again. Tapping the shot button
 * runs autofocus and, only when focus succeeds, takes a picture. The JPEG callback writes the
 * bytes to external storage, rotates and downsamples them in portrait, shows the result and swaps
 * the shot button for save and cancel. Save broadcasts the file path under the name given to the
 * constructor; cancel deletes the file; both then close the screen.
 */
package com.fenlaren.mastergolf;

import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.hardware.Camera.AutoFocusCallback;
import android.hardware.Camera.ShutterCallback;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.fenlaren.mastergolf.util.ImageUtil;
import com.fenlaren.mastergolf.util.SdkCompatibleUtil;
import com.salama.android.util.SSLog;
import com.salama.android.webcore.BaseViewController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * CAMERA功能控制器
 * 
 */
@SuppressLint("ValidFragment")
public class CameraViewController extends BaseViewController implements
		SurfaceHolder.Callback {

	/**
	 * LOG_TAG
	 */
	private static final String TAG = "CamaraViewController";

	/**
	 * 照片的最大宽度或高度(1600x1600)
	 */
	private static final int PHOTO_SIZE = 1600;
	
	/**
	 * 图片文件名前缀
	 */
	private static final String IMAGE_NAME_PREFIX = "camera_";

	/**
	 * 格式：年年年年月月日日时时分分秒秒毫秒(17位)
	 */
	private final SimpleDateFormat DateFormatYMD = new SimpleDateFormat(
			"yyyyMMddHHmmssSSS");

	protected SurfaceHolder _surfaceHolder;
	protected SurfaceView _surfaceView;
	protected RelativeLayout _contentLayout;
	protected Camera _camera;
	/**
	 * Cleared once a picture has been stored; the shot button's listener checks it, so later taps
	 * do nothing.
	 */
	private boolean takeFlag = true;
	/**
	 * The back stack entry id and container id are only kept and handed back through the
	 * overridden getters and setters; the container id is also filled in by onCreateView when a
	 * container is passed.
	 */
	private int _entryId;
	private int _viewContainerId;
	Button _btnTake;
	Button _btnOk;
	Button _btnCancel;
	ImageView _previewImg;
	/**
	 * Set by the JPEG callback to the saved file's path, or null when no external storage is
	 * mounted. The save and cancel buttons read it, and they only become visible after a non-null
	 * path has been stored.
	 */
	private String _filePath;
	
	/**
	 * When true, closeSelf finishes the hosting activity; when false, the controller pops itself
	 * from the back stack instead.
	 */
	private boolean _presentFlag=false;

	public boolean getPresentFlag() {
		return _presentFlag;
	}


	public void setPresentFlag(boolean presentFlag) {
		this._presentFlag = presentFlag;
	}


	/**
	 * Broadcast name used when save is tapped; it stays null if the no-argument constructor was
	 * used.
	 */
	private String _notificationNameForDidSelect;

	/**
	 * 无参数构造函数
	 */
	public CameraViewController() {
	}

	/**
	 * 构造器
	 * 
	 * @param notificationNameForDidSelect
	 *            选择照片之后推动的广播消息名称
	 */
	public CameraViewController(String notificationNameForDidSelect) {
		// 保存广播名称
		_notificationNameForDidSelect = notificationNameForDidSelect;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// A null container leaves whatever id was set earlier through setViewContainerId.
		if (container != null) {
			_viewContainerId = container.getId();
		}
		/*
		 * 内容布局
		 */
		_contentLayout = new RelativeLayout(getActivity());
		_contentLayout.setId(MyApplication.singleton().newViewId());
		RelativeLayout.LayoutParams contentLayoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		_contentLayout.setLayoutParams(contentLayoutParams);
		_contentLayout.setBackgroundColor(Color.BLACK);

		/*
		 * SurfaceView
		 */
		_surfaceView = new SurfaceView(getActivity());
		_surfaceView.setId(MyApplication.singleton().newViewId());
		RelativeLayout.LayoutParams surfaceLayoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		_surfaceView.setLayoutParams(surfaceLayoutParams);
		this._surfaceHolder = _surfaceView.getHolder();
		// Push-buffer surfaces are what older platforms need for a camera preview. The callback
		// added next is what opens and releases the camera.
		this._surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		this._surfaceHolder.addCallback(this);
		_contentLayout.addView(_surfaceView);

		/*
		 * TAKE按钮
		 */
		_btnTake = new Button(getActivity());
		_btnTake.setId(MyApplication.singleton().newViewId());
		Drawable takeImg = getActivity().getResources().getDrawable(
				R.drawable.camera_shot);
		// The button is sized at half the drawable's intrinsic size, e.g. a 200x160 image gives a
		// 100x80 button.
		int imgHeight = takeImg.getIntrinsicHeight() / 2;
		int imgWidth = takeImg.getIntrinsicWidth() / 2;
		RelativeLayout.LayoutParams btnTakeLayoutParams = new RelativeLayout.LayoutParams(
				imgWidth, imgHeight);
		btnTakeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		btnTakeLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		_btnTake.setLayoutParams(btnTakeLayoutParams);
		SdkCompatibleUtil.setBackgroundImageOfView(this._btnTake, takeImg);
		_btnTake.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Once a picture is stored, taps are ignored. If autofocus reports failure,
				// nothing is taken and the user has to tap again.
				if (takeFlag) {
					// 对焦成功后拍照。
					_camera.autoFocus(new AutoFocusCallback() {
						@Override
						public void onAutoFocus(boolean success, Camera camera) {
							// The camera calls these back in turn: shutter, raw, postview and then
							// JPEG. Only the last one, LSPictureCallback, does real work.
							if (success) {
								_camera.takePicture(new MyShutterCallback(),
										new MyRawCallback(),
										new MyPostViewCallback(),
										new LSPictureCallback());
							}
						}
					});
				}
			}
		});
		_contentLayout.addView(_btnTake);

		/*
		 * Cancel按钮
		 */
		this._btnCancel = new Button(getActivity());
		this._btnCancel.setId(MyApplication.singleton().newViewId());
		RelativeLayout.LayoutParams btnCancelLayoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		btnCancelLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		btnCancelLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		btnCancelLayoutParams.leftMargin = 20;
		this._btnCancel.setLayoutParams(btnCancelLayoutParams);
		this._btnCancel.setText("取消");
		this._btnCancel.setTextSize(22);
		this._btnCancel.setTextColor(Color.WHITE);
		// Cancel and save stay invisible until the JPEG callback has stored a picture.
		this._btnCancel.setVisibility(View.INVISIBLE);
		this._btnCancel.setBackgroundColor(Color.TRANSPARENT);
		this._btnCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The stored picture is deleted before closing, so cancelling leaves no file
				// behind.
				File file = new File(_filePath);
				file.delete();
				closeSelf();
			}
		});
		_contentLayout.addView(_btnCancel);

		/*
		 * OK按钮
		 */
		this._btnOk = new Button(getActivity());
		this._btnOk.setId(MyApplication.singleton().newViewId());
		RelativeLayout.LayoutParams btnOkLayoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		btnOkLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		btnOkLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		btnOkLayoutParams.rightMargin = 20;
		this._btnOk.setLayoutParams(btnOkLayoutParams);
		this._btnOk.setText("保存");
		this._btnOk.setTextSize(22);
		this._btnOk.setTextColor(Color.WHITE);
		this._btnOk.setBackgroundColor(Color.TRANSPARENT);
		this._btnOk.setVisibility(View.INVISIBLE);
		// Save keeps the file and broadcasts its path with the key "result" under the
		// constructor's notification name, then closes.
		this._btnOk.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				//发送广播
				MyApplication.singleton().sendWrappedLocalBroadcast(_notificationNameForDidSelect,_filePath,"result");
				//关闭视图控制器
				closeSelf();
			}
		});
		_contentLayout.addView(_btnOk);

		/*
		 * 预览图片
		 */
		this._previewImg = new ImageView(getActivity());
		this._previewImg.setId(MyApplication.singleton().newViewId());
		RelativeLayout.LayoutParams previewImgLayoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		previewImgLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		this._previewImg.setLayoutParams(previewImgLayoutParams);
		this._previewImg.setVisibility(View.INVISIBLE);
		_contentLayout.addView(_previewImg);

		return _contentLayout;
	}

	@Override
	public int getViewContainerId() {
		return _viewContainerId;
	}

	@Override
	public void setViewContainerId(int viewContainerId) {
		_viewContainerId = viewContainerId;
	}

	@Override
	public int getBackStackEntryId() {
		return _entryId;
	}

	@Override
	public void setBackStackEntryId(int entryId) {
		_entryId = entryId;
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// A camera still held from an earlier surface is reused; one is only opened when the field
		// is null.
		if (_camera == null) {
			// Surface已创建，打开相机
			_camera = Camera.open();
		}

		Camera.Parameters parameters = _camera.getParameters();
		parameters.set("orientation", "portrait");

		try {
			// In any orientation other than landscape, the preview is turned 90 degrees; in
			// landscape it is left at 0.
			if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE)
				_camera.setDisplayOrientation(90);
			else
				_camera.setDisplayOrientation(0);
		} catch (Throwable ex) {
			// 不支持setDisplayOrientation时，通过参数设置方向
			if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
				// Only reached when setDisplayOrientation throws. The orientation is then passed
				// through parameters instead, with rotation 90 in both branches.
				parameters.set("orientation", "portrait");
				parameters.set("rotation", 90);
			} else {
				parameters.set("orientation", "landscape");
				parameters.set("rotation", 90);
			}
		}
		// Parameters are applied once, after the catch block may have changed the orientation
		// keys.
		_camera.setParameters(parameters);
		// 开启预览
		try {
			// If the preview cannot be bound to the surface, the camera is released at once and no
			// preview starts.
			_camera.setPreviewDisplay(holder);
			_camera.startPreview();
		} catch (IOException exception) {
			closeCamera();
		}

	}

	@Override
	public void surfaceDestroyed(SurfaceHolder arg0) {
		// This releases the camera whenever the surface goes away, which also happens when the
		// JPEG callback hides the SurfaceView.
		closeCamera();
	}

	@SuppressWarnings("deprecation")
	private void closeCamera() {

		// The null check lets this run more than once: the JPEG callback and surfaceDestroyed can
		// both call it. Clearing the field makes surfaceCreated open a new camera next time.
		if (_camera != null) {
			_camera.stopPreview();
			_camera.release();
			_camera = null;
		}
	}

	/**
	 * The shutter, raw and postview callbacks only log, but passing them still gives each stage of
	 * takePicture a handler.
	 */
	private class MyShutterCallback implements ShutterCallback {
		@Override
		public void onShutter() {
			SSLog.d(TAG, "onShutter ");
		}
	}

	private class MyRawCallback implements Camera.PictureCallback {
		@Override
		public void onPictureTaken(byte[] data, Camera camera) {
			SSLog.d(TAG, "onPictureTaken - raw end");
		}
	}

	private class MyPostViewCallback implements Camera.PictureCallback {

		@Override
		public void onPictureTaken(byte[] arg0, Camera arg1) {
			SSLog.d(TAG, "onPictureTaken - PostView");

		}

	}

	/**
	 * JPEG stage of takePicture: it stores the picture, prepares the on-screen result and then
	 * releases the camera.
	 */
	private class LSPictureCallback implements Camera.PictureCallback {

		@SuppressLint("NewApi")
		@Override
		public void onPictureTaken(byte[] data, Camera camera) {
			SSLog.d(TAG, "onPictureTaken - start");
			try {
				// 把照片数据写入文件。
				_filePath = saveToSDCard(data);

				// No mounted storage gives a null path; the user is told and the screen closes.
				// The finally block below still releases the camera.
				if (_filePath == null) {
					Toast.makeText(getActivity(), "检查不到SD卡，无法保存照片。",
							Toast.LENGTH_SHORT).show();
					closeSelf();
					return;
				}

				// 隐藏照相界面的相关控件。
				takeFlag = false;
				// The preview surface is hidden so the still image laid over it is the only thing
				// shown.
				_surfaceView.setVisibility(View.INVISIBLE);

				// 显示
				if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
					// 压缩图片
					int sampleSize = 1;
					// 首先解码图像尺寸。
					Options bmpOpts = new Options();
					// The first pass decodes only the header, which reads the width and height
					// without allocating pixels.
					bmpOpts.inJustDecodeBounds = true;
					BitmapFactory.decodeFile(_filePath, bmpOpts);
					// 1.以宽处理
					int rndW = bmpOpts.outWidth;
					int rndH = bmpOpts.outHeight;
					// Width is checked first, and height only if the width fits. For example,
					// 3264x2448 gives ceil(3264/1600) = 3 and 1200x2000 gives ceil(2000/1600) = 2.
					// The decoder may round a sample size that is not a power of two down.
					if (rndW > PHOTO_SIZE)
						sampleSize = (int) Math.ceil((double) rndW / PHOTO_SIZE);
					else if (rndH > PHOTO_SIZE)
						sampleSize = (int) Math.ceil((double) rndH / PHOTO_SIZE);

					Matrix m = new Matrix();
					// 在jpg压缩之前先再次处理旋转
					Options options = new Options();
					// A purgeable bitmap lets the decoder drop pixel memory under pressure and
					// decode again later.
					options.inPurgeable = true;
					options.inSampleSize = sampleSize;
					try {
						// The field is looked up by reflection, so decoding goes on without it
						// wherever the field is absent or cannot be set.
						Field nativeAlloc = Options.class
								.getField("inNativeAlloc");
						nativeAlloc.setBoolean(options, true);
					} catch (Throwable ex) { // 出错就不设置了
					}
					// This second decode reads the pixels with the sample size found above.
					Bitmap img = BitmapFactory.decodeFile(_filePath, options);
					// The picture is turned 90 degrees so that the shown and stored image matches
					// the portrait preview, which setDisplayOrientation also turned by 90.
					m.preRotate(90);
					Bitmap rotateImg = Bitmap.createBitmap(img, 0, 0,
							img.getWidth(), img.getHeight(), m, true);
					// The unrotated bitmap is recycled at once, since only the rotated copy is
					// used from here on.
					img.recycle();
					_previewImg.setImageBitmap(rotateImg);
					// The rotated image is passed the same path with 100, so the path broadcast on
					// save names this processed picture.
					ImageUtil.saveImageToJPG(rotateImg, _filePath, 100);
				} else {
					// In landscape, the stored file is shown as it was written, with no
					// downsampling or rotation.
					Uri uri = Uri.parse(_filePath);
					_previewImg.setImageURI(uri);
				}

				// Swaps the controls: the preview image, save and cancel appear and the shot
				// button goes away.
				_previewImg.setVisibility(View.VISIBLE);
				_btnOk.setVisibility(View.VISIBLE);
				_btnCancel.setVisibility(View.VISIBLE);
				_btnTake.setVisibility(View.INVISIBLE);

			} catch (Throwable ex) {
				SSLog.e(TAG, "onPictureTaken - jpeg", ex);
				// The camera is released below, so this screen cannot take another picture.
				closeSelf();
			} finally {
				// This runs on every exit from the try, including the early return for a null
				// path.
				closeCamera();
			}
			SSLog.d(TAG, "onPictureTaken - jpeg end");
		}
	}

	/**
	 * 保存到SD卡上。
	 * 
	 * @param data
	 *            照片数据
	 * @throws IOException
	 */
	public String saveToSDCard(byte[] data) throws IOException {
		// Returns null without writing anything when external storage is not mounted. Otherwise it
		// writes the bytes into a folder under the storage root and returns the file's path. A
		// write error still closes the stream and then propagates as IOException.
		String path = null;

		// 要保存的文件路径。
		String filename = generateNewFileName();
		// 是否找到SD卡。
		boolean sdcardExist = Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED); // 判断sd卡是否存在
		// 如果找到了。
		if (sdcardExist) {

			// 文件夹
			File fileFolder = new File(Environment.getExternalStorageDirectory()
					+ "/card360Camera/"); // 设置目录文件所在路径
			if (!fileFolder.exists()) { // 如果目录不存在，则创建一个目录
				// mkdir creates only this one folder, whose parent is the storage root.
				fileFolder.mkdir();
			}

			// 创建SD卡上的文件。
			File jpgFile = new File(fileFolder, filename);
			FileOutputStream fos = new FileOutputStream(jpgFile);

			// 写入SD卡。
			try {
				fos.write(data);
			} finally {
				fos.close();
			}

			path = jpgFile.getPath();
		}
		// 返回保存的路径。
		return path;
	}

	/**
	 * 生成一个新的图片文件名，这个文件在本地一般不存在，可直接用于新文件。
	 * 
	 * @return 生成的文件名
	 */
	private String generateNewFileName() {
		// The name is the prefix, the 17-digit timestamp down to milliseconds, and ".jpg", e.g.
		// "camera_" + 17 digits + ".jpg".
		return IMAGE_NAME_PREFIX.concat(DateFormatYMD.format(new Date()))
				.concat(".jpg");
	}

	/**
	 * Among sizes whose width/height ratio is within 0.2 of w/h, this picks the one whose height
	 * is closest to h; ties keep the earlier size. It returns null for a null or empty list. For
	 * example, target 800x480 (1.67) with 640x480 (1.33, skipped) and 800x480 (matches) gives
	 * 800x480.
	 */
	@SuppressWarnings("unused")
	private Camera.Size getOptimalPreviewSize(List<Camera.Size> sizes, int w,
			int h) {
		// 宽高比的允许误差
		final double ASPECT_TOLERANCE = 0.2;
		double targetRatio = (double) w / h;
		if (sizes == null)
			return null;

		Camera.Size optimalSize = null;
		// 高度的最小差值
		double minHeightDiff = Double.MAX_VALUE;

		// 目标高度
		int targetHeight = h;

		for (Camera.Size size : sizes) {
			SSLog.d(TAG, "Checking size " + size.width + "w " + size.height
					+ "h");
			double ratio = (double) size.width / size.height;
			// 如果两者差值太大 直接忽略
			if (Math.abs(ratio - targetRatio) > ASPECT_TOLERANCE)
				continue;
			// 取高度最小差值
			if (Math.abs(size.height - targetHeight) < minHeightDiff) {
				// 保存最佳尺寸
				optimalSize = size;
				minHeightDiff = Math.abs(size.height - targetHeight);
			}
		}

		// 如果没有找到最佳尺寸 调成忽略差值 然后直接找最佳高度
		if (optimalSize == null) {
			// No size matched the ratio, so the search runs again over all sizes by height alone.
			minHeightDiff = Double.MAX_VALUE;
			for (Camera.Size size : sizes) {
				if (Math.abs(size.height - targetHeight) < minHeightDiff) {
					optimalSize = size;
					minHeightDiff = Math.abs(size.height - targetHeight);
				}
			}
		}
		return optimalSize;
	}

	/**
	 * 关闭自己
	 * 
	 */
	private void closeSelf() {
		// Chooses how to leave the screen: finish the activity when it was presented, otherwise
		// pop this controller.
		if(_presentFlag){
			getActivity().finish();
		}else{
			popSelf();
		}
	}
}

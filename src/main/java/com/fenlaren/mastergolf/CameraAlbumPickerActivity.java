/*
 * Runs a one-shot pick of an image, from the camera or from the album, for another part of the
 * app. onCreate reads the source type and two notification names from the intent, and onResume
 * starts the chosen picker after a short delay. onActivityResult broadcasts the chosen file path
 * under the "select" name, or null under the "cancel" name, and then finishes. Two static fields
 * carry state across instances: the temporary camera file path and the last seen open time, which
 * keeps a recreated instance from starting the picker a second time.
 */
package com.fenlaren.mastergolf;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.RelativeLayout;

import com.salama.android.util.SSLog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("SimpleDateFormat")
public class CameraAlbumPickerActivity extends Activity
{

    // ///////////////////////////////////////////////
    // STATIC
    // ///////////////////////////////////////////////
    public final static int ACTIVITY_REQUEST_OPEN_CAMERA = 1;
    public final static int ACTIVITY_REQUEST_OPEN_ALBUM = 2;
    private final static String IMAGE_NAME_PREFIX = "camera_";
    /**
     * Formats the time down to milliseconds, 17 digits, so names like camera_ plus 17 digits plus
     * .jpg differ for captures taken at least a millisecond apart.
     */
    private final SimpleDateFormat DateFormatYMD = new SimpleDateFormat( "yyyyMMddHHmmssSSS" );
    
    /**
     * Static, so an instance created to handle the camera result still reads the path that
     * openCamera set earlier in the same process.
     */
    private static String _tmpImgFilePath;
    /**
     * Static marker of the last intent's "activityOpenTime". For example, a launch with 5 stores 5
     * and opens the picker; a recreated instance with the same intent sees 5 again and waits for
     * the result instead.
     */
    private static long _activityOpenTime = -1L;
    
    // ///////////////////////////////////////////////
    // VARIABLE
    // ///////////////////////////////////////////////
    private int _pickerSourceTypeVal;
    private RelativeLayout _contentLayout;
    private String _notificationNameForDidCancel;
    private String _notificationNameForDidSelect;
    private boolean _isOpenByCameraActivity = false;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate( savedInstanceState );
        
        // create layout
        _contentLayout = new RelativeLayout( this );
        RelativeLayout.LayoutParams contentLayoutParams = new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT );
        _contentLayout.setLayoutParams( contentLayoutParams );
        setContentView( _contentLayout );
        
        // same open time as last start means we are back from the camera/album activity
        long openTime = this.getIntent().getLongExtra("activityOpenTime", 0L);
        // With no extra the default is 0, which differs from the initial -1 on the first launch
        // only.
        if(openTime != _activityOpenTime) {
            _isOpenByCameraActivity = false;
            _activityOpenTime = openTime;
        } else {
            _isOpenByCameraActivity = true;
        }
        
        // get outside parameter
        _pickerSourceTypeVal = getIntent().getIntExtra( "pickerSourceType", 0 );
        _notificationNameForDidSelect = getIntent().getStringExtra( "notificationNameForDidSelect" );
        _notificationNameForDidCancel = getIntent().getStringExtra( "notificationNameForDidCancel" );
    }
    
    @Override
    protected void onStart() {
        super.onStart();
    }
    
    @Override
    protected void onResume()
    {
        super.onResume();
        
        // Only a fresh launch opens the picker; a recreated instance just waits for
        // onActivityResult.
        if(!_isOpenByCameraActivity) {
            Timer timer = new Timer();

            final TimerTask timerTask =
                    new TimerTask()
                    {
                        @Override
                        public void run()
                        {
                            // ui only can run in main thread
                            runOnUiThread( new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    // Cancelling on the first run stops the 500 ms repeats, so
                                    // only one picker is opened.
                                    timer.cancel();
                                    if ( _pickerSourceTypeVal == 0 )
                                    {
                                        openCamera();
                                    }
                                    else
                                    {
                                        openAlbum();
                                    }
                                }
                            } );
                        }
                    };

            // First run comes after 100 ms, then every 500 ms until cancelled.
            timer.schedule( timerTask, 100, 500 );
        }
    }
  
    // /////////////////////////////////
    // // load image
    // /////////////////////////////////
    private void openCamera()
    {
        Intent intent = new Intent();
        intent.setAction(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
        // Photos are written to a MasterGolf folder at the external storage root, created on first
        // use.
        String path = Environment.getExternalStorageDirectory().toString() + File.separator + "MasterGolf";
        File cameraDir = new File(path);
        if (!cameraDir.exists()) {
            cameraDir.mkdirs();
        }
        // start camera Activity
        File tmpImgFile = new File(cameraDir, generateNewFileName());
        _tmpImgFilePath = tmpImgFile.getAbsolutePath();
        Uri uri = Uri.fromFile( tmpImgFile );
        // EXTRA_OUTPUT makes the camera save the full image to this file, so the result intent is
        // not read for camera captures.
        intent.putExtra( MediaStore.EXTRA_OUTPUT, uri );
        startActivityForResult( intent, ACTIVITY_REQUEST_OPEN_CAMERA );
    }

    private void openAlbum()
    {
        Intent intent = new Intent( Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI );
        startActivityForResult( intent, ACTIVITY_REQUEST_OPEN_ALBUM );
    }
    
    @Override
    protected void onActivityResult( int requestCode, int resultCode, Intent data )
    {
        super.onActivityResult( requestCode, resultCode, data );

        // camera
        if ( requestCode == ACTIVITY_REQUEST_OPEN_CAMERA )
        {
            // Sent on RESULT_OK with the path chosen in openCamera; anything else is a cancel.
            if ( resultCode == RESULT_OK )
            {
                MyApplication.singleton().sendWrappedLocalBroadcast( this._notificationNameForDidSelect, _tmpImgFilePath, "result" );
            }
            else
            {
                MyApplication.singleton().sendWrappedLocalBroadcast( this._notificationNameForDidCancel, null, "result" );
            }
        }
        else if ( requestCode == ACTIVITY_REQUEST_OPEN_ALBUM )
        {
            // A null data intent is treated as a cancel, whatever the result code.
            if ( data != null )
            {
                Uri imgUri = data.getData();
                String albumImgNum = null;
                String albumImgPath = null;
                String albumImgSize = null;
                String albumImgName = null;

                Cursor cursor = getContentResolver().query( imgUri, new String[] { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
                        MediaStore.Images.Media.SIZE, MediaStore.Images.Media.DISPLAY_NAME }, null, null, null );
                try
                {
                    // Indices 0-3 follow the projection: id, data, size, display name. Only
                    // column 1 is forwarded, as the image path.
                    cursor.moveToFirst();
                    albumImgNum = cursor.getString( 0 );
                    albumImgPath = cursor.getString( 1 );
                    albumImgSize = cursor.getString( 2 );
                    albumImgName = cursor.getString( 3 );
                }
                finally
                {
                    cursor.close();
                }

                SSLog.d( "CameraAlbumPickerActivity", "albumImgNum:" + albumImgNum + " albumImgPath:" + albumImgPath + " albumImgSize:" + albumImgSize
                        + " albumImgName:" + albumImgName );

                MyApplication.singleton().sendWrappedLocalBroadcast( this._notificationNameForDidSelect, albumImgPath, "result" );
            }
            else // cancel
            {
                MyApplication.singleton().sendWrappedLocalBroadcast( this._notificationNameForDidCancel, null, "result" );
            }
        }
        // Every result, including an unknown request code, closes this activity, so each launch
        // yields at most one broadcast.
        this.finish();
    }

    private String generateNewFileName()
    {
        return IMAGE_NAME_PREFIX + DateFormatYMD.format( new Date() ) + ".jpg";
    }
}

/*
 * Downloads one golf course map package and registers it for the user, reporting each stage
 * through data-service notifications keyed by the course id. The constructor posts "DownloadGoing"
 * and calls downloadCourse, which on the web-service queue builds the temp paths, asks the server
 * for a download URL and starts DownloadFileAsync. DownloadFileAsync streams the zip to disk,
 * publishing progress through setProgress, then hands its result to afterDownload. afterDownload,
 * back on the queue, either reports failure or optionally checks app points, unzips, registers the
 * course with the server and stores the returned record locally. The three temp path fields are
 * shared state: they are set by downloadCourse's runnable and read by the later steps.
 */
package com.fenlaren.mastergolf.service;

import FenriRo.XmlDeserializer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;

import com.fenlaren.mastergolf.MapView.util.LocatingMapParamUtil;
import com.fenlaren.mastergolf.MyApplication;
import com.fenlaren.mastergolf.data.DB.UserCourseDownloadInfo;
import com.fenlaren.mastergolf.util.ObjCStringFormat;
import com.fenlaren.mastergolf.util.StringUtil;
import com.salama.android.datacore.DBDataUtil;
import com.salama.android.developer.SalamaAppService;
import com.salama.android.developer.natives.file.FileService;
import com.salama.android.support.ServiceSupportUtil;
import com.salama.android.util.SSLog;
import com.salama.android.webcore.WebManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class CourseDownloadProgressManagerService {
	private static final String LOG_TAG = "CourseDownloadProgressManagerService";
	
	private String _downloadCourseId; 
	/**
	 * Folder under the web root holding zips and extracted courses; the path fields stay null
	 * until downloadCourse's runnable has run.
	 */
	private String _tempZipDirPath;
	private String _tempFilePath;
	private String _tempZipFilePath;
	private Activity _activity;
	/**
	 * Fraction of the zip received, from 0 to 1 while the server reports a content length.
	 */
	private float _curProgress;
	/**
	 * Only the value "1" makes afterDownload query the server for app points before unzipping.
	 */
	private String _useAppPointFlag;
	
	public CourseDownloadProgressManagerService(Activity activity, String courseId, String useAppPointFlag){
		
		this._activity = activity;
		this._downloadCourseId = courseId;
		this._useAppPointFlag = useAppPointFlag;
		
		// Posted before the download starts, so listeners learn of the course before any progress
		// or result notification for it.
		SalamaAppService.singleton().getDataService().postNotification("DownloadGoing",this._downloadCourseId);

		//start to download course
		this.downloadCourse(this._downloadCourseId);

	}
	
	//=================================================
	//  Getter / Setter
	//=================================================
	
	public String getDownloadCourseId(){
		return _downloadCourseId;
	}
	
	public void setDownloadCourseId(String downloadCourseId){
		_downloadCourseId = downloadCourseId;
		
	}
	
	public String getUseAppPointFlag(){
		return _useAppPointFlag;
	}
	
	public void setUseAppPointFlag(String useAppPointFlag){
		_useAppPointFlag = useAppPointFlag;
		
	}
	
	public float getCurProgress(){
		return _curProgress;
	}
	
	public void setCurProgress(float curProgress){
		_curProgress = curProgress;
		
	}

	public void downloadCourse(final String courseId){
		//get courseId download url from web service
		SalamaAppService.singleton().getDataService().getQueueForQueryWebService().execute(
				new Runnable(){
					@Override
					public void run(){
						
						//prepare temp File
						_tempZipDirPath = WebManager.getWebController().getWebRootDirPath() + File.separator + "map";
						// Folder the zip is expected to extract into; afterDownload deletes it
						// before unzipping so files from an older download don't remain.
						_tempFilePath = _tempZipDirPath + File.separator + courseId;
						
						boolean isRetinaDevice = LocatingMapParamUtil.isRetinaDevice();
						String fileName = "";
						// The suffix picks the device's package variant and is also the file name
						// sent to the server. Example: course "123" on a non-retina device gives
						// "123_and", so the zip goes to <web root>/map/123_and and extracts to
						// <web root>/map/123.
						if(isRetinaDevice){
							fileName = courseId + "_ios";
						}
						else{
							fileName = courseId + "_and";
						}
						_tempZipFilePath = _tempZipDirPath + File.separator + fileName;// temp path
						
						//create temp dir if missing
						File tmpDir = new File(_tempZipDirPath);
						if(!tmpDir.exists())
							tmpDir.mkdirs();
						String returnUrl = "";
						
						// A failed call leaves returnUrl empty, which routes to
						// afterDownload(false) below.
						try{
							returnUrl = SalamaAppService.singleton().getDataService().getWebService().doGet("http://ws.app.example/appWS/cloudDataService.do", ServiceSupportUtil.newList("serviceType", "serviceMethod", "fileName"), 
									 ServiceSupportUtil.newList("com.being.golf.ws.service.CourseService", "getCourseDownloadUrl", fileName));
						}
						catch(Throwable ex){
							SSLog.e(LOG_TAG, "downloadCourse()", ex);
						}
						
						if(!StringUtil.isNullOrEmpty(returnUrl)){
							new DownloadFileAsync().execute(returnUrl);
						}
						else{
							afterDownload(false);
						}
						
					}
				}
				);
	}
	
	/**
	 * Streams the URL given as the first argument into _tempZipFilePath; progress is passed as a
	 * string and parsed back in onProgressUpdate.
	 */
	class DownloadFileAsync extends AsyncTask<String, String, Boolean> {
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(String... aURL) {
			int count;
			
			InputStream input = null;
			FileOutputStream output = null;
			HttpURLConnection connection = null;
			try {
				URL url = new URL(aURL[0]);
	            connection = (HttpURLConnection) url.openConnection();
				if(connection == null){
					return false;
				}
				
				connection.setReadTimeout(15 * 1000);
				connection.setRequestMethod("GET");
				connection.connect();
				// Can be -1 when the server sends no length; then no progress is published, but
				// the file is still written.
				int lenghtOfFile = connection.getContentLength();
				output = new FileOutputStream(new File(_tempZipFilePath));
				input = connection.getInputStream();
				byte buffer[] = new byte[81920];
				 // A float total makes total/lenghtOfFile a fraction rather than an integer
				 // division. Example: 40960 of 81920 bytes publishes "0.5".
				 float total = 0;
				 // read returns -1 at end of stream, which ends the loop.
				 while ((count = input.read(buffer)) > 0) {
		                total += count;
		                if(lenghtOfFile > 0){
		                	publishProgress(""+total/lenghtOfFile);
		                }
		                output.write(buffer, 0, count);
	            }
	            
			} catch (Throwable e) {
				SSLog.e(LOG_TAG, "doInBackground()", e);
				// Any failure to connect, read or write yields false, which afterDownload treats
				// as a network error.
				return false;
			}
			finally{
				// Each resource is closed on its own and close errors are swallowed, so cleanup
				// never changes the result already returned.
				if(input != null){
					try{
						input.close();
					}
					catch(Throwable ex){}
				}
				if(output != null){
					try{
						output.close();
					}
					catch(Throwable ex){}
				}
				if(connection != null){
					try{
						connection.disconnect();
					}
					catch(Throwable ex){}
				}
			}
			
			// Success means the stream ended without an exception; the byte count is not compared
			// with the content length.
			return true;
		}

		protected void onProgressUpdate(String... progress) {
             setProgress(Float.parseFloat(progress[0]));
        }

		@Override
		protected void onPostExecute(Boolean result) {
			
			afterDownload(result);

		}
	}
	
	public void setProgress(float newProgress){
		_curProgress = newProgress;

		// The payload joins the course id and the progress with a comma so listeners can tell
		// which download moved.
		SalamaAppService.singleton().getDataService().postNotification("UpdateDownloadProgress",ObjCStringFormat.stringWithFormat("%@,%f", _downloadCourseId, newProgress));
	}
	
	/**
	 * Asks the server whether the app points cover this course, sending an empty ticket when no
	 * unexpired login exists. Returns the raw response, or an empty string if the call throws.
	 */
	private String checkAppPoint(){
		String resultXml = "";
		
		String courseId = this._downloadCourseId;
		String authTicket = "";
		
		if(LoginService.singleton().isCurrentLoginUserNotExpired()){
			authTicket = LoginService.singleton().getCurrentLoginUser().getAuthTicket();
		}
		
		try {
			resultXml = SalamaAppService.singleton().getDataService().getWebService().doGet("http://ws.app.example/appWS/cloudDataService.do", ServiceSupportUtil.newList("serviceType", "serviceMethod", "authTicket","courseId"), 
					 ServiceSupportUtil.newList("com.being.golf.ws.service.CourseService", "checkAppPoint", authTicket, courseId));
		} catch(Throwable e) {
			SSLog.e(LOG_TAG, "checkAppPoint()", e);
		}
		
		return resultXml;
	}
	
	/**
	 * Runs on the web-service queue because the app-point check, server registration and database
	 * write all block.
	 */
	private void afterDownload(final boolean result){
		//unzip - insert usercourse into the server - insert into db - remove downloading tag
		SalamaAppService.singleton().getDataService().getQueueForQueryWebService().execute(
				new Runnable(){
					@Override
					public void run(){
						try {
							
							// Network failure: alert, post "DownloadFailed" and drop the course
							// from the download container so it can be started again.
							if(!result){
								//display alert msg
								CourseDownloadProgressManagerService.this.showAlert("", SalamaAppService.singleton().getTextByKey("alert.msg.NetworkError"), SalamaAppService.singleton().getTextByKey("title.btn.alert.cancel"));
								SalamaAppService.singleton().getDataService().postNotification("DownloadFailed",CourseDownloadProgressManagerService.this._downloadCourseId);
								
								//remove the downloading tag
								CourseDownloadContainerService.singleton().getDownloadContainer().remove(CourseDownloadProgressManagerService.this._downloadCourseId);
								
								return;
							}
							
							//check app point
							String checkReturn = "0";
							// Without the flag set to "1", checkReturn stays "0" and the download
							// counts as allowed.
							if(CourseDownloadProgressManagerService.this._useAppPointFlag != null){
								if(CourseDownloadProgressManagerService.this._useAppPointFlag.equals("1")){
									checkReturn = checkAppPoint();
								}
							}
							
							// Only the exact response "0" passes; an empty response from a failed
							// call also deletes the zip and reports failure.
							if(checkReturn == null || checkReturn.length() <= 0 || !checkReturn.equals("0")){
								FileService.singleton().deleteFile(_tempZipFilePath);
								CourseDownloadProgressManagerService.this.showAlert("", SalamaAppService.singleton().getTextByKey("alert.msg.AppPointError"), SalamaAppService.singleton().getTextByKey("title.btn.alert.cancel"));
								SalamaAppService.singleton().getDataService().postNotification("DownloadFailed",CourseDownloadProgressManagerService.this._downloadCourseId);
							}
							else{
								
								DBDataUtil dbDataUtil = null;
								try{
									//unzip
									if(FileService.singleton().isExistsDir(_tempFilePath) == 1){
										FileService.singleton().deleteDir(_tempFilePath);
									}
									// Extracts into the map folder, so the archive's own layout
									// decides where the course files land.
									FileService.singleton().decompressZip(_tempZipFilePath,_tempZipDirPath);
									
									//insert usercourse into server
									String courseId = CourseDownloadProgressManagerService.this._downloadCourseId;
									String authTicket = "";
									String useAppPointFlag = CourseDownloadProgressManagerService.this._useAppPointFlag;
									
									if(LoginService.singleton().isCurrentLoginUserNotExpired()){
										authTicket = LoginService.singleton().getCurrentLoginUser().getAuthTicket();
									}
									// Registers the course for the user with osType "2"; the
									// response XML describes the download record stored below.
									String downloadXml = SalamaAppService.singleton().getDataService().getWebService().doGet("http://ws.app.example/appWS/cloudDataService.do", ServiceSupportUtil.newList("serviceType", "serviceMethod", "authTicket", "courseId", "osType","useAppPointFlag"), 
					                         ServiceSupportUtil.newList("com.being.golf.ws.service.CourseService", "insertUserCourse", authTicket, courseId, "2",useAppPointFlag));
									
									// An empty response reports failure even though the files were
									// already extracted.
									if(downloadXml != null && downloadXml.length() > 0){
										dbDataUtil = SalamaAppService.singleton().getDataService().getDbManager().createNewDBDataUtil();
										
										try{
											//insert data into db
											UserCourseDownloadInfo data = (UserCourseDownloadInfo)XmlDeserializer.stringToObject(downloadXml, UserCourseDownloadInfo.class, MyApplication.singleton());
											// Inserts the record, or replaces the row with the
											// same primary key if one exists.
											dbDataUtil.insertOrUpdateDataByPK("UserCourseDownloadInfo", data);
										}
										finally{
											if(dbDataUtil != null){
												dbDataUtil.close();
											}
										}
										
										//notify course list
										SalamaAppService.singleton().getDataService().postNotification("DownloadSucceed",CourseDownloadProgressManagerService.this._downloadCourseId);
									}
									else{
										SalamaAppService.singleton().getDataService().postNotification("DownloadFailed",CourseDownloadProgressManagerService.this._downloadCourseId);
									}
								}catch(Throwable ex){
									SSLog.e(LOG_TAG, "afterDownload()", ex);
									SalamaAppService.singleton().getDataService().postNotification("DownloadFailed",CourseDownloadProgressManagerService.this._downloadCourseId);
								}
								finally{
									if(dbDataUtil != null){
										dbDataUtil.close();
									}
									// The zip is deleted whatever the outcome of this branch; only
									// the extracted folder is kept.
									FileService.singleton().deleteFile(_tempZipFilePath);
								}
								
							}

							//remove the downloading tag
							CourseDownloadContainerService.singleton().getDownloadContainer().remove(CourseDownloadProgressManagerService.this._downloadCourseId);
						}
						catch(Throwable ex){
							SSLog.e(LOG_TAG, "afterDownload()", ex);
						}
					}
				}
				);
	}

	/**
	 * Called from queue threads, so the dialog is built and shown on the activity's UI thread. Its
	 * single button has an empty listener, so clicking only closes the dialog.
	 */
	private void showAlert(final String title, final String message, final String buttonTitle){
		_activity.runOnUiThread(new Runnable() {
	        @Override
	        public void run() {
	        	try{
					AlertDialog.Builder alertBuilder;
					alertBuilder = new AlertDialog.Builder(_activity);
					final AlertDialog alert;
					alert = alertBuilder.create();
					alert.setTitle(title);
					alert.setMessage(message);

					android.content.DialogInterface.OnClickListener listener = new android.content.DialogInterface.OnClickListener(){

						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					};
					
					alert.setButton(AlertDialog.BUTTON_POSITIVE, buttonTitle, listener);
					alert.show();
				}
				catch(Throwable ex){
					SSLog.e(LOG_TAG,"showAlert()",ex);
				}
	        	
	        } });

	}
}

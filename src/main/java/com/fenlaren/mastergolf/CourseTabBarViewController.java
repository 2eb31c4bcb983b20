/*
 * Hosts the three course tabs and, when a contact is picked, opens the add-player page filled in
 * from that contact. The constructor registers the three tab activity classes and publishes the
 * instance through singleton(), which DescriptionViewController uses to hide or show this bar.
 * createTabItem supplies one icon pair and one localized title per tab, in the same order as those
 * classes. onActivityResult reads the picked contact's name, first phone and first email, builds a
 * Player and hands it to gotoAddPlayerPage. That method opens the page on the UI thread with the
 * player passed as XML.
 */
package com.fenlaren.mastergolf;

import FenriRo.XmlSerializer;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;

import com.fenlaren.mastergolf.ViewService.AddPlayerViewService;
import com.fenlaren.mastergolf.data.DB.Player;
import com.fenlaren.mastergolf.util.StringUtil;
import com.salama.android.developer.SalamaAppService;
import com.salama.android.util.SSLog;
import com.salama.android.webviewutil.BaseViewControllerActivity;
import com.salama.android.webviewutil.CommonWebViewController;
import com.umeng.analytics.MobclickAgent;

public class CourseTabBarViewController extends MyTabBarController{
	private static final String LOG_TAG = "CourseTabBarViewController";
	
	public static CourseTabBarViewController singleton(){
		return _singleton;
	}
	
	/**
	 * Holds the most recently constructed instance and stays null until one is built, so
	 * singleton() returns null before then.
	 */
	private static CourseTabBarViewController _singleton = null;
	
	public CourseTabBarViewController(){
		// A class's position in this list is its tab index. Each page activity sets the same index
		// on itself, and DescriptionViewController compares that index with getSelectedTabIndex().
		getTabContentList().add(CourseTabPage0Activity.class);
		getTabContentList().add(CourseTabPage1Activity.class);
		getTabContentList().add(CourseTabPage2Activity.class);
		
		_singleton = this;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		defaultResId = R.drawable.tab0_2x;
		
		createTabBarView();
		
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void onResume() {
        super.onResume();  
        
        MobclickAgent.onResume(this);  
	}
	@Override
	protected void onPause() {
	    super.onPause();
	    
	    MobclickAgent.onPause(this);
	}	
	
	@Override
	protected void createTabItem() {
		// Each call adds one tab, so the order must match the tab content list: item0 titles the
		// download list page, item1 the course list and item2 the map.
		createTab(R.drawable.tab0_2x,R.drawable.tab0on_2x,SalamaAppService.singleton().getTextByKey("course.tabbar.item0.title"));
		createTab(R.drawable.tab1_2x,R.drawable.tab1on_2x,SalamaAppService.singleton().getTextByKey("course.tabbar.item1.title"));
		createTab(R.drawable.tab2_2x,R.drawable.tab2on_2x,SalamaAppService.singleton().getTextByKey("course.tabbar.item2.title"));
	}
	
	@Override
	protected void tabItemSelected(int selectedIndex) {
		if(selectedIndex == 0){
			try{
				// A missing badge entry or a non-Integer value throws here, and the empty catch
				// swallows it, so nothing is posted.
				int number = (Integer) badgeList.get(selectedIndex);
				if(number >0){
					// Posts only when tab 0 has a positive badge and is the selected tab. For
					// example, a badge of 3 with tab 0 selected notifies the observers of
					// downloadAllNeedUpdateCourse.
					if(super.getSelectedTabIndex()==0){
						SalamaAppService.singleton().getDataService().postNotification("downloadAllNeedUpdateCourse", null);
					} 
				}		
			}catch(Throwable t){
			}
		}
	} 
	
	//重写onActivityResult函数得到返回的值。
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		  // Only request code 1 is handled, and only when a result Intent came back; its data URI
		  // is queried as a contact row.
		  switch (requestCode) {  
		    case 1:  
		      if (data != null) 
		      try {
		        String name = "";
		        String phone = "";
		        String email = "";
		        
		        Uri uri = data.getData();  
		        Cursor cursor = getContentResolver().query(uri, null, null, null, null); 
		        try {
		        // With no row, name, phone and email stay empty strings and an empty Player is
		        // still opened.
		        if(cursor.moveToFirst()) {  
		        	 name = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));  
		           String contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
	        	  //Find Phone Number
	        	  Cursor phones = getContentResolver().query( 
	        	          ContactsContract.CommonDataKinds.Phone.CONTENT_URI, 
	        	          null, 
	        	          ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", 
	        	          new String[] { contactId }, 
	        	          null); 
	        	  // The break makes this loop run at most once, so only the first phone row is
	        	  // used, with its spaces stripped ("12 34 56" becomes "123456").
	        	  while (phones.moveToFirst()) { 
	        	      phone = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)); 
		        	  if (!StringUtil.isNullOrEmpty(phone))phone = phone.replace(" ", "");
	        	      break; 
	        	  } 
	        	  
	        	  phones.close();
	        	  //Get email
	          	  Cursor emails = getContentResolver().query( 
	        	          ContactsContract.CommonDataKinds.Email.CONTENT_URI,  
	        	          null, 
	        	          ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?", 
	        	          new String[] { contactId }, null); 
	        	  // Likewise, only the first email address is kept; with none, email stays empty.
	        	  while (emails.moveToFirst()) { 
	        	      email = emails.getString(emails.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));       
	        	      break; 
	        	  } 	
	        	  emails.close();
		        }  

		        } finally {
		        	cursor.close();
		        }
		        //Set up a user data.
		        Player playerInfo = new Player();
            	playerInfo.setPlayerName(name);
            	playerInfo.setEmail(email);
            	playerInfo.setMobile(phone);
            	// Gender is always set to 1 for a picked contact.
            	playerInfo.setGender(1);
		        		        	
		        gotoAddPlayerPage(playerInfo);		      
		      } catch (Throwable t) {
		    	  // Any failure while reading the contact or opening the page is logged and the
		    	  // result is dropped.
		    	  SSLog.e(LOG_TAG, "onActivityResult()" , t);	
		      } 
		  } 
	}
	
	//Open the add player page.
	private void gotoAddPlayerPage(final Player playerInfo){
		 // The controller is built and presented on the UI thread, so this method can be called
		 // from any thread.
		 this.runOnUiThread(new Runnable(){
		     public void run() {
		    	 CommonWebViewController vc = new CommonWebViewController(AddPlayerViewService.class.getSimpleName());
		    	 vc.setTitle(SalamaAppService.singleton().getTextByKey("AddPlayer.title"));  
		    	 vc.setLocalPage("addPlayer.html");  
		    	 
	        	 try{    		 	        		 
	        		 // If serialization fails, the error is logged and the page still opens
	        		 // without playerInfoXml.
	        		 String playerInfoXml = XmlSerializer.objectToString(playerInfo, Player.class);
	        		 vc.setTransitionParam(playerInfoXml, "playerInfoXml"); 
	        		 
	        	 }catch(Throwable t){
	        		 SSLog.e(LOG_TAG, "" ,t);
	        	 }		 
		    	 
		    	 vc.setTransitionParam("playerSearch.searchPlayer", "notification");
		    	 
		    	 BaseViewControllerActivity.presentViewController(CourseTabBarViewController.this, vc);
		    }
		 });
	}	
}

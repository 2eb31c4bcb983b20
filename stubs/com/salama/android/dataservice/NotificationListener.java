// Part of the stand-in for the Salama framework (com.salama.android.dataservice): a receiver of the
// named notifications that DataService.postNotification hands on (the web pages' side registers one).
package com.salama.android.dataservice;

public interface NotificationListener {
	void onNotification(String name, Object payload);
}

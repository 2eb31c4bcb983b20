// Stand-in for the Umeng share SDK's factory (com.umeng.socialize.controller.UMServiceFactory).
// Each call gives a new share service (see UMSocialService), so a screen's listeners stay its own.
package com.umeng.socialize.controller;

public class UMServiceFactory {

	public static UMSocialService getUMSocialService(String descriptor, RequestType type) {
		return new UMSocialService();
	}
}

// Stand-in for the Umeng update SDK's answer (com.umeng.update.UpdateResponse): the newer version found.
package com.umeng.update;

public class UpdateResponse {
	public String version;
}

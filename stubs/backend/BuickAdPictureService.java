/* Stand-in for the app's backend (which can't be had): its BuickAdPictureService (sponsor campaign ads). */
package backend;

import static backend.ServiceHandler.param;

import java.util.Map;

public class BuickAdPictureService implements ServiceHandler {
	@Override
	public String handle(String method, Map<String, String> p, BackendState state) throws Exception {
		if (!"searchBuickAdPicture".equals(method)) {
			throw new UnsupportedOperationException(method);
		}
		return ServiceHandler.xmlList(AdPictureService.ads(state, param(p, "adType"), true));
	}
}

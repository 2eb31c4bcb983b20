/* Stand-in for the app's backend (which can't be had): its BuickAdPictureService (sponsor campaign ads). */
package backend;

import static backend.ServiceBase.str;
import static backend.ServiceBase.xmlList;

import java.util.Map;

public class BuickAdPictureService implements ServiceHandler {
	@Override
	public String handle(String method, Map<String, String> p, BackendState state) throws Exception {
		if (!"searchBuickAdPicture".equals(method)) {
			throw new UnsupportedOperationException(method);
		}
		return xmlList(AdPictureService.ads(state, str(p, "adType", ""), true));
	}
}

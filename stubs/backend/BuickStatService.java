/* Stand-in for the app's backend (which can't be had): its BuickStatService (the app reports a view of an ad page; nothing reads the count). */
package backend;

import static backend.ServiceBase.str;

import java.util.Map;

public class BuickStatService implements ServiceHandler {

	@Override
	public String handle(String method, Map<String, String> p, BackendState state) throws Exception {
		if (!"doStatTask".equals(method) || str(p, "page", "").isEmpty()) {
			throw new UnsupportedOperationException(method);
		}
		return "0";
	}
}

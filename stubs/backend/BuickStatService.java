/* Stand-in for the app's backend (which can't be had): its BuickStatService (counts views of ad pages). */
package backend;

import static backend.ServiceBase.str;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public class BuickStatService implements ServiceHandler {
	/** Page URL → number of views. */
	private final Map<String, Integer> views = new HashMap<String, Integer>();

	@Override
	public String handle(String method, Map<String, String> p, BackendState state) throws Exception {
		if (!"doStatTask".equals(method) || str(p, "page", "").isEmpty()) {
			throw new UnsupportedOperationException(method);
		}
		String page = URLDecoder.decode(str(p, "page", ""), "UTF-8");
		Integer n = views.get(page);
		views.put(page, n == null ? 1 : n + 1);
		return "0";
	}
}

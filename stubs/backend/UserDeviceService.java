/* Stand-in for the app's backend (which can't be had): its UserDeviceService (push tokens). */
package backend;

import static backend.ServiceBase.str;

import java.util.Map;

public class UserDeviceService implements ServiceHandler {
	@Override
	public String handle(String method, Map<String, String> p, BackendState state) throws Exception {
		if ("reportDeviceToken".equals(method) && !str(p, "uuid", "").isEmpty()) {
			LoginService.reportDevice(state, str(p, "uuid", ""), null, str(p, "pushNotiToken", ""));
			return "0";
		}
		throw new UnsupportedOperationException(method);
	}
}

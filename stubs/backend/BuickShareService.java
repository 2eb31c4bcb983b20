/*
 * Stand-in for the app's backend (which can't be had): serviceType BuickShareService, the points
 * for sharing a sponsor campaign page (task "buickShare" of the seed's AppPointTaskSetting).
 */
package backend;

import java.util.Map;

public class BuickShareService extends ServiceBase {

	public String doShareTask(Map<String, String> p, BackendState s) {
		return AppPointService.doTask(s, user(p, s), "buickShare", str(p, "sharePage", "link"));
	}
}

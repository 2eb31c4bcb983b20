/*
 * Stand-in for the app's backend (which can't be had): a path the app fetches that is not a
 * cloudDataService.do call (pictures by resource id, map zips, weather, server pages).
 */
package backend;

import java.util.Map;

public interface PathHandler {
	/** Returns the body for this path (its type follows the path's extension), or null for 404. */
	byte[] handle(String path, Map<String, String> params, BackendState state) throws Exception;
}

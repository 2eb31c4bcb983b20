/*
 * Stand-in for the app's backend (the ".../cloudDataService.do" web service, which can't be had):
 * one service of the replacement server, registered in BackendServer by its serviceType name.
 */
package backend;

import java.util.Map;

public interface ServiceHandler {
	/**
	 * Answers one call. params holds every query and form field (a multipart file part under its
	 * field name, its bytes as an ISO-8859-1 string). Returns the body: the app's XML, a plain code,
	 * or "" / null for an empty answer. The server calls it holding the state's lock.
	 */
	String handle(String method, Map<String, String> params, BackendState state) throws Exception;
}

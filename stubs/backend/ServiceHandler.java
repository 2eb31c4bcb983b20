/*
 * Stand-in for the app's backend (the ".../cloudDataService.do" web service, which can't be had):
 * one service of the replacement server, registered in BackendServer by its serviceType name.
 */
package backend;

import FenriRo.XmlSerializer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public interface ServiceHandler {
	/**
	 * Answers one call. params holds every query and form field (a multipart file part under its
	 * field name, its bytes as an ISO-8859-1 string). Returns the body: the app's XML, a plain code,
	 * or "" / null for an empty answer.
	 */
	String handle(String method, Map<String, String> params, BackendState state) throws Exception;

	/** A parameter, "" when it is missing, empty or "null" (the app sends null values so). */
	static String param(Map<String, String> params, String name) {
		String v = params.get(name);
		return v == null || "null".equals(v) ? "" : v;
	}

	/** A bean as the app's XML (root named by its class). */
	static String xml(Object bean) throws Exception {
		return bean == null ? "" : XmlSerializer.objectToString(bean, bean.getClass());
	}

	/** A list as the app's XML (&lt;List&gt; of items named by their classes). */
	static String xmlList(List<?> rows) throws Exception {
		return XmlSerializer.objectToString(new ArrayList<Object>(rows), ArrayList.class);
	}
}

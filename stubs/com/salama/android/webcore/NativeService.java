// Stand-in for the Salama framework's native-service registry (com.salama.android.webcore): the Java
// objects that the pages' bridge reaches by name.
package com.salama.android.webcore;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class NativeService {

	private final Map<String, Object> _services = new ConcurrentHashMap<String, Object>();

	public void registerService(String name, Object service) {
		_services.put(name, service);
	}

	public Object getService(String name) {
		return _services.get(name);
	}
}

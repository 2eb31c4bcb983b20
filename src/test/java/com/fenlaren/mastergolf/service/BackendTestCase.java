package com.fenlaren.mastergolf.service;

import static org.junit.Assert.assertNotNull;

import android.os.Looper;

import com.salama.android.dataservice.NotificationListener;
import com.salama.android.developer.SalamaAppService;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Shadows;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import backend.BackendServer;

/** The backend replacement on loopback (ws.server) and the app started, logged in as the seeded golfer (user 2) unless a test overrides startApp. */
public abstract class BackendTestCase implements NotificationListener {
	protected BackendServer server;
	private final Map<String, Object> notes = new ConcurrentHashMap<String, Object>();

	@Before
	public void startBackend() throws Exception {
		server = BackendServer.start(0);
		System.setProperty("ws.server", server.getOrigin());
		SalamaAppService.singleton().getDataService().addNotificationListener(this);
		// The sync timer that an earlier test's initApp started runs on: it waits, as when the app
		// leaves the foreground, until a screen resumes it or a test asks for it.
		SyncDataService.singleton().stopSyncTask = true;
		startApp();
	}

	/** The app as the test finds it: started (MyAppService.initApp), the seeded golfer logged in. A test that launches the app (LaunchActivity starts it) overrides this with nothing. */
	protected void startApp() throws Exception {
		MyAppService.singleton().initApp();
		LoginService.singleton().loginWithLoginId("golfer@sample-host.example", "e10adc3949ba59abbe56e057f20f883e", System.currentTimeMillis());
	}

	@After
	public void stopBackend() {
		SalamaAppService.singleton().getDataService().removeNotificationListener(this);
		LoginService.singleton().setCurrentLoginUser(null);
		server.stop();
		System.clearProperty("ws.server");
	}

	@Override
	public void onNotification(String name, Object payload) {
		notes.put(name, payload == null ? "" : payload);
	}

	/** Whether the notification has come, without waiting for it. */
	protected boolean posted(String name) {
		return notes.containsKey(name);
	}

	/** The payload of the notification, waiting for it (the app posts from its worker threads and the UI thread). */
	protected String await(String name) throws InterruptedException {
		for (int i = 0; i < 400 && !notes.containsKey(name); i++) {
			Shadows.shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(25);
		}
		Object payload = notes.remove(name);
		assertNotNull("no notification " + name, payload);
		return payload.toString();
	}
}

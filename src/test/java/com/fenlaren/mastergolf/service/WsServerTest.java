package com.fenlaren.mastergolf.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/** The app's HTTP reaches a loopback server through the ws.server setting. */
@RunWith(RobolectricTestRunner.class)
public class WsServerTest {

	private HttpServer server;
	private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

	@Before
	public void startServer() throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws java.io.IOException {
				String uri = exchange.getRequestURI().toString();
				requests.add(uri);
				byte[] body = ("answer to " + uri).getBytes("UTF-8");
				exchange.sendResponseHeaders(uri.contains("missing") ? 404 : 200, body.length);
				OutputStream out = exchange.getResponseBody();
				out.write(body);
				out.close();
			}
		});
		server.start();
		System.setProperty("ws.server", "http://127.0.0.1:" + server.getAddress().getPort());
	}

	@After
	public void stopServer() {
		System.clearProperty("ws.server");
		server.stop(0);
	}

	@Test
	public void imageResourceIsDownloadedByIdAndAFailedOneIsReported() throws Exception {
		File dst = new File(Files.createTempDirectory("res").toFile(), "res/pic1");
		assertTrue(new GolfpubImageResourceDownloadHandler().downloadByResId("pic1", dst.getPath()));
		assertEquals("/pic1", requests.get(0));
		assertEquals("answer to /pic1", new String(Files.readAllBytes(dst.toPath()), "UTF-8"));

		assertFalse(new GolfpubImageResourceDownloadHandler().downloadByResId("missing", dst.getPath() + "2"));
	}
}

/*
 * Starts Jetty on the loopback interface with the webapp from src/main/webapp, plus a /tva servlet
 * that answers through WebTool, then sends GET requests, some with an X-Forwarded-For header. The
 * server and base URL are static: they are set once before the tests and the server is stopped
 * after them. The tests check which senders count as inside, the cache headers, and JSONP
 * wrapping.
 */
package com.eltevel.itemviewsrv.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.eltevel.tva.tool.WebTool;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletHolder;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The webapp of src/main/webapp in Jetty, as jetty:run serves it, with one more servlet that answers through the
 * tva WebTool.
 */
public class WebTest {
	private static Server server;
	private static String base;

	@BeforeClass
	public static void startJetty() throws Exception {
		server = new Server();
		ServerConnector connector = new ServerConnector(server);
		connector.setHost("127.0.0.1");
		server.addConnector(connector);
		WebAppContext webapp = new WebAppContext("src/main/webapp", "/");
		// Parent-first loading makes the webapp use the test classpath's classes rather than
		// loading its own copies.
		webapp.setParentLoaderPriority(true);
		webapp.addServlet(new ServletHolder(new HttpServlet() {
			protected void doGet(HttpServletRequest req, HttpServletResponse res) {
				// isInvalid writes the refusal itself, so the servlet writes JSON only when it
				// returns false.
				if (!WebTool.isInvalid(req, res)) {
					WebTool.writeResponseWithJson(req, res, Collections.singletonMap("a", 1));
				}
			}
		}), "/tva");
		server.setHandler(webapp);
		server.start();
		// The connector has no fixed port, so the port it got can only be read after start.
		base = "http://127.0.0.1:" + connector.getLocalPort();
	}

	@AfterClass
	public static void stopJetty() throws Exception {
		server.stop();
	}

	private static HttpURLConnection get(String path, String forwardedFor) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(base + path).openConnection();
		if (forwardedFor != null) {
			conn.setRequestProperty("X-Forwarded-For", forwardedFor);
		}
		return conn;
	}

	@Test
	public void propertiesPassFromInsideOnlyWithCacheHeaders() throws Exception {
		// Without a forwarded header the request comes from loopback and counts as inside.
		HttpURLConnection inside = get("/itemclient.properties", null);
		assertEquals(200, inside.getResponseCode());
		assertTrue(IOUtils.toString(inside.getInputStream(), "UTF-8").contains("api.url.singleItem"));
		assertEquals("max-age=600", inside.getHeaderField("Cache-Control"));
		assertNotNull(inside.getHeaderField("Expires"));
		assertEquals(200, get("/itemclient.properties", "10.1.2.3").getResponseCode());
		// An outside address at the head of the forwarded list is refused even though a private
		// address follows it.
		assertEquals(403, get("/itemclient.properties", "198.51.100.9, 10.1.2.3").getResponseCode());
		assertEquals(200, get("/itemclient.properties", "192.168.1.5").getResponseCode());
		assertEquals(403, get("/itemclient.properties", "192.0.2.5").getResponseCode());
	}

	@Test
	public void webToolWrapsJsonpForPlainNamesAndRefusesOutsiders() throws Exception {
		// A plain callback name wraps the JSON, while a name with parentheses is dropped and the
		// bare JSON is sent.
		assertEquals("cb.done({\"a\":1})", IOUtils.toString(get("/tva?jsoncallback=cb.done", null).getInputStream(), "UTF-8"));
		assertEquals("{\"a\":1}", IOUtils.toString(get("/tva?jsoncallback=alert(1)", null).getInputStream(), "UTF-8"));
		HttpURLConnection outside = get("/tva", "198.51.100.9");
		// The refusal comes with a success status, since getInputStream throws for error codes,
		// and it carries no-cache headers.
		assertEquals("not from inside", IOUtils.toString(outside.getInputStream(), "UTF-8"));
		assertEquals("no-cache, no-store", outside.getHeaderField("Cache-Control"));
		assertEquals("not from inside", IOUtils.toString(get("/tva", "192.0.2.5").getInputStream(), "UTF-8"));
	}
}

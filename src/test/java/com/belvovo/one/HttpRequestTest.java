/*
 * Drives UE3JavaHttpRequestHandler against a local HttpServer on an ephemeral port and reads the
 * results from ShadowUE3JavaApp's recorded engine calls. The server logs each request's method,
 * URI, Authorization header and body, so the test can check path escaping, header passing and
 * serving order. A refused port and an unknown method cover the failure paths, and the request
 * with code 10001 is answered through UE3Login rather than directly to the engine.
 */
package com.belvovo.one;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** UE3JavaHttpRequestHandler against a server on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class HttpRequestTest
{
	/**
	 * The server is kept in a field so TearDown can stop it even when an assertion fails.
	 */
	HttpServer m_pServer;

	@After
	public void TearDown()
	{
		if (m_pServer != null)
			m_pServer.stop(0);
	}

	@Test
	public void QueuedRequestsReachEngineAndLogin() throws Exception
	{
		final List<String> listServed = Collections.synchronizedList(new ArrayList<String>());
		m_pServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		m_pServer.createContext("/", x -> {
			// Paths under /img get six binary bytes and any other path gets a JSON body with a
			// result_code, so the two kinds of answer can be told apart.
			byte[] body = x.getRequestURI().getPath().startsWith("/img") ? new byte[] { (byte) 0x89, 'P', 'N', 'G', 0, 1 }
				: "{\"result_code\":-531}".getBytes(StandardCharsets.UTF_8);
			listServed.add(x.getRequestMethod() + " " + x.getRequestURI() + " " + x.getRequestHeaders().getFirst("Authorization")
				+ " " + new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			x.getResponseHeaders().add("Etag", "p7");
			x.sendResponseHeaders(200, body.length);
			x.getResponseBody().write(body);
			x.close();
		});
		m_pServer.start();
		String szBase = "http://127.0.0.1:" + m_pServer.getAddress().getPort();

		ShadowUE3JavaApp.calls.clear();
		UE3JavaApp pApp = Robolectric.buildActivity(UE3JavaApp.class).get();
		new UE3Login().SetUp(pApp, pApp);
		UE3JavaHttpRequestHandler pHandler = new UE3JavaHttpRequestHandler(pApp);
		String[] szNames = { "Authorization" }, szValues = { "Bearer t1" };

		// The space in the path must go out as %20, as the first served line shows.
		assertTrue(pHandler.ProcessRequest(szBase + "/img/a b.png", "GET", "", szNames, szValues, 7, true));
		assertTrue(pHandler.ProcessRequest(szBase + "/message/send", "POST", "template_id=1", szNames, szValues, 10001, false));
		// Port 1 refuses the connection; the engine still gets a call with status 0, empty header
		// arrays and a null body.
		assertTrue(pHandler.ProcessRequest("http://127.0.0.1:1/none", "GET", "", new String[0], new String[0], 8, true));
		// An unknown method is rejected at once: the call returns false, nothing is served and no
		// engine call follows.
		assertFalse(pHandler.ProcessRequest(szBase + "/x", "FETCH", "", szNames, szValues, 9, true));
		assertTrue(pHandler.ProcessRequest(szBase + "/img/c%20d.png?q=1%2B1", "GET", "", szNames, szValues, 11, true));	// already escaped

		// The loop idles the main looper for up to 20 seconds until four engine calls arrive,
		// because the answers are delivered through the main looper.
		for (long lEnd = System.currentTimeMillis() + 20000; ShadowUE3JavaApp.calls.size() < 4 && System.currentTimeMillis() < lEnd; Thread.sleep(20))
			shadowOf(Looper.getMainLooper()).idle();

		// Only three requests are served, because the refused and the rejected ones never reach
		// the server; the fourth engine call, for the escaped image, is not inspected.
		assertEquals(3, listServed.size());
		// The trailing space is the empty body of the GET.
		assertEquals("GET /img/a%20b.png Bearer t1 ", listServed.get(0));
		assertEquals("POST /message/send Bearer t1 template_id=1", listServed.get(1));
		assertEquals("GET /img/c%20d.png?q=1%2B1 Bearer t1 ", listServed.get(2));
		assertEquals(4, ShadowUE3JavaApp.calls.size());
		String szImage = ShadowUE3JavaApp.calls.get(0);
		assertTrue(szImage, szImage.startsWith("ProcessHttpResponse(200, ") && szImage.contains("Etag") && szImage.contains("p7")
			&& szImage.contains("byte[6] md5 " + ApplicationInformation.md5Java(new byte[] { (byte) 0x89, 'P', 'N', 'G', 0, 1 }) + ", 7)"));
		// the text answer goes to UE3Login, which passes the result_code on
		assertEquals("SendMessageResult(2, -531)", ShadowUE3JavaApp.calls.get(1));
		assertEquals("ProcessHttpResponse(0, [], [], null, 8)", ShadowUE3JavaApp.calls.get(2));
	}
}

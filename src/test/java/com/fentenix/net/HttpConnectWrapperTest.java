/*
 * Checks HttpConnectWrapper.post against an in-process HTTP server. The handler stores the last
 * exchange and its body, then replies with the status, bytes and optional gzip header the test has
 * set in fields beforehand. The tests cover the JSON POST with a Body-Sign header, a gzip reply
 * that is decoded, the fixed JSON returned on an error status, null for an empty body, and the
 * Host header chosen by the last argument.
 */
package com.fentenix.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Hashtable;
import java.util.Scanner;
import java.util.zip.GZIPOutputStream;

@RunWith(RobolectricTestRunner.class)
public class HttpConnectWrapperTest {

	private HttpServer server;
	private String url;
	private HttpExchange request;
	private String requestBody;
	private int status;
	private byte[] answer;
	private boolean gzip;

	@Before
	public void startServer() throws Exception {
		// Port 0 lets the system pick a free port; the URL below uses the port actually bound.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws java.io.IOException {
				request = exchange;
				// The \A delimiter makes the whole request body a single token.
				requestBody = new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A").next();
				if (gzip) {
					exchange.getResponseHeaders().set("Content-Encoding", "gzip");
				}
				// -1 tells the server there is no body; otherwise the exact length is sent.
				exchange.sendResponseHeaders(status, answer.length == 0 ? -1 : answer.length);
				OutputStream out = exchange.getResponseBody();
				out.write(answer);
				out.close();
			}
		});
		server.start();
		url = "http://127.0.0.1:" + server.getAddress().getPort() + "/pay";
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	@Test
	public void postsJsonWithBodySignAndReadsAGzipAnswer() throws Exception {
		status = 200;
		ByteArrayOutputStream zipped = new ByteArrayOutputStream();
		GZIPOutputStream out = new GZIPOutputStream(zipped);
		out.write("{\"RetCode\":0,\"ErrMsg\":\"成功\"}".getBytes("UTF-8"));
		out.close();
		answer = zipped.toByteArray();
		// The header tells the client to gunzip the reply, which must then come back as the plain
		// JSON.
		gzip = true;
		// The "sign" entry is expected back as the Body-Sign request header.
		Hashtable<String, String> signs = new Hashtable<String, String>();
		signs.put("sign", "abc123");

		String result = new HttpConnectWrapper().post(url, "{\"OrderId\":\"A1\"}", signs, 0);

		assertEquals("{\"RetCode\":0,\"ErrMsg\":\"成功\"}", result);
		assertEquals("{\"OrderId\":\"A1\"}", requestBody);
		assertEquals("POST", request.getRequestMethod());
		assertEquals("abc123", request.getRequestHeaders().getFirst("Body-Sign"));
		assertEquals("application/json", request.getRequestHeaders().getFirst("Content-Type"));
	}

	@Test
	public void errorStatusEmptyAnswerAndHostHeader() throws Exception {
		status = 500;
		answer = "oops".getBytes();
		// A 500 status discards the body and yields this fixed JSON with code -2 and an empty
		// ErrMsg.
		assertEquals("{\"\":-2,\"ErrMsg\":\"\"}", new HttpConnectWrapper().post(url, "{}", null, 0));

		status = 200;
		answer = new byte[0];
		// An empty 200 reply gives null. Passing 2 as the last argument makes the Host header a
		// fixed host name instead of the local address.
		assertNull(new HttpConnectWrapper().post(url, "{}", null, 2));
		assertEquals("api.example", request.getRequestHeaders().getFirst("Host"));
	}
}

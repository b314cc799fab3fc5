// Stand-in for the statistics collection server that TraceSender posts to (http://stats.example:8083/useractive): keeps each bulk it receives.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

public final class StatsServer implements HttpHandler {

	private final HttpServer server;
	private final List<JSONObject> bulks = new ArrayList<JSONObject>();

	private StatsServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8083), 0);
		server.createContext("/useractive", this);
		server.start();
	}

	// Listens on 127.0.0.1:8083 until stop().
	public static StatsServer start() throws IOException {
		return new StatsServer();
	}

	public void stop() {
		server.stop(0);
	}

	// The bulks accepted so far, in the order they came.
	public synchronized List<JSONObject> bulks() {
		return new ArrayList<JSONObject>(bulks);
	}

	// A POST of a JSON bulk with an EventArray is stored and answered 200 {"ret":0,"count":n};
	// another method is answered 405, a body that is not such a bulk 400 {"ret":-1}.
	@Override
	public void handle(HttpExchange exchange) throws IOException {
		int status;
		String answer;
		if (!"POST".equals(exchange.getRequestMethod())) {
			status = 405;
			answer = "{\"ret\":-1}";
		} else {
			try {
				JSONObject bulk = new JSONObject(readAll(exchange.getRequestBody()));
				int count = bulk.getJSONArray("EventArray").length();
				synchronized (this) {
					bulks.add(bulk);
				}
				status = 200;
				answer = "{\"ret\":0,\"count\":" + count + "}";
			} catch (Exception e) {
				status = 400;
				answer = "{\"ret\":-1}";
			}
		}
		byte[] body = answer.getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(status, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	private static String readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] chunk = new byte[4096];
		for (int n; (n = in.read(chunk)) != -1;) {
			bytes.write(chunk, 0, n);
		}
		return bytes.toString("UTF-8");
	}
}

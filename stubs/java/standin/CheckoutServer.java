// Stand-in for the one-click pay server at checkout.example:3100: opens the client's envelope and answers "unpaid" unless a test sets another answer.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

/**
 * Listens on 127.0.0.1:3100. A request is {"data":Base64(AES(json)),"encryptkey":"1"+keyNumber(5)+Base64(RSA(aesKey))};
 * the answer is {"data":Base64(AES(md5hex(json)+"#"+json))} under the same AES key, where json holds the header
 * (CommandID, OrderID, RetCode, ErrMsg) and "Body". A request it cannot open gets HTTP 400.
 */
public final class CheckoutServer implements HttpHandler {

	public static final int PORT = 3100;
	/** the answer of a billing service that has seen no payment */
	public static final int UNPAID = 1;
	public static final String UNPAID_MESSAGE = "The order is not paid.";

	/** pairs with the public key built into com.fentenix.interfaces.Cryptor.RSAConfig */
	private static final String PRIVATE_KEY = "MIICdwIBADANBgkqhkiG9w0BAQEFAASCAmEwggJdAgEAAoGBAI8+CqFFbJIpv2w1n40C6pQ2BuK6hq0F1i4WxDxfky957c5XGSujj8WP2Pw4+dEdBpU7irCQbxkRI2xBFsZRXnqcFtHZWZDSRRgvl4wI94VEfrMXRSsf67cIUOigEGmHmJWfjkkiO2+FUXXlgIkYN7vNNN2rIN9g/Lxs7vqnWNb/AgMBAAECgYBE/Z/HDxX8zAi7iJRBKY9sNR1Z5HbrLO18o1B+t5W/fx1vjXm9D/k2MVNUH+kKs80w4U2qPtaTnzKNeEgM2rIC6PnppuMk0+UQ0f0CtU/hZyir9Gcj2vZEK+MxLiZLraPVI4nrLcpGr8qnnGT1P326t8g4FRZ0OAq4UWnwHrKA8QJBALL0x6Ofxu4Ex2WWhUnWQgbLA6++sH9dDBoXGsebzvATm3tXXvX11IPBVg0bcu1+mnxAulo0e5ERfg2dvoXtIskCQQDM6SZF3/lYJ9lp9Kkir8MVIkJm7KRH1Ic+hb1jFpVJzYqS6SwURR1xU9qXa0cRa1v5N65jXq9lS0IJfhrEmAeHAkEAsubMkgIQEDEM2b0hYNBmT34zIEWFEr6Fc6u3ZOeZeB5R6HtO/pqUqmbkTNQtD8nqTN80rSscgMk4+AnDxwVrKQJBAJ6eICVY0iA+gJr3a/HQ0pdKdNJNfoGn76UjS84nThraQ9mjK57pPXhba8tonJPMYl7RjmmXgvhLQGwutLPX54MCQGfIWrMKk4QeIW65HOXZsJQYWaBz74zu7gyVYqIqA3okplSyA1fhVbEN1rJN9ifGkH/U1JEMQrx/dshkGVDAxCI=";
	private static final String KEY_NUMBER = "00001";

	/** the requests received, decrypted, and the plain answers sent, in order */
	public final List<JSONObject> requests = Collections.synchronizedList(new ArrayList<JSONObject>());
	public final List<String> answers = Collections.synchronizedList(new ArrayList<String>());

	private final HttpServer server;
	private volatile int retCode = UNPAID;
	private volatile String errMsg = UNPAID_MESSAGE;
	private volatile JSONObject body;
	private volatile boolean corruptDigest;

	private CheckoutServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
		server.createContext("/", this);
		server.start();
	}

	public static CheckoutServer start() throws IOException {
		return new CheckoutServer();
	}

	public void stop() {
		server.stop(0);
	}

	/** a test's call: from now on answer with this header and body (body may be null) */
	public void answer(int retCode, String errMsg, JSONObject body) {
		this.retCode = retCode;
		this.errMsg = errMsg;
		this.body = body;
	}

	/** a test's call: change the answers after signing them, as a damaged answer would be */
	public void corruptDigest() {
		corruptDigest = true;
	}

	public void handle(HttpExchange exchange) throws IOException {
		byte[] reply;
		int status = 200;
		try {
			JSONObject envelope = new JSONObject(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8));
			String encryptKey = envelope.getString("encryptkey");
			if (!encryptKey.startsWith("1" + KEY_NUMBER))
				throw new IllegalArgumentException("unknown protocol or key number: " + encryptKey.substring(0, 6));
			Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			rsa.init(Cipher.DECRYPT_MODE, KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(PRIVATE_KEY))));
			byte[] aesKey = rsa.doFinal(Base64.getDecoder().decode(encryptKey.substring(6)));
			JSONObject request = new JSONObject(new String(aes(Cipher.DECRYPT_MODE, aesKey, Base64.getDecoder().decode(envelope.getString("data"))), StandardCharsets.UTF_8));
			requests.add(request);

			JSONObject json = new JSONObject();
			json.put("CommandID", request.getInt("CommandID"));
			json.put("OrderID", request.getString("OrderID"));
			json.put("RetCode", retCode);
			json.put("ErrMsg", errMsg);
			if (body != null)
				json.put("Body", body);
			String text = json.toString();
			answers.add(text);
			String signed = md5(text) + "#" + (corruptDigest ? text.replace("}", " }") : text);
			reply = new JSONObject().put("data", Base64.getEncoder().encodeToString(aes(Cipher.ENCRYPT_MODE, aesKey, signed.getBytes(StandardCharsets.UTF_8)))).toString().getBytes(StandardCharsets.UTF_8);
		} catch (Exception e) {
			status = 400;
			reply = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
		}
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(status, reply.length);
		OutputStream out = exchange.getResponseBody();
		out.write(reply);
		out.close();
	}

	private static byte[] aes(int mode, byte[] key, byte[] data) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(mode, new SecretKeySpec(key, "AES"));
		return cipher.doFinal(data);
	}

	private static String md5(String text) throws Exception {
		StringBuilder hex = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)))
			hex.append(String.format("%02x", b & 0xff));
		return hex.toString();
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) != -1;)
			out.write(buffer, 0, n);
		return out.toByteArray();
	}
}

/*
 * Posts a JSON body to a URL in one blocking call and reports only the HTTP status. A ProxyInfo
 * with a host sends the request through that HTTP proxy; otherwise the connection is direct. The
 * response body is never read, only closed, and the connection is disconnected on every path.
 */
package com.fentenix.proxy;

import com.fentenix.device.StreamUtil;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;

/**
 * 统计上传的 HTTP 发送：直连或经系统代理
 */
public final class HttpSender {

	public enum SendMode {
		Direct, ViaProxy, NeverTry
	}

	public static abstract class ProxyInfo {

		public static ProxyInfo DEFAULT = new SystemProxy();

		public abstract String getHost();

		public abstract int getPort();
	}

	/**
	 * @return HTTP 状态码，连接失败时返回 -1
	 */
	public static int send(String url, String method, byte[] body, ProxyInfo proxyInfo) {
		HttpURLConnection conn = null;
		try {
			// A null ProxyInfo, or one with a null host, means a direct connection.
			if (proxyInfo != null && proxyInfo.getHost() != null) {
				conn = (HttpURLConnection) new URL(url).openConnection(new Proxy(Proxy.Type.HTTP,
						new InetSocketAddress(proxyInfo.getHost(), proxyInfo.getPort())));
			} else {
				conn = (HttpURLConnection) new URL(url).openConnection();
			}
			// Allows 15 s to connect and 30 s per read; a timeout surfaces as an IOException and
			// so as -1.
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			conn.setRequestMethod(method);
			conn.setRequestProperty("Content-Type", "application/json");
			conn.setDoOutput(true);
			OutputStream out = conn.getOutputStream();
			out.write(body);
			out.close();
			int code = conn.getResponseCode();
			// Statuses of 400 and above carry their body on the error stream, and getInputStream
			// would throw for them.
			StreamUtil.close(code < 400 ? conn.getInputStream() : conn.getErrorStream());
			return code;
		} catch (IOException e) {
			// Any I/O failure, an unreachable proxy included, is folded into -1.
			return -1;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * Only 200 counts as success; 201 or 204 do not.
	 */
	public static boolean isSuccess(int code) {
		return code == HttpURLConnection.HTTP_OK;
	}
}

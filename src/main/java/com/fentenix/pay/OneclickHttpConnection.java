/*
 * Posts a JSON request to the one-click payment endpoint, either directly or through a proxy, and
 * returns the reply body as text. doOneclickPost accepts only the oneclickpay action, builds the
 * target URL and, for a proxy, the x-online-host value naming the real host, then calls doPost.
 * doPost builds a fresh client with fixed timeouts and a retry handler, sends the body as UTF-8
 * JSON, unzips gzip replies, and turns a non-200 status or any exception into a small error JSON
 * string instead of throwing. The client, request, response and startTime fields are replaced on
 * every call and shared by concurrent calls on one instance.
 */
package com.fentenix.pay;

import android.text.TextUtils;

import com.fentenix.conn.proxy.ProxyConfig.ProxyHost;
import com.fentenix.utils.EventTracker;
import com.fentenix.utils.Logger;
import com.fentenix.utils.SdkConfig;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.DefaultHttpRequestRetryHandler;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class OneclickHttpConnection {

	private static final String tag = OneclickHttpConnection.class.getSimpleName();
	private HttpClient client = null;
	private HttpPost post = null;
	private HttpResponse response = null;
	/**
	 * Set at the start of each doPost so the finally block can log the elapsed milliseconds.
	 */
	long startTime = 0;

	/**
	 * @param url
	 *            :url address
	 * @param content
	 *            :post content
	 * @param host
	 *            :value of the x-online-host header, may be null
	 */
	private String doPost(String url, String content, String host) {

		startTime = System.currentTimeMillis();
		String result = null;
		post = new HttpPost(url);

		HttpParams httpParams = new BasicHttpParams();
		httpParams.setParameter("charset", HTTP.UTF_8);
		HttpConnectionParams.setConnectionTimeout(httpParams, 15000);
		HttpConnectionParams.setSoTimeout(httpParams, 30000);
		client = new DefaultHttpClient(httpParams);

		if (!TextUtils.isEmpty(url) && url.indexOf("") != -1) {
			// Retries a failed request up to 3 times, including requests that were already sent,
			// as the true flag allows.
			DefaultHttpRequestRetryHandler retryHandler = new DefaultHttpRequestRetryHandler(3, true);
			((AbstractHttpClient) client).setHttpRequestRetryHandler(retryHandler);
		}
		try {
			// The proxy path passes the real host here; a null or empty host sends no such header,
			// which is the direct case.
			if (host != null && host.length() > 0) {
				post.addHeader("x-online-host", host);
			}
			post.addHeader("Content-Type", "application/json");
			post.addHeader("charset", HTTP.UTF_8);
			post.setHeader("Accept-Encoding", "gzip, deflate");

			post.setEntity(new StringEntity(content.toString(), HTTP.UTF_8));

			if (SdkConfig.secretEnabled)
				post.setHeader("fentenix-secret", "");
			response = client.execute(post);
			Logger.debug("httpResponse code:" + response.getStatusLine().getStatusCode() + "");

			// Non-200 replies give code -2 from createErrorJson while exceptions below give -1
			// from createNetErrorJson, so callers can tell a server status from a transport
			// failure.
			if (response.getStatusLine().getStatusCode() != 200) {
				result = createErrorJson().toString();

			} else {
				int gzipFlag = 0;
				Header[] headers = response.getHeaders("Content-Encoding");
				if (headers != null) {
					for (int i = 0; i < headers.length; i++) {
						if (headers[i].getValue().equalsIgnoreCase("gzip"))
							gzipFlag++;

					}

					// Any gzip Content-Encoding entry selects the unzip path, decoded as UTF-8 in
					// 1024-char chunks; plain bodies go through EntityUtils.
					if (gzipFlag > 0) {
						InputStream in = response.getEntity().getContent();
						Logger.debug("  .......... gzip  解压 .......... :");
						in = new GZIPInputStream(new BufferedInputStream(in));
						StringBuffer data = new StringBuffer();

						InputStreamReader reader = new InputStreamReader(in, HTTP.UTF_8);
						char[] buffer = new char[1024];
						int count = 0;

						while ((count = reader.read(buffer)) != -1) {
							data.append(new String(buffer, 0, count));
						}

						result = data.toString();

						in.close();
						reader.close();

					} else {
						result = EntityUtils.toString(response.getEntity());
					}
				}
			}
		} catch (Exception ex) {
			// Every failure, from timeouts to unzip errors, is reported as an http_exception event
			// with its message and then returned as the -1 error string, so doPost never throws.
			HashMap map = new HashMap();
			map.put("msg", ex.getMessage());
			EventTracker.onEvent("http_exception", map);
			Logger.error("HttpConnection.doPost() Exception " + ex.getMessage());
			ex.printStackTrace();
			return createNetErrorJson().toString();
		} finally {
			// Runs on every path, including the early return from the catch, logging the elapsed
			// time and releasing the per-call client.
			Logger.debug((System.currentTimeMillis() - startTime) + "");
			client.getConnectionManager().shutdown();
		}
		return result;
	}

	private static JSONObject createErrorJson() {
		JSONObject result = null;
		try {
			result = new JSONObject();
			result.put("", -2);
			result.put("ErrMsg", "");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}
	/**
	 * Same shape as createErrorJson but with -1, the marker for a request that ended in an
	 * exception.
	 */
	private static JSONObject createNetErrorJson() {
		JSONObject result = null;
		try {
			result = new JSONObject();
			result.put("", -1);
			result.put("ErrMsg", "");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 发送请求，成功返回String
	 * 
	 * @param action
	 *            模块名称
	 * @param content
	 *            请求内容
	 * @param proxy
	 *            代理，为null时直连
	 * @return 响应内容，失败时返回null
	 */
	public final String doOneclickPost(String action, String content, ProxyHost proxy) throws IOException {

		String result = null;
		// The action is matched case-insensitively; any other action is logged and returns null
		// without sending a request.
		if (action.equalsIgnoreCase("oneclickpay")) {
			URI uri;
			try {
				// A URISyntaxException is printed and returns null before any request is made.
				uri = new URI("http://checkout.example:3100/");
			} catch (URISyntaxException e) {
				e.printStackTrace();
				return result;
			}
			String abs1 = null;
			String onlineHost = null;
			String url;
			// Direct: post to the URI itself. Via proxy: post to the proxy URL followed by the URI
			// path, and send the URI's host:port as x-online-host.
			if (proxy == null) {
				url = uri.toString();

			} else {
				url = proxy.getUrl() + "" + uri.getPath();
				onlineHost = uri.getHost() + ":" + uri.getPort();
			}

			
			abs1 = url + "abs";
	
			Logger.info("url : " + abs1);
			// These checks sit outside the try below, so a malformed URL throws
			// IllegalArgumentException to the caller instead of being logged.
			if (abs1.indexOf("://") == -1) {
				throw new IllegalArgumentException(abs1 + " is not an right http url,no '://'");
			}

			if (!abs1.startsWith("http")) {
				throw new IllegalArgumentException(abs1 + " is not an right http url,no \"http\"");
			}

			try {
				Logger.info(content + "");
				result = doPost(url + "", content, onlineHost);
				Logger.info(result + "");
				// doPost reports failures as error JSON strings, so only a null or empty body
				// becomes null here; the caller also gets null for a rejected action.
				if (TextUtils.isEmpty(result)) {
					result = null;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			Logger.debug("HttpConnectWrapperOneclick  传入module1有问题" + action);
			result = null;
		}
		return result;
	}

}

/*
 * Runs one-click payment requests off the UI thread and delivers decrypted, digest-checked replies
 * to a ResponseCallback. Each submit wraps its params in a PayRequest and starts a RequestTask:
 * onPreExecute records whether the network is up, doInBackground posts through
 * OneclickHttpConnection, and onPostExecute calls onPostExeute with the reply or onError with an
 * error object. The singleton keeps the connection mode in state, starting at NeverTry and
 * switching to Direct or ViaProxy after the first non-null reply, along with the shared
 * lastRequestTime. Replies carrying a public key in Body are saved to private SharedPreferences
 * instead of being passed on.
 */
package com.fentenix.pay;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Base64;

import com.fentenix.DeviceInfo;
import com.fentenix.conn.proxy.ProxyConfig.ConnectState;
import com.fentenix.conn.proxy.ProxyConfig.ProxyHost;
import com.fentenix.core.network.NetworkState;
import com.fentenix.interfaces.Cryptor.RSAConfig;
import com.fentenix.net.ResponseCallback;
import com.fentenix.pay.protocol.RequestHeader;
import com.fentenix.query.request.BaseRequest;
import com.fentenix.pay.protocol.request.BindQueryRequest;
import com.fentenix.query.request.PageRequest;
import com.fentenix.query.request.QueryRequest;
import com.fentenix.utils.CryptoUtils;
import com.fentenix.utils.Logger;
import com.fentenix.utils.Md5Utils;
import com.fentenix.utils.NetworkUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PayRequestManager {
	private static final String tag = PayRequestManager.class.getSimpleName();
	/**
	 * Created eagerly at class load, so getInstance always returns the same object.
	 */
	private static PayRequestManager instance = new PayRequestManager();

	public long lastRequestTime;
	/**
	 * Shared by every task without locking; once set to Direct or ViaProxy, this code never resets
	 * it to NeverTry.
	 */
	private ConnectState state = ConnectState.NeverTry;

	private PayRequestManager() {

	}

	public synchronized static PayRequestManager getInstance() {
		return instance;
	}

	/**
	 * Carries one request through its task: the constructor sets the inputs, then the background
	 * work fills response or error, which onPostExecute reads.
	 */
	static final class PayRequest {
		public PayRequest(String action, BaseRequest params, ResponseCallback callback) {
			this.action = action;
			this.params = params;
			this.callback = callback;
		}

		public String action;

		public BaseRequest params;

		public ResponseCallback callback;

		public int attempts = 0;

		public JSONObject response;

		public JSONObject error;
	}

	final class RequestTask extends AsyncTask {

		private PayRequest request;

		/**
		 * Set in onPreExecute on the UI thread before the background work runs; when false,
		 * request() does nothing and the callback gets the -1 error.
		 */
		private boolean networkAvailable = false;

		public RequestTask(PayRequest request) {
			this.request = request;
		}

		private Void request() {
			if (networkAvailable) {

				try {
					OneclickHttpConnection connect = new OneclickHttpConnection();
					String postData = request.params.encode();
					lastRequestTime = System.currentTimeMillis();

					String result = null;

					// NeverTry tries direct first and, only if that gives null and a proxy is
					// enabled, the default proxy; whichever first returns non-null fixes the mode
					// for later requests.
					switch (state) {
					case NeverTry:
						result = connect.doOneclickPost(request.action, postData, null);
						if (result != null)
							state = ConnectState.Direct;
						else if (NetworkState.isProxyEnabled()) {

							result = connect.doOneclickPost(request.action, postData, ProxyHost.DEFAULT);
							if (result != null)
								state = ConnectState.ViaProxy;
						}
						break;
					// 直连
					case Direct:
						result = connect.doOneclickPost(request.action, postData, null);
						break;
					// 通过代理
					case ViaProxy:
						result = connect.doOneclickPost(request.action, postData, ProxyHost.DEFAULT);
						break;
					default:
						break;
					}

					String resultJson = null;
					// A null or empty result skips parsing and yields the -1 error; a body that is
					// not JSON throws and reaches the catch with the same result.
					if (!TextUtils.isEmpty(result)) {
						Logger.info("doInBackground()有响应数据,http resp=" + result);
						JSONObject jsonObject = new JSONObject(result);
						if (jsonObject.has("data")) {
							String payid = (String) jsonObject.get("data");
							// The data field is Base64 text without line wraps that decrypts with
							// the shared key to a string of the form digest#json.
							byte[] temp = Base64.decode(payid, Base64.NO_WRAP);

							resultJson = new String(CryptoUtils.decrypt(temp, CryptoUtils.getKey().getBytes()));
							// 取出摘要,计算摘要
							int beginIndex = resultJson.indexOf('#', 0);
							// Splits at the first '#': for the plain text abc#{"x":1} the digest
							// is abc and the JSON part is {"x":1}; with no '#' the index is -1,
							// substring throws, and the catch reports the -1 error.
							String digest = resultJson.substring(0, beginIndex);
							String aeslength = resultJson.substring(beginIndex + 1);
							// The MD5 of the JSON part must equal the digest, ignoring case; a
							// mismatch gives error code 102 instead of a response.
							String MD5data = Md5Utils.md5(aeslength);
							// 摘要相同，拼json
							if (digest.equalsIgnoreCase(MD5data)) {
								Logger.info("resp:" + "src" + aeslength);
								JSONObject json = new JSONObject(aeslength);
								// A Body carrying the public key is stored for later use;
								// request.response is left unset on this path, so onPostExecute
								// reports the -1 error to the callback.
								if (json.has("Body") && json.getJSONObject("Body").has(RSAConfig.PUBLIC_KEY_abs)) {
									JSONObject jo = json.getJSONObject("Body");
									String abs = (String) jo.get(RSAConfig.PUBLIC_KEY_abs);
									String NUM = (String) jo.get(RSAConfig.PUBLIC_KEY_NUM);

									SharedPreferences config = DeviceInfo.getInstance().getContext().getSharedPreferences(
											RSAConfig.PUBLIC_KEY_FILE, Context.MODE_PRIVATE);
									SharedPreferences.Editor editor = config.edit();
									editor.putString(RSAConfig.PUBLIC_KEY_abs, abs);
									editor.putString(RSAConfig.PUBLIC_KEY_NUM, NUM);
									// commit writes the two values synchronously while still on
									// the background thread.
									editor.commit();
								} else {
									try {
										// Both codes are read only when present; a value that is
										// not an Integer throws ClassCastException, which is not a
										// JSONException, so it reaches the outer catch and the
										// reply becomes the -1 error.
										if (json.has(RequestHeader.RET_CODE)
												&& json.has(RequestHeader.ERROR_CODE)) {
											Integer retCode = (Integer) json.get(RequestHeader.RET_CODE);
											Integer errorCode = (Integer) json.get(RequestHeader.ERROR_CODE);
											if (errorCode != null && retCode != null
													&& retCode.intValue() == 0) {
												int code = errorCode.intValue();
												Map map = new HashMap();
												map.put("msg", "" + code);
												map.put("code", "" + (System.currentTimeMillis() - lastRequestTime));
											}
										}
									} catch (JSONException e) {

									}

									// Any decrypted reply without the public key becomes the
									// response, whatever its codes.
									request.response = json;
								}

							} else {
								// 摘要有问题
								JSONObject json = new JSONObject();
								json.put("", 102);
								json.put("ErrorMsg", "");
								request.error = json;
							}
						} else if (jsonObject.has("")) {
							Logger.info("resp:" + "src" + jsonObject.toString());
							request.error = jsonObject;
						}

					} else {
						Logger.error("doInBackground() --- no response!!");
						request.response = null;

						request.error = createErrorJson();
					}

				} catch (Exception e) {
					request.response = null;

					request.error = createErrorJson();
				}
			}

			return null;
		}

		/**
		 * The -1 object used for no network, no reply, parse or decrypt failures, and replies that
		 * set neither response nor error.
		 */
		private JSONObject createErrorJson() {
			JSONObject result = null;
			try {
				result = new JSONObject();
				result.put("", -1);
				result.put("ErrorMsg", "");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected final Object doInBackground(Object[] arg0) {

			return request();
		}

		@Override
		protected final void onPostExecute(Object object) {
			// Runs on the UI thread; a response wins over an error, and an exception thrown by the
			// success callback is printed rather than passed to onError.
			super.onPostExecute((Void) object);
			Logger.info("netConnect = " + networkAvailable);
			if (request != null && request.callback != null) {
				if (request.response != null) {
					try {

						request.callback.onPostExeute(request.response);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else if (request.error != null) {
					request.callback.onError(request.error);
				} else {
					request.response = null;
					request.callback.onError(createErrorJson());
				}

			}

		}

		@Override
		protected final void onPreExecute() {
			super.onPreExecute();
			networkAvailable = NetworkUtils.isNetworkAvailable(DeviceInfo.getInstance().getContext());

		}

	}

	/**
	 * All three overloads send the same oneclickpay action and differ only in the request type,
	 * each starting a new task per call.
	 */
	public final void submitOneclickPay(PageRequest params, ResponseCallback callback) {

		PayRequest request = new PayRequest("oneclickpay", params, callback);
		new RequestTask(request).execute();
	}

	public final void submitOneclickPay(BindQueryRequest params, ResponseCallback callback) {

		PayRequest request = new PayRequest("oneclickpay", params, callback);
		new RequestTask(request).execute();
	}

	public final void submitOneclickPay(QueryRequest params, ResponseCallback callback) {

		PayRequest request = new PayRequest("oneclickpay", params, callback);
		new RequestTask(request).execute();
	}

}

package com.fentenix.net;

import org.json.JSONObject;

/**
 * answer of a pay request, called on the UI thread
 */
public interface ResponseCallback {
	void onPostExeute(JSONObject response);

	/**
	 * The failure arrives as JSON, not as an exception.
	 */
	void onError(JSONObject error);
}

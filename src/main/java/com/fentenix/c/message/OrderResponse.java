package com.fentenix.c.message;

import org.json.JSONObject;

/**
 * answer to the bind query: the wares and the price of the order
 */
public class OrderResponse extends BaseMessage {

	public String waresName;
	public String price;

	@Override
	public void parseBody(JSONObject body) {
		JSONObject json = body.optJSONObject("Body");
		if (json != null) {
			waresName = json.optString("WaresName", null);
			price = json.optString("Price", null);
		}
	}
}

package com.fentenix.pay.protocol.request;

import com.fentenix.query.request.BaseRequest;

import org.json.JSONObject;

/**
 * asks for the order (its wares and price); the order id is in the header
 */
public final class BindQueryRequest extends BaseRequest {

	public BindQueryRequest() {
		this.header.commandId = 803;
	}

	protected final JSONObject buildBody(JSONObject paramJSONObject) {
		return paramJSONObject;
	}
}

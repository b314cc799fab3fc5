package com.fentenix.query.request;

import org.json.JSONObject;

/**
 * asks for the pay result of the order in the header
 */
public final class QueryRequest extends BaseRequest {

	public QueryRequest() {
		this.header.commandId = 802;
	}

	protected final JSONObject buildBody(JSONObject paramJSONObject) {
		return paramJSONObject;
	}
}

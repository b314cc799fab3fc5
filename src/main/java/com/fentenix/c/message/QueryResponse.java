package com.fentenix.c.message;

import org.json.JSONObject;

/**
 * answer to the pay result query; NextStep names the page to show again (cardno, cardinfo, verifycode) or "exit"
 */
public class QueryResponse extends BaseMessage {

	private String nextStep;

	public final String getNextStep() {
		return nextStep;
	}

	@Override
	public void parseBody(JSONObject body) {
		JSONObject json = body.optJSONObject("Body");
		if (json != null)
			nextStep = json.optString("NextStep", null);
	}
}

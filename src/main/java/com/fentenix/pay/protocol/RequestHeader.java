package com.fentenix.pay.protocol;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

/**
 * header of a pay request and of its answer; its keys sit at the top of the message, beside "Body"
 */
public class RequestHeader implements Serializable {

	public static final String RET_CODE = "RetCode";
	public static final String ERROR_CODE = "ErrorCode";

	public String orderId;
	public int commandId;
	public int retCode = -1;
	public String errMsg;

	public JSONObject toJson(JSONObject json) throws JSONException {
		json.put("CommandID", commandId);
		json.put("OrderID", orderId);
		return json;
	}

	public void parseHeader(JSONObject json) throws JSONException {
		commandId = json.optInt("CommandID", commandId);
		orderId = json.optString("OrderID", orderId);
		errMsg = json.optString("ErrMsg", null);
		retCode = json.getInt(RET_CODE);
	}
}

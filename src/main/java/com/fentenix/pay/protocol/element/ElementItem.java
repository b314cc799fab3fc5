package com.fentenix.pay.protocol.element;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

/**
 * one field of a pay page: its id and its value
 */
public class ElementItem implements Serializable {

	public String id;
	public String value;

	public JSONObject toJson(JSONObject json) throws JSONException {
		json.put("id", id);
		json.put("value", value);
		return json;
	}
}

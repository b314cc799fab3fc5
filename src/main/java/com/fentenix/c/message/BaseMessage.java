/*
 * Builds a message from JSON by reflection: the given subclass is instantiated, its header parses
 * the JSON, then the subclass parses the body.
 */
package com.fentenix.c.message;

import com.fentenix.pay.protocol.RequestHeader;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseMessage {

	protected RequestHeader header = new RequestHeader();

	public final RequestHeader getHeader() {
		return header;
	}

	public abstract void parseBody(JSONObject json);

	public static BaseMessage create(Class messageClass, JSONObject json) {
		BaseMessage message = null;
		try {
			if (json != null) {
				// Without an accessible no-argument constructor, the caught exception makes create
				// return null.
				message = (BaseMessage) messageClass.newInstance();
				// Parse failures, even Errors, are only printed, and the partly filled message is
				// still returned.
				try {
					// 解析Header部分
					message.getHeader().parseHeader(json);

					// 解析Body部分的内容
					message.parseBody(json);
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				} catch (Error e) {
					e.printStackTrace();
				}
			}
		} catch (IllegalAccessException e) {
			message = null;
		} catch (InstantiationException e) {
			message = null;
		}
		return message;
	}

}

/*
 * Captures an event's scope, name, parameters and creation time, and renders them as a single-line
 * JSON object followed by a newline.
 */
package com.fentenix.log.report;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * 一条统计事件，在日志文件中占一行 JSON
 */
public final class EventRecord {

	private final String scope;
	private final String name;
	private final Map params;
	private final long time;

	public EventRecord(String scope, String name, Map params) {
		this.scope = scope;
		this.name = name;
		this.params = params;
		// The time is taken at construction, not when the line is written.
		this.time = System.currentTimeMillis();
	}

	public String toLogLine() {
		JSONObject event = new JSONObject();
		try {
			event.put("scope", scope);
			event.put("name", name);
			event.put("time", time);
			// Null params leave the "params" key out instead of writing null.
			if (params != null) {
				event.put("params", new JSONObject(params));
			}
		} catch (JSONException e) {
			// 键都不为空，不会发生
		}
		return event.toString() + "\n";
	}
}

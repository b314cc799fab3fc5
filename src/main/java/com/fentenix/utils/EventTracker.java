package com.fentenix.utils;

import java.util.Map;

/**
 * SDK 事件统计
 */
public final class EventTracker {

	public static void onEvent(String eventId, Map params) {
		Logger.info("event " + eventId + " " + params);
	}
}

/*
 * Forwards each SDK event and its parameters to Statistics.log2 under the tag "fentenix".
 */
package com.fentenix.utils;

import com.fentenix.d.stats.Statistics;

import java.util.Map;

/**
 * SDK 事件统计，记入统计日志（Statistics.init 之后才记录）
 */
public final class EventTracker {

	public static void onEvent(String eventId, Map params) {
		Statistics.log2("fentenix", eventId, params);
	}
}

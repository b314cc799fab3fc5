/*
 * Holds one shared formatter instance; the class has no fields or methods of its own.
 */
package com.fentenix.d.stats;

/**
 * 统计事件的格式：每条事件一行 JSON（见 log.report.EventRecord）
 */
public final class StatsFormatter {

	public static final StatsFormatter DEFAULT = new StatsFormatter();
}

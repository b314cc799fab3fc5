/*
 * Builds one log line from a thread, a timestamp, a level and a message.
 */
package com.fentenix.d.trace;

import com.fentenix.util.DateUtils;

/**
 * 一条日志一行：时间 级别 [线程] 内容
 */
public final class TraceFormatter {

	public static final TraceFormatter DEFAULT = new TraceFormatter();

	/**
	 * The line always ends with a newline, so callers append lines without adding a separator of
	 * their own.
	 */
	public static String format(Thread thread, long timestamp, String level, String msg) {
		return DateUtils.create("yyyy-MM-dd HH:mm:ss.SSS").format(timestamp)
				+ " " + level + " [" + thread.getName() + "] " + msg + "\n";
	}
}

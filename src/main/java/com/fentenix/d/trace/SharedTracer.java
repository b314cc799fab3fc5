/*
 * One shared instance sends every log line to logcat under a single tag, mapping the level to a
 * priority.
 */
package com.fentenix.d.trace;

import android.util.Log;

/**
 * 所有日志共用的输出端：logcat
 */
public final class SharedTracer extends TraceWriter {

	public static final SharedTracer instance = new SharedTracer();

	private SharedTracer() {
		super(TraceFormatter.DEFAULT);
	}

	@Override
	protected void write(Thread thread, long timestamp, String level, String msg) {
		// "E" maps to error, "D" to debug, and any other level, null included, to info.
		int priority = "E".equals(level) ? Log.ERROR : ("D".equals(level) ? Log.DEBUG : Log.INFO);
		Log.println(priority, "fentenix", msg);
	}
}

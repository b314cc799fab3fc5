/*
 * Passes each message with a one-letter level to SharedTracer, along with the calling thread and
 * time, until AppContext is initialized; after that it goes to a FileLogger that is created on
 * first use.
 */
package com.fentenix.utils;

import com.fentenix.d.trace.FileTraceWriter;
import com.fentenix.d.trace.LogTracer;
import com.fentenix.d.trace.SharedTracer;
import com.fentenix.util.AppContext;

/**
 * SDK 日志：AppContext 初始化后经 LogTracer 写入日志文件（并输出到 logcat），之前只输出到 logcat
 */
public final class Logger {

	private static FileLogger fileLogger = null;

	public static void debug(String msg) {
		log("D", msg);
	}

	public static void info(String msg) {
		log("I", msg);
	}

	public static void error(String msg) {
		log("E", msg);
	}

	private static void log(String level, String msg) {
		if (!AppContext.isInitialized()) {
			SharedTracer.instance.dispatch(Thread.currentThread(), System.currentTimeMillis(), level, msg);
			return;
		}
		// The lock makes sure that only one FileLogger is built and registered, even when several
		// threads log at once.
		synchronized (Logger.class) {
			if (fileLogger == null) {
				fileLogger = new FileLogger();
			}
		}
		fileLogger.log(level, msg);
	}

	/**
	 * LogTracer 的日志目录在类加载时由 AppContext 决定，所以只在初始化之后才加载它
	 */
	private static final class FileLogger extends LogTracer {

		FileLogger() {
			// Attaches a file writer to the tracer and makes this object the LogTracer instance.
			writer = new FileTraceWriter(tracer);
			setInstance(this);
		}
	}
}

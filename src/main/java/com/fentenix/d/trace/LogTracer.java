/*
 * Sends log messages to a per-instance file writer and to SharedTracer.instance, with a separate
 * switch for each. A static initializer picks the trace directory once, when the class loads. It
 * uses external storage if more than minFreeBytes are free, otherwise internal storage on the same
 * test, and internal storage when neither status can be read. Two LogFileManagers are built in
 * that directory, one for general logs and one for UI logs.
 */
package com.fentenix.d.trace;

import android.os.Environment;

import com.fentenix.d.stats.StatisticsBase;
import com.fentenix.log.stats.StorageInfo;
import com.fentenix.util.AppContext;

import java.io.File;

public class LogTracer {

	/**
	 * The static block appends the app id; it reads this value at class load, so later changes
	 * don't move the directory.
	 */
	public static String logDir = "fentenix" + File.separator + "logs";
	public static boolean useExternalStorage = false;
	public static int maxFileSize = 8 * 1024 * 1024;
	/**
	 * 16 MiB; the check is strictly greater-than, so exactly 16777216 free bytes does not qualify.
	 */
	public static long minFreeBytes = 16L * 1024L * 1024L;

	protected static final LogFileManager tracer;
	protected static final LogFileManager uiTracer;
	protected FileTraceWriter writer;

	// trace writer enable flag
	private volatile boolean enabled = true;
	private volatile boolean writerEnabled = true;
	private volatile boolean sharedEnabled = true;

	private static LogTracer instance = null;

	static {
		// When space is short on every readable store, traceDir stays null and is passed as null
		// to both managers.
		File traceDir = null;
		String tracerPath = logDir + File.separator
				+ AppContext.getAppId();
		StorageInfo externalStat = StatisticsBase.getExternalStorageStat();
		StorageInfo internalStat = StatisticsBase.getInternalStat();

		if (externalStat != null
				&& externalStat.getAvailableBytes() > minFreeBytes) {
			traceDir = new File(Environment.getExternalStorageDirectory(),
					tracerPath);
			useExternalStorage = true;
		} else if (internalStat != null
				&& internalStat.getAvailableBytes() > minFreeBytes) {
			traceDir = new File(AppContext.getInternalDir(), tracerPath);
			useExternalStorage = false;
		} else if (externalStat == null && internalStat == null) {
			// 无法获取存储状态时使用内部目录
			traceDir = new File(AppContext.getInternalDir(), tracerPath);
		}

		uiTracer = new LogFileManager(traceDir, "IAPP.ui.File.Tracer",
				".ui.iapplog");

		tracer = new LogFileManager(traceDir, "IAPP.File.Tracer",
				".iapplog");

	}

	public static void setInstance(LogTracer ins) {
		instance = ins;
	}

	/**
	 * enabled gates both targets; the shared tracer still receives messages when writer is null,
	 * and each target gets its own currentTimeMillis reading.
	 */
	public final void log(String tag, String message) {
		if (!enabled) {
			return;
		}
		if (writerEnabled && writer != null) {
			writer.dispatch(Thread.currentThread(), System.currentTimeMillis(),
					tag, message);
		}
		if (sharedEnabled) {
			SharedTracer.instance.dispatch(Thread.currentThread(), System.currentTimeMillis(),
					tag, message);
		}
	}

}

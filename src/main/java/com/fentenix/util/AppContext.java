/*
 * Holds the process-wide context for the log and stats code; the getters return null until init
 * runs, and init also initializes DeviceInfo.
 */
package com.fentenix.util;

import android.content.Context;

import com.fentenix.device.DeviceInfo;

import java.io.File;

/**
 * 日志/统计模块的全局 Context
 */
public final class AppContext {

	/**
	 * Volatile so that a context set by init on one thread is seen by threads that log.
	 */
	private static volatile Context context = null;

	public static void init(Context ctx) {
		Context app = ctx.getApplicationContext();
		// Prefers the application context, which does not tie the holder to an Activity; falls
		// back to ctx if that is null.
		context = (app != null) ? app : ctx;
		DeviceInfo.init(context);
	}

	public static boolean isInitialized() {
		return context != null;
	}

	public static Context getContext() {
		return context;
	}

	public static String getAppId() {
		return (context != null) ? context.getPackageName() : null;
	}

	public static File getInternalDir() {
		return (context != null) ? context.getFilesDir() : null;
	}

	// 调试包保留当天全部日志文件
	public static boolean isKeepAll() {
		return DeviceInfo.isDebug();
	}
}

/*
 * Exposes static entry points for event statistics, backed by a lazily created singleton. init
 * returns at once if the app context is already initialized. Otherwise it initializes the context,
 * registers a receiver for screen on and off broadcasts, stores the callbacks and asks the file
 * writer to upload. Until then, log2 and flush do nothing and getLogFile returns null. Pause and
 * resume times are kept in private shared preferences.
 */
package com.fentenix.d.stats;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;

import com.fentenix.log.report.EventCallback;
import com.fentenix.log.report.ReportCallback;
import com.fentenix.log.report.UploadCallback;
import com.fentenix.util.AppContext;

import java.io.File;
import java.util.Map;

public final class Statistics extends StatisticsBase {

	public static EventCallback eventCallback = null;
	public static UploadCallback uploadCallback = null;
	public static ReportCallback reportCallback = null;

	/**
	 * volatile so that the double-checked locking in getInstance publishes a fully constructed
	 * instance.
	 */
	private static volatile Statistics singleton = null;

	private static final BroadcastReceiver receiver = new StatsReceiver();

	protected Statistics() {
		super();
		// fileTracer is the static StatsLogManager created by the StatisticsBase constructor,
		// which has already run at this point.
		super.fileWriter = new StatsFileWriter(fileTracer);
		setInstance(this);
	}

	private static Statistics getInstance() {
		if (singleton == null) {
			synchronized (Statistics.class) {
				if (singleton == null)
					singleton = new Statistics();
			}
		}
		return singleton;
	}

	public static void init(Context context, EventCallback eventcb,
			UploadCallback uploadcb, ReportCallback reportcb) {
		if (AppContext.isInitialized()) {
			return;
		}
		AppContext.init(context);
		IntentFilter screenFilter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
		screenFilter.addAction(Intent.ACTION_SCREEN_ON);
		AppContext.getContext().registerReceiver(receiver, screenFilter);
		eventCallback = eventcb;
		uploadCallback = uploadcb;
		reportCallback = reportcb;

		// Initialization is checked again after AppContext.init, and the first getInstance call
		// here constructs the singleton, which chooses its storage directory.
		if (AppContext.isInitialized() && getInstance().fileWriter != null) {
			getInstance().fileWriter.upload();
		}
	}

	public static void log2(String scope, String name, Map params) {
		if (AppContext.isInitialized()) {
			getInstance().log(scope, name, params);
		}
	}

	/**
	 * 
	 * 当前的日志存储文件
	 * 
	 */
	public static File getLogFile() {

		// Returns null before init or when there is no writer; otherwise it asks the writer's
		// rotator for its current file.
		return AppContext.isInitialized()
				&& getInstance().fileWriter != null ? getInstance().fileWriter
				.getRotator().getLogFile() : null;
	}

	public static void flush() {
		if (AppContext.isInitialized() && getInstance().fileWriter != null) {
			getInstance().fileWriter.upload();
		}
	}

	static void recordPauseTime() {
		Context context = AppContext.getContext();
		if (context != null) {
			SharedPreferences.Editor editor = context.getSharedPreferences(
					"statistics_run_time", Context.MODE_PRIVATE).edit();
			// commit writes synchronously, so the timestamp is stored before the method returns.
			editor.putLong("pause_time", System.currentTimeMillis());
			editor.commit();
		}
	}

	static void recordResumeTime() {
		Context context = AppContext.getContext();
		if (context != null) {
			SharedPreferences.Editor editor = context.getSharedPreferences(
					"statistics_run_time", Context.MODE_PRIVATE).edit();
			editor.putLong("resume_time", System.currentTimeMillis());
			editor.commit();
		}
	}
}

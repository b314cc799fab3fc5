/*
 * Chooses a storage directory for statistics logs and gates logging through enable flags. The
 * constructor prefers external storage, then internal storage, whichever has more free space than
 * minFreeBytes. It records the choice in the static useExternalStorage flag and creates the shared
 * StatsLogManager. Subclasses assign fileWriter, and log forwards events to it.
 */
package com.fentenix.d.stats;

import android.content.SharedPreferences;
import android.os.Environment;

import com.fentenix.log.stats.StorageInfo;
import com.fentenix.util.AppContext;
import com.fentenix.util.ConfigChangeListener;
import com.fentenix.util.config.PreferenceWatcher;

import java.io.File;
import java.util.Map;

public class StatisticsBase implements
		SharedPreferences.OnSharedPreferenceChangeListener, ConfigChangeListener {

	/**
	 * This is a relative path. The app id is appended, and the result is resolved against external
	 * storage or the internal directory.
	 */
	public static String statsDir = "fentenix" + File.separator + "statistics";
	public static int maxFileSize = 8 * 1024 * 1024;
	public static long minFreeBytes = 16L * 1024L * 1024L;
	public static boolean useExternalStorage = false;
	public int fileCount = 1;
	/**
	 * Seven days in milliseconds: 7*24*60*60*1000 = 604,800,000.
	 */
	public long maxAgeMs = 7 * 24 * 60 * 60 * 1000L;
	public int bufferSize = 200;

	private volatile boolean enabled = true;
	private volatile boolean reportEnabled = true;
	private volatile boolean sessionEnabled = true;

	protected static StatsLogManager fileTracer = null;
	protected StatsFileWriter fileWriter;

	private static StatisticsBase instance = null;

	public StatisticsBase() {
		// statsDir stays null in three cases: both storages are low on space, one storage is
		// unreadable and the other is low, or the reverse; the log manager then receives a null
		// directory.
		File statsDir = null;
		String tracerPath = StatisticsBase.statsDir + File.separator
				+ AppContext.getAppId();
		StorageInfo externalStat = getExternalStorageStat();
		StorageInfo internalStat = StorageInfo.forDirectory(Environment.getDataDirectory());

		if (externalStat != null && (externalStat.getAvailableBytes() > minFreeBytes)) {
			statsDir = new File(Environment.getExternalStorageDirectory(), tracerPath);
			useExternalStorage = true;
		} else if (internalStat != null && (internalStat.getAvailableBytes() > minFreeBytes)) {
			statsDir = new File(AppContext.getInternalDir(), tracerPath);
			useExternalStorage = false;
		} else if (externalStat == null && internalStat == null) {
			// 无法获取存储状态时使用内部目录
			statsDir = new File(AppContext.getInternalDir(), tracerPath);
		}

		PreferenceWatcher.register(this);

		// Instance field initializers run before the constructor body, so fileCount 1, bufferSize
		// 200 and the seven-day maxAgeMs reach the manager.
		fileTracer = new StatsLogManager(statsDir, fileCount, maxFileSize,
				bufferSize, "fentenix.statistcs.Tracer", ".log", maxAgeMs);
	}

	public static void setInstance(StatisticsBase ins) {
		instance = ins;
	}

	public static StorageInfo getExternalStorageStat() {
		String state = Environment.getExternalStorageState();
		boolean externalStorageMounted = Environment.MEDIA_MOUNTED.equals(state);
		if (externalStorageMounted) {
			return StorageInfo.forDirectory(Environment
					.getExternalStorageDirectory());
		}

		return null;
	}

	public static StorageInfo getInternalStat() {
		return StorageInfo.forDirectory(Environment.getDataDirectory());
	}

	public static boolean usesExternalStorage() {
		return useExternalStorage;
	}
	public static void resetExternalFlag() {
		useExternalStorage = false;
	}

	public final void log(String scope, String name, Map params) {
		// An event is dropped silently unless both flags are set and a writer has been assigned.
		if (!enabled || !reportEnabled)
			return;
		if (fileWriter != null) {
			fileWriter.log(scope, name, params);
		}
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
	}

}

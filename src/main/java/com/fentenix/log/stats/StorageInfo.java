/*
 * Wraps StatFs for the file system a directory is on; forDirectory gives null when StatFs cannot
 * be built, so callers must check before asking for sizes.
 */
package com.fentenix.log.stats;

import android.os.StatFs;

import java.io.File;

/**
 * 目录所在存储的空间信息
 */
public final class StorageInfo {

	private final StatFs statFs;

	private StorageInfo(StatFs statFs) {
		this.statFs = statFs;
	}

	/**
	 * @return 无法获取时返回null
	 */
	public static StorageInfo forDirectory(File dir) {
		// Any exception, for example from a path that cannot be read, becomes a null result.
		try {
			return new StorageInfo(new StatFs(dir.getPath()));
		} catch (Exception e) {
			return null;
		}
	}

	public long getAvailableBytes() {
		return statFs.getAvailableBytes();
	}

	public long getTotalBytes() {
		return statFs.getTotalBytes();
	}
}

/*
 * Holds the settings of the statistics log and hands out the path of its one file, deleting that
 * file first when it has gone unmodified for longer than maxAgeMs.
 */
package com.fentenix.d.stats;

import java.io.File;

/**
 * 统计日志文件：目录下只有一个文件，上传成功后删除；超过 maxAgeMs 未写入的旧文件不再上传
 */
public final class StatsLogManager {

	private File dir;
	private int fileCount;
	private int maxFileSize;
	private int bufferSize;
	private String tag;
	private String suffix;
	private long maxAgeMs;

	public StatsLogManager(File dir, int fileCount, int maxFileSize, int bufferSize,
			String tag, String suffix, long maxAgeMs) {
		this.dir = dir;
		this.fileCount = fileCount;
		this.maxFileSize = maxFileSize;
		this.bufferSize = bufferSize;
		this.tag = tag;
		this.suffix = suffix;
		this.maxAgeMs = maxAgeMs;
	}

	public final File getLogFile() {
		// Without a directory there is no log file, and callers get null.
		if (dir == null) {
			return null;
		}
		dir.mkdirs();
		File file = new File(dir, "statistics" + suffix);
		// Example: with maxAgeMs 86400000, a file last written 25 hours ago is deleted, and the
		// caller gets the same path to create afresh.
		if (file.exists() && System.currentTimeMillis() - file.lastModified() > maxAgeMs) {
			file.delete();
		}
		return file;
	}

	public final void setDir(File dir) {
		this.dir = dir;
	}

	public final int getBufferSize() {
		return bufferSize;
	}

	public final String getTag() {
		return tag;
	}

	public final int getFileCount() {
		return fileCount;
	}

	/**
	 * Fixed at 10 seconds between flushes, whatever the constructor was given.
	 */
	public final long getFlushInterval() {
		return 10 * 1000L;
	}

	public final long getUploadInterval() {
		return 10 * 60 * 1000L;
	}

	public final long getMaxFileSize() {
		return maxFileSize;
	}
}

/*
 * Picks log files inside per-day directories named yyyy-MM-dd under a base directory, and deletes
 * surplus or old ones. currentLogFile creates today's directory and returns the last matching file
 * in fileOrder, or the next numbered file once that one is too large. It also deletes files from
 * the front of that order beyond maxFileCount. cleanExpired deletes day directories older than
 * maxAgeMs.
 */
package com.fentenix.d.trace;

import com.fentenix.util.AppContext;
import com.fentenix.util.DateUtils;
import com.fentenix.util.FileUtil;

import java.io.File;
import java.io.FileFilter;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Comparator;

public final class LogFileManager {

	private File dir;

	private int maxFileCount;
	private int maxFileSize;
	private int bufferSize;
	private long flushIntervalMs;
	private int fileCount;
	private String suffix;
	private String tag;
	private long maxAgeMs;

	private FileFilter logFilter;
	private Comparator<File> fileOrder;
	private static FileFilter dateDirFilter = new DateDirFilter();

	/**
	 * 解析日期目录文件的日期值
	 * 
	 * @param dateFile
	 *            日期目录文件对象
	 * @return 返回日期目录的日期值，文件名不是日期则返回-1
	 */
	public static long getFileDate(File dateFile) {
		long dirTime = -1;
		try {
			SimpleDateFormat dirNameFormat = DateUtils
					.create("yyyy-MM-dd");
			dirTime = dirNameFormat.parse(dateFile.getName()).getTime();
		} catch (Exception ex) {
			// do nothing...
		}

		return dirTime;
	}

	private File pickLogFile(File dateDir) {
		File[] files = dateDir.listFiles(logFilter);
		File selectedFile;
		if (files == null || files.length == 0) {
			selectedFile = new File(dateDir, "1" + suffix);
		} else {
			int filesToDelete = 0;

			Arrays.sort(files, fileOrder);

			selectedFile = files[files.length - 1];
			// With keep-all set, the count goes negative and nothing is deleted. For example, 30
			// files with maxFileCount 24 delete the first 6 files in sort order.
			filesToDelete = files.length
					- ((AppContext.isKeepAll()) ? Integer.MAX_VALUE
							: maxFileCount);
			// When the last file is too large, a new file is numbered after it, so with suffix
			// .log, 3.log leads to 4.log, and one more old file is deleted.
			if ((int) selectedFile.length() > maxFileSize) {
				int selectedFileIndex = parseIndex(selectedFile);
				selectedFile = new File(dateDir, (selectedFileIndex + 1) + suffix);
				filesToDelete++;
			}

			for (int i = 0; i < filesToDelete; i++) {
				files[i].delete();
			}
		}

		return selectedFile;
	}

	/**
	 * Reads the digits before the first dot, so 12.log gives 12; a name without a dot or with a
	 * non-numeric prefix gives -1.
	 */
	static int parseIndex(File file) {
		int index = -1;
		try {
			String logFileName = file.getName();
			int endIndex = logFileName.indexOf('.');
			index = Integer.parseInt(logFileName.substring(0, endIndex));
		} catch (Exception ex) {
			// do nothing..
		}
		return index;
	}

	public LogFileManager(File logDir, String tag, String logSuffix) {

		maxFileCount = 24;
		maxFileSize = 512 * 1024;
		bufferSize = 512;
		flushIntervalMs = 10 * 1000L;
		fileCount = 10;
		suffix = logSuffix;
		dir = logDir;
		this.tag = tag;
		maxAgeMs = 7 * 24 * 60 * 60 * 1000L;

		logFilter = new LogFileFilter(this);
		fileOrder = new FileOrderComparator(this);
	}

	/**
	 * 在当前日期的目录下选择最新的日志文件<br>
	 * 超出maxFileCount数量的旧文件会被删除；最新文件超过maxFileSize时改用下一个序号的新文件；<br>
	 * 目录下没有日志文件时返回序号为1的新文件
	 * 
	 * @return 返回日志文件对象
	 */
	public final File currentLogFile() {
		long timestamp = System.currentTimeMillis();
		SimpleDateFormat dirNameFormat = DateUtils
				.create("yyyy-MM-dd");
		File dateDir = new File(dir, dirNameFormat.format(timestamp));
		dateDir.mkdirs();

		return pickLogFile(dateDir);
	}

	public final void cleanExpired() {
		if (dir != null) {
			File[] dirFiles = dir.listFiles(dateDirFilter);
			if (dirFiles != null) {
				for (File dateDir : dirFiles) {
					long dirTime = getFileDate(dateDir);
					// A name that fails to parse gives -1, so delta exceeds the limit and that
					// directory is deleted as well, provided dateDirFilter lets it through.
					long delta = System.currentTimeMillis() - dirTime;
					if (delta > maxAgeMs) {
						FileUtil.delete(dateDir);
					}
				}
			}
		}
	}

	public final String getTag() {
		return tag;
	}

	public final int getBufferSize() {
		return bufferSize;
	}

	public final long getFlushInterval() {
		return flushIntervalMs;
	}

	public final int getFileCount() {
		return fileCount;
	}

	public final String getSuffix() {
		return suffix;
	}
}

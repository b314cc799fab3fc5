/*
 * Orders log files by the index LogFileManager.parseIndex reads from each file's name, smallest
 * first.
 */
package com.fentenix.d.trace;

import java.io.File;
import java.util.Comparator;

/**
 * 按日志文件序号升序
 */
final class FileOrderComparator implements Comparator<File> {

	FileOrderComparator(LogFileManager manager) {
	}

	@Override
	public int compare(File a, File b) {
		return LogFileManager.parseIndex(a) - LogFileManager.parseIndex(b);
	}
}

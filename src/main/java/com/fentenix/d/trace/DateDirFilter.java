/*
 * Accepts a file only when it is a directory and LogFileManager.getFileDate does not return -1 for
 * it.
 */
package com.fentenix.d.trace;

import java.io.File;
import java.io.FileFilter;

/**
 * 只接受名字是日期（yyyy-MM-dd）的目录
 */
final class DateDirFilter implements FileFilter {

	@Override
	public boolean accept(File file) {
		return file.isDirectory() && LogFileManager.getFileDate(file) != -1;
	}
}

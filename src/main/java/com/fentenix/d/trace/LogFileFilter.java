/*
 * Accepts plain files named as digits followed by the manager's suffix, which is read fresh from
 * the manager on each call.
 */
package com.fentenix.d.trace;

import java.io.File;
import java.io.FileFilter;

/**
 * 只接受 "<序号><后缀>" 的日志文件（".iapplog" 与 ".ui.iapplog" 在同一目录，不能只看结尾）
 */
final class LogFileFilter implements FileFilter {

	private final LogFileManager manager;

	LogFileFilter(LogFileManager manager) {
		this.manager = manager;
	}

	@Override
	public boolean accept(File file) {
		String name = file.getName();
		String suffix = manager.getSuffix();
		// Example: with suffix ".iapplog", "12.iapplog" passes, while "12.ui.iapplog" leaves
		// "12.ui", which is not all digits, and a name that is only the suffix leaves an empty
		// stem that fails too.
		return file.isFile() && name.endsWith(suffix)
				&& name.substring(0, name.length() - suffix.length()).matches("[0-9]+");
	}
}

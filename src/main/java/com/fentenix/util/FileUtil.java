/*
 * Deletes a file or a whole directory tree, children first, since File.delete does not remove a
 * non-empty directory.
 */
package com.fentenix.util;

import java.io.File;

public final class FileUtil {

	/**
	 * 删除文件或整个目录
	 */
	public static void delete(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		file.delete();
	}
}

/*
 * Starts the statistics upload through TraceSender at its default upload URL, handing it the
 * handler that will receive the result.
 */
package com.fentenix.d.stats;

import android.os.Handler;

/**
 * 启动统计日志上传，结果（1026/1027）发回写线程的 handler
 */
final class LogUploader {

	static LogUploader instance = new LogUploader();

	static void upload(LogUploader uploader, Handler handler) {
		TraceSender.start(TraceSender.defaultUploadUrl, handler);
	}
}

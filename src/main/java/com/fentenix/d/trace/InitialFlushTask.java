/*
 * Holds a FileTraceWriter and, when run, calls cleanExpired on its rotator; whoever schedules it
 * chooses the thread.
 */
package com.fentenix.d.trace;

/**
 * 启动后在写线程上清理过期的日志目录
 */
final class InitialFlushTask implements Runnable {

	private final FileTraceWriter writer;

	InitialFlushTask(FileTraceWriter writer) {
		this.writer = writer;
	}

	@Override
	public void run() {
		writer.getRotator().cleanExpired();
	}
}

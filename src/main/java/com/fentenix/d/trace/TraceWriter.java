/*
 * dispatch hands each line straight to the subclass's write; clean is a hook that subclasses may
 * override, and the base version does nothing.
 */
package com.fentenix.d.trace;

/**
 * 日志输出端：dispatch 一条日志，由子类 write
 */
public abstract class TraceWriter {

	public TraceWriter(TraceFormatter formatter) {
	}

	public void dispatch(Thread thread, long timestamp, String level, String msg) {
		write(thread, timestamp, level, msg);
	}

	protected abstract void write(Thread thread, long timestamp, String level, String msg);

	/**
	 * 每次写之前调用；基类没有要清理的状态
	 */
	protected void clean() {
	}
}

/*
 * log passes each event straight to the subclass's write, with no filtering or formatting of its
 * own.
 */
package com.fentenix.d.stats;

import java.util.Map;

/**
 * 统计事件的输出端：log 一条事件，由子类 write
 */
public abstract class StatsTraceWriter {

	public StatsTraceWriter(StatsFormatter formatter) {
	}

	public void log(String scope, String name, Map params) {
		write(scope, name, params);
	}

	protected abstract void write(String scope, String name, Map params);
}

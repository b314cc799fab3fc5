/*
 * Builds SimpleDateFormat instances fixed to the US locale, a new unshared formatter on each call.
 */
package com.fentenix.util;

import java.text.SimpleDateFormat;
import java.util.Locale;

public final class DateUtils {

	/**
	 * 日期格式与系统语言无关（目录名、日志时间只用ASCII数字）
	 */
	public static SimpleDateFormat create(String pattern) {
		return new SimpleDateFormat(pattern, Locale.US);
	}
}

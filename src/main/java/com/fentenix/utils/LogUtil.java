/*
 * Error-only shortcut that passes the message straight to Logger.error.
 */
package com.fentenix.utils;

public final class LogUtil {

	public static void error(String msg) {
		Logger.error(msg);
	}
}

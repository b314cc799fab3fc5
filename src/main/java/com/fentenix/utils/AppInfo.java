/*
 * Wraps an app id in a nested Details holder; only code in this package can construct either
 * class.
 */
package com.fentenix.utils;

public final class AppInfo {

	private final Details details;

	AppInfo(String appId) {
		details = new Details(appId);
	}

	public Details getDetails() {
		return details;
	}

	public static final class Details {

		private final String appId;

		Details(String appId) {
			this.appId = appId;
		}

		public String getAppId() {
			return appId;
		}
	}
}

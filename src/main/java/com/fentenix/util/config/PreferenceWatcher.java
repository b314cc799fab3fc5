/*
 * Registers a listener on the SDK's SharedPreferences file, and registers nothing if AppContext
 * has not been initialized.
 */
package com.fentenix.util.config;

import android.content.Context;

import com.fentenix.util.AppContext;
import com.fentenix.util.ConfigChangeListener;

/**
 * 把 SDK 配置（SharedPreferences "fentenix_config"）的变化转给监听者
 */
public final class PreferenceWatcher {

	public static final String PREFS_NAME = "fentenix_config";

	public static void register(ConfigChangeListener listener) {
		Context context = AppContext.getContext();
		if (context != null) {
			// Mode 0 is MODE_PRIVATE; SharedPreferences keeps listeners only weakly, so the caller
			// must hold its own reference.
			context.getSharedPreferences(PREFS_NAME, 0)
					.registerOnSharedPreferenceChangeListener(listener);
		}
	}
}

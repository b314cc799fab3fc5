package com.fentenix.util;

import android.content.SharedPreferences;

/**
 * 监听 SDK 配置的变化
 */
public interface ConfigChangeListener extends SharedPreferences.OnSharedPreferenceChangeListener {
}

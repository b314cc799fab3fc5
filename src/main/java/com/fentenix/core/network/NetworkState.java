package com.fentenix.core.network;

import android.net.Proxy;
import android.text.TextUtils;

public final class NetworkState {

	/**
	 * @return whether a system proxy is set
	 */
	public static boolean isProxyEnabled() {
		return !TextUtils.isEmpty(Proxy.getDefaultHost());
	}
}

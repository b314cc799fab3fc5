/*
 * Gives HttpSender the Android system's default proxy host and port, read on each call.
 */
package com.fentenix.proxy;

import android.net.Proxy;

final class SystemProxy extends HttpSender.ProxyInfo {

	@Override
	public final String getHost() {
		return Proxy.getDefaultHost();
	}

	@Override
	public final int getPort() {
		return Proxy.getDefaultPort();
	}

}

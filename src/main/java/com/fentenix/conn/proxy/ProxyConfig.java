package com.fentenix.conn.proxy;

import android.net.Proxy;

/**
 * how the pay server is reached: directly or through the system proxy
 */
public final class ProxyConfig {

	public enum ConnectState {
		NeverTry, Direct, ViaProxy
	}

	public static final class ProxyHost {

		public static final ProxyHost DEFAULT = new ProxyHost();

		/**
		 * @return "http://host:port" of the system proxy
		 */
		public String getUrl() {
			return "http://" + Proxy.getDefaultHost() + ":" + Proxy.getDefaultPort();
		}
	}
}

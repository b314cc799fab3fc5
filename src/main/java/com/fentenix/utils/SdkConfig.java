/*
 * A singleton enum that gives the SDK its app info, channel and network settings; each call looks
 * the value up again, and app info and channel return null or an empty string before AppContext is
 * initialized.
 */
package com.fentenix.utils;

import com.fentenix.device.Platform.Sdk;
import com.fentenix.meta.JarMetaReader;
import com.fentenix.util.AppContext;

import java.io.File;

/**
 * SDK 运行配置：应用信息来自 AppContext，渠道号藏在安装包的 META-INF/ia1 条目名中，网络地址的取法与 device.Platform.Sdk 相同
 */
public enum SdkConfig {

	INSTANCE;

	public static boolean secretEnabled = false;

	public final Host host = new Host();

	public AppInfo getAppInfo() {
		// Each call builds a new AppInfo from the current package name.
		return AppContext.isInitialized() ? new AppInfo(AppContext.getAppId()) : null;
	}

	public String getChannel() {
		if (!AppContext.isInitialized()) {
			return "";
		}
		try {
			// Reads the channel from the installed APK file at getPackageCodePath; any failure is
			// logged and gives an empty channel.
			return JarMetaReader.readMetaValue(new File(AppContext.getContext().getPackageCodePath()));
		} catch (Exception e) {
			Logger.error("read channel fail " + e);
			return "";
		}
	}

	public boolean isNetworkEnabled() {
		return Sdk.isSupported();
	}

	public boolean isHostMode() {
		return Sdk.isRestricted();
	}

	public static final class Host {

		public String getAddress() {
			return Sdk.Identifier.getIdentifier();
		}
	}
}

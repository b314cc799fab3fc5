/*
 * Holds process-wide device and app details behind one lazily created instance, for callers that
 * need identifiers, the model, the OS version and a network address. setContext must run first,
 * because the device ID, Android ID, receiver registration and system-service lookups all go
 * through the stored context and fall back to null, "" or "N/A" without it. The device ID, model,
 * OS version and a found IP address are cached in fields after their first lookup. The app ID,
 * channel and network settings are read from SdkConfig on every call.
 */
package com.fentenix;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.fentenix.utils.AppInfo;
import com.fentenix.utils.LogUtil;
import com.fentenix.utils.SdkConfig;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

public class DeviceInfo {

	public static final String TAG = DeviceInfo.class.getSimpleName();
	public int mode = 0;

	public String token = "";
	public String label = "";

	private Context context;

	private String deviceId;

	private String deviceModel;

	private String osVersion;
	
	private String source = null;

	private static DeviceInfo instance;

	private String ipAddress;

	/**
	 * Creates the shared instance on first use. The second null check, made inside the lock, stops
	 * a thread that waited on the lock from replacing an instance another thread has just built.
	 */
	public static DeviceInfo getInstance() {
		if (null == instance) {
			synchronized (DeviceInfo.class) {
				if (null == instance) {
					instance = new DeviceInfo();
				}
			}
		}
		return instance;
	}

	/**
	 * Returns "" instead of failing when SdkConfig has no AppInfo yet.
	 */
	public static String getAppId() {
			AppInfo applicationInfo = SdkConfig.INSTANCE.getAppInfo();
			if (applicationInfo != null) {
				return applicationInfo.getDetails().getAppId();
			} else {
				return "";
			}
	}

	public static String getChannel() {
		return SdkConfig.INSTANCE.getChannel();
	}
	

	public final Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
		if (context != null) {
			return context.registerReceiver(receiver, filter);
		} else {
			return null;
		}
	}

	public final Object getSystemService(String serviceName) {
		if (context != null) {
			return context.getSystemService(serviceName);
		} else {
			return null;
		}
	}

	// Returns the first IPv4 address of the wlan0 interface, cached after the first lookup
	private String getIpAddress() {
		// Only a found address is cached. A failed scan returns null and leaves the field null, so
		// the next call scans the interfaces again.
		if (ipAddress != null) {
			return ipAddress;
		}

		try {
			for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				if (nif.getDisplayName().equals("wlan0")) {
					for (InetAddress inetAddress : Collections.list(nif.getInetAddresses())) {
						if (inetAddress instanceof Inet4Address) {
							ipAddress = inetAddress.getHostAddress();
							return ipAddress;
						}
					}
				}
			}
		} catch (SocketException se) {
			Log.e(TAG, "getHardwareAddress fail", se);
		}

		return null;
	}


	public final void setContext(Context context) {
		// Keeps the application context rather than the passed one, so the singleton does not hold
		// on to the caller's component. A null argument throws here.
		this.context = context.getApplicationContext();
	}

	public final Context getContext() {
		return context;
	}

	public final void setToken(String token) {
		this.token = token;
	}

	public final String getDeviceId() {
		if (deviceId != null) {
			return deviceId;
		} else {
			// Without a context, tm is null and getDeviceId throws. The catch also covers that
			// case, so the cached value becomes "N/A" and later calls never retry.
			TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			try {
				deviceId = tm.getDeviceId();
			} catch (Exception e) {
				deviceId = "N/A";
				LogUtil.error("get device id fail" + e.toString());
			}

			return deviceId;
		}

	}
	
	public final String getNetworkAddress() {
		// Returns "" when networking is disabled, the configured host's address in host mode, and
		// otherwise the wlan0 IPv4 address, which may be null.
		if (SdkConfig.INSTANCE.isNetworkEnabled()) {
			if (SdkConfig.INSTANCE.isHostMode()) {
				return SdkConfig.INSTANCE.host.getAddress();
			} else {
				return getIpAddress();
			}
		} 
	
		return "";
	}

	public final String getDeviceModel() {
		if (deviceModel != null) {
			return deviceModel;
		} else {
			deviceModel = android.os.Build.MODEL;
			return deviceModel;
		}

	}

	public final String getOsVersion() {
		if (osVersion != null) {
			return osVersion;
		} else {
			osVersion = android.os.Build.VERSION.RELEASE;
			return osVersion;
		}

	}

	public final String getAndroidId() {
		if (context != null) {
		// Falls back to "" both when no context is set and when the settings lookup returns null,
		// so callers never see null.
		String androidId = android.provider.Settings.System.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		if (androidId == null) {
			androidId = "";
		}
		return androidId;
		}
		return "";
	}

	public final String getToken() {
		return token;
	}


}

/*
 * Keeps the application context handed to init and serves device facts computed on first request
 * and cached in the public static fields at the end of the class. Context-backed lookups return
 * null until init has run, so init must come first, and getScreenSize needs it too because it uses
 * the window service without a null check. Each getter checks its cache field, computes on a miss
 * and stores the result. getDiskSpace and getWlanAddress leave the cache null on failure so the
 * next call tries again. toJson calls every getter in turn and wraps the collected facts in a
 * one-element JSON array for statistics reports.
 */
package com.fentenix.device;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;
import java.util.TimeZone;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.fentenix.device.Platform.Sdk;
import com.fentenix.device.crypto.Digest;
import com.fentenix.log.stats.StorageInfo;

/**
 * Global access to the application context and to cached device information.
 */
public final class DeviceInfo {

    /**
     * Log tag for every error logged from this class; it is public and not final, so other code
     * can change it.
     */
    public static String tag = "Global";

    /**
     * Set only by init; until then it is null, which makes the wrappers below return null.
     */
    private static Context context;
    private static boolean debug = false;
    public static String sessionId = null;
    public static boolean initialized = false;

    /**
     * Unlike the other wrappers, this logs an error when init has not run yet, but it still
     * returns the null.
     */
    public static final Context getContext() {
        if (context == null)
            Log.e(tag, "Global's Context is NULL");
        return context;
    }

    public static final Object getSystemService(String name) {
        if (context == null)
            return null;
        return context.getSystemService(name);
    }

    /**
     * Reads debug mode from the manifest's debuggable bit and starts a new session; a second call
     * replaces both the context and the session id.
     */
    public static final void init(Context context) {
        DeviceInfo.context = context;
        try {
            DeviceInfo.debug = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
            if (DeviceInfo.debug) {
                Log.w("Global", "HEY MAN!! DEBUG is ON");
            }
        } catch (Exception e) {
            // Any failure reading the application info leaves debug off instead of making init
            // fail.
            DeviceInfo.debug = false;
        }
        initialized = true;
        // A fresh random UUID on each init call, so every re-init reports a different SessionId.
        sessionId = UUID.randomUUID().toString();
    }

    public static final Looper getMainLooper() {
        if (context == null)
            return null;
        return context.getMainLooper();
    }

    public static final String getPackageName() {
        if (context == null)
            return null;
        return context.getPackageName();
    }

    public static final File getFilesDir() {
        if (context == null)
            return null;
        return context.getFilesDir();
    }

    public static final String getSessionId() {
        return sessionId;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    /**
     * Cached after the first call, and a failed lookup stores "N/A", so a missing telephony
     * service or a refused call is never retried.
     */
    public static String getDeviceId() {
        if (deviceId != null) {
            return deviceId;
        } else {
            TelephonyManager tm = (TelephonyManager) DeviceInfo
                    .getSystemService(Context.TELEPHONY_SERVICE);
            try {
                // With no context, getSystemService gives null and this call throws a
                // NullPointerException, which the catch below turns into "N/A".
                deviceId = tm.getDeviceId();
            } catch (Exception e) {
                deviceId = "N/A";
                Log.e(tag, "get device id fail", e);
            }
            return deviceId;
        }
    }

    /**
     * Returns "" when the SDK is unsupported, the SDK identifier when it is restricted, and
     * otherwise the wlan0 IPv4 address, which can be null when none is found.
     */
    public static String getAddress() {
        if (Sdk.isSupported()) {
            return Sdk.isRestricted() ?
                    Sdk.Identifier.getIdentifier()
                    : getWlanAddress();
        } else {
            return "";
        }
    }

    public static String getScreenSize() {
        if (screenSize != null) {
            return screenSize;
        } else {
            WindowManager wm = (WindowManager) DeviceInfo
                    .getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics dm = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(dm);
            // Width and height in pixels joined by '*', so 1080 and 1920 give "1080*1920".
            screenSize = dm.widthPixels + "*" + dm.heightPixels;
            return screenSize;
        }
    }

    public static String getPlatformId() {
        return Sdk.getConfig().getSettings().getValue();
    }

    public static String getSdkVersion() {
        return Sdk.getVersion();
    }

    /**
     * get CPU information
     */
    public static String getCpuInfo() {
        // Cached after the first call, including the empty string left when reading fails, so a
        // failed read is not retried.
        if (cpuInfo != null) {
            return cpuInfo;
        }
        String[] cpuInfo = {"", ""};
        String line = "";
        int i = 2;
        BufferedReader br = null;
        try {
            br = new BufferedReader(new FileReader("/proc/cpuinfo"), 8192);
            line = br.readLine();
            // Splits the first line on whitespace and joins every token from the third on with a
            // trailing space; "Processor : ARMv7 rev 1" becomes "ARMv7 rev 1 ".
            String[] arr = line.split("\\s+");
            for (i = 2; i < arr.length; i++) {
                cpuInfo[0] = cpuInfo[0] + arr[i] + " ";
            }
            line = br.readLine();
            arr = line.split("\\s+");
            cpuInfo[1] += arr[2];
        } catch (IOException e) {
            Log.e(tag, "getCpuInfo fail", e);
        } finally {
            StreamUtil.close(br);
        }

        DeviceInfo.cpuInfo = cpuInfo[0];
        return cpuInfo[0];
    }

    /**
     * get disk space infomation
     *
     * @return {"external","innernal"}
     */
    public static JSONObject getDiskSpace() {
        // Values are total bytes; external is 0 when external storage is mounted neither
        // read-write nor read-only.
        try {
            if (diskSpace != null) {
                return diskSpace;
            } else {
                // The cache is assigned before it is filled. On any exception it is reset to null
                // below, so the next call rebuilds it and this call returns null.
                diskSpace = new JSONObject();
                long externalSpace = 0;
                long internalSpace = 0;
                String externalState = Environment.getExternalStorageState();
                boolean externalStorageMounted = false;

                // mounted read-write or read-only
                if (Environment.MEDIA_MOUNTED.equals(externalState)
                        || Environment.MEDIA_MOUNTED_READ_ONLY
                        .equals(externalState)) {
                    externalStorageMounted = true;
                } else {
                    externalStorageMounted = false;
                }
                if (externalStorageMounted) {
                    externalSpace = StorageInfo.forDirectory(Environment
                            .getExternalStorageDirectory()).getTotalBytes();
                }

                internalSpace = StorageInfo.forDirectory(getFilesDir()).getTotalBytes();

                diskSpace.put("external", externalSpace);
                // Key spelled "innernal", as in the doc comment above; readers of the JSON must
                // use this exact name.
                diskSpace.put("innernal", internalSpace);
                return diskSpace;
            }
        } catch (Exception e) {
            Log.e(tag, "get disk space fail", e);
            diskSpace = null;
        }
        return null;

    }

    public static String getDeviceModel() {
        if (deviceModel != null) {
            return deviceModel;
        } else {
            deviceModel = android.os.Build.MODEL;
            return deviceModel;
        }
    }

    public static String getManufacturer() {
        if (manufacturer != null) {
            return manufacturer;
        } else {
            manufacturer = android.os.Build.MANUFACTURER;
            return manufacturer;
        }
    }

    public static String getOsVersion() {
        if (osVersion != null) {
            return osVersion;
        } else {
            osVersion = "Android " + android.os.Build.VERSION.RELEASE;
            return osVersion;
        }
    }

    public static final String getBuildId() {
        // Not cached, so it is read on every call.
        return android.os.Build.DISPLAY;
    }

    public static String getTimeZone() {
        // Short zone name in standard time, since the daylight flag is false. It is read fresh on
        // each call, so a zone change shows up at once.
        return TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT);
    }

    /**
     * Joins the device id, ANDROID_ID and SDK identifier, hashes the result with Digest.hash and
     * caches it for the rest of the process.
     */
    public static String getUniqueId() {
        if (hashedId != null) {
            return hashedId;
        } else {
            StringBuilder id = new StringBuilder();
            String androidId = null;
            if (context != null) {
                androidId = Settings.System.getString(
                        context.getContentResolver(),
                        Settings.Secure.ANDROID_ID);
            }
            if (androidId == null) {
                // StringBuilder.append(null) would insert the text "null", so a missing ANDROID_ID
                // is replaced by "" instead.
                androidId = "";
            }
            id.append(DeviceInfo.getDeviceId())
                    .append(androidId)
                    .append(Sdk.Identifier.getIdentifier());
            hashedId = Digest.hash(id.toString());
            // A later change in any of the three parts leaves the result unchanged until hashedId
            // is set back to null.
            return hashedId;
        }
    }

    /**
     * The device facts sent with each statistics bulk.
     */
    public static JSONArray toJson() {
        JSONObject facts = new JSONObject();
        try {
            // The puts stop at the first JSONException, so the object keeps only the keys placed
            // before it. org.json also drops a key whose value is null, such as DiskSpace after a
            // failed read.
            facts.put("SessionId", getSessionId()).put("DeviceId", getDeviceId())
                    .put("Address", getAddress()).put("ScreenSize", getScreenSize())
                    .put("PlatformId", getPlatformId()).put("SdkVersion", getSdkVersion())
                    .put("CpuInfo", getCpuInfo()).put("DiskSpace", getDiskSpace())
                    .put("DeviceModel", getDeviceModel()).put("Manufacturer", getManufacturer())
                    .put("OsVersion", getOsVersion()).put("BuildId", getBuildId())
                    .put("TimeZone", getTimeZone()).put("UniqueId", getUniqueId());
        } catch (JSONException e) {
            Log.e(tag, "device info to json fail", e);
        }
        // Always a one-element array, even when building the object stopped partway.
        return new JSONArray().put(facts);
    }

    public static boolean isDebug() {
        return debug;
    }

    /**
     * Returns the first IPv4 address of the interface whose display name is wlan0 and caches it.
     * When none is found or enumeration fails it returns null without caching, so the next call
     * scans again.
     */
    private static String getWlanAddress() {
        if (ipAddress != null) {
            return ipAddress;
        } else {
            try {
                for (NetworkInterface intrface : Collections
                        .list(NetworkInterface.getNetworkInterfaces())) {
                    if (intrface.getDisplayName().equals("wlan0")) {
                        for (InetAddress addr : Collections.list(intrface
                                .getInetAddresses())) {
                            if (addr instanceof Inet4Address) {
                                ipAddress = addr.getHostAddress();
                                return ipAddress;
                            }
                        }
                    }
                }
            } catch (SocketException e) {
                Log.e(tag, "getHardwareAddress fail", e);
            }
            return null;
        }
    }

    /**
     * Caches for the getters above; null means not yet computed, and setting one back to null
     * makes the next getter call compute it again.
     */
    public static String deviceId; // IMEI
    public static String manufacturer;
    public static String osVersion; // "Android " + android.os.Build.VERSION.RELEASE
    public static String deviceModel; // android.os.Build.MODEL
    public static String screenSize; // phone screen size
    public static String cpuInfo;
    public static JSONObject diskSpace;
    public static String hashedId; // 前面几个id的字符串拼接后，再进行hash
    public static String ipAddress;

}

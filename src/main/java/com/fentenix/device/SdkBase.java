package com.fentenix.device;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Proxy;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

/**
 * The platform SDK the device facts come from.
 */
public class SdkBase {

    private static final List<Lifecycle> components = new ArrayList<Lifecycle>();
    private static final Config config = new Config();

    public static void register(Lifecycle component) {
        synchronized (components) {
            components.add(component);
        }
    }

    public static boolean isSupported() {
        return DeviceInfo.isInitialized();
    }

    /**
     * Without the INTERNET permission the network interfaces can't be read: the identifier stands for the address.
     */
    public static boolean isRestricted() {
        Context context = DeviceInfo.getContext();
        return context == null || context.checkCallingOrSelfPermission(
                Manifest.permission.INTERNET) != PackageManager.PERMISSION_GRANTED;
    }

    public static Config getConfig() {
        return config;
    }

    public static String getVersion() {
        return String.valueOf(Build.VERSION.SDK_INT);
    }

    /**
     * Forgets the cached network address (the network has changed).
     */
    public static void refresh() {
        DeviceInfo.ipAddress = null;
    }

    public static boolean canUseProxy() {
        return Proxy.getDefaultHost() != null;
    }

    public static final class Config {

        private final Settings settings = new Settings();

        public Settings getSettings() {
            return settings;
        }
    }

    public static final class Settings {

        /**
         * The board platform name.
         */
        public String getValue() {
            return Build.BOARD;
        }
    }
}

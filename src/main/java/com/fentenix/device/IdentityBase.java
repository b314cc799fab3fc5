/*
 * Makes a random UUID on the first call and stores it in the "fentenix_identity" preferences, so
 * later calls return the same value.
 */
package com.fentenix.device;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * An identifier of this installation, made once and kept in the preferences.
 */
public class IdentityBase {

    /**
     * Synchronized so that two first calls cannot each make and store a different UUID.
     */
    public static synchronized String getIdentifier() {
        Context context = DeviceInfo.getContext();
        // Without a context, the empty string is returned and nothing is stored.
        if (context == null) {
            return "";
        }
        SharedPreferences prefs = context.getSharedPreferences("fentenix_identity", 0);
        String id = prefs.getString("id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("id", id).commit();
        }
        return id;
    }
}

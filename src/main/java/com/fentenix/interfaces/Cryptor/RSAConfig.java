/*
 * Reads the server's public key and its number from private preferences each time instance() is
 * called, falling back to the built-in values for any missing entry or when there is no context.
 * ABSCryptor turns the key into an RSA PublicKey to wrap the session key, and getPublicKeyNum
 * gives the key number at a fixed width.
 */
package com.fentenix.interfaces.Cryptor;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.fentenix.DeviceInfo;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

/**
 * the server's RSA public key and its number: built in, or the last ones the server pushed (saved in PUBLIC_KEY_FILE)
 */
public final class RSAConfig {

	public static final String PUBLIC_KEY_abs = "PublicKey";
	public static final String PUBLIC_KEY_NUM = "PublicKeyNum";
	public static final String PUBLIC_KEY_FILE = "fentenix_rsa";

	private static final String DEFAULT_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCPPgqhRWySKb9sNZ+NAuqUNgbiuoatBdYuFsQ8X5Mvee3OVxkro4/Fj9j8OPnRHQaVO4qwkG8ZESNsQRbGUV56nBbR2VmQ0kUYL5eMCPeFRH6zF0UrH+u3CFDooBBph5iVn45JIjtvhVF15YCJGDe7zTTdqyDfYPy8bO76p1jW/wIDAQAB";
	private static final String DEFAULT_NUM = "1";

	private String key = DEFAULT_KEY;
	private String num = DEFAULT_NUM;

	private RSAConfig() {
		Context context = DeviceInfo.getInstance().getContext();
		if (context != null) {
			SharedPreferences config = context.getSharedPreferences(PUBLIC_KEY_FILE, Context.MODE_PRIVATE);
			// Each entry falls back on its own, so a saved key without a saved number is paired
			// with number "1".
			key = config.getString(PUBLIC_KEY_abs, DEFAULT_KEY);
			num = config.getString(PUBLIC_KEY_NUM, DEFAULT_NUM);
		}
	}

	/**
	 * Returns a new instance on every call, so a key saved to the preferences since the last call
	 * is picked up; nothing is cached.
	 */
	public static RSAConfig instance() {
		return new RSAConfig();
	}

	public String getProtocolVer() {
		return "1";
	}

	/**
	 * @return the key number, padded with zeros on the left to the width
	 */
	public String getPublicKeyNum(int width) {
		// Example: num "1" with width 3 gives "001"; a number already as long as width, or longer,
		// is returned unchanged and never cut.
		StringBuilder builder = new StringBuilder(num);
		while (builder.length() < width) {
			builder.insert(0, '0');
		}
		return builder.toString();
	}

	PublicKey getPublicKey() throws Exception {
		// The stored key must be Base64 of an X.509 SubjectPublicKeyInfo; a malformed value throws
		// here rather than in the constructor.
		return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(key, Base64.DEFAULT)));
	}
}

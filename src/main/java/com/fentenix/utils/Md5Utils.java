package com.fentenix.utils;

import java.security.MessageDigest;

public final class Md5Utils {

	/**
	 * @return the MD5 digest of the UTF-8 bytes of the text, as 32 lowercase hex digits
	 */
	public static String md5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder builder = new StringBuilder();
			for (byte b : digest) {
				builder.append(String.format("%02x", b & 0xff));
			}
			return builder.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}

package com.fentenix.device.crypto;

import com.fentenix.utils.Md5Utils;

/**
 * Only static helpers; final so it cannot be subclassed.
 */
public final class Digest {

    /**
     * MD5 of the UTF-8 bytes, lowercase hex (the pay side's Md5Utils).
     */
    public static String hash(String text) {
        return Md5Utils.md5(text);
    }
}

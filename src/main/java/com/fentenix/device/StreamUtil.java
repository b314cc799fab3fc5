/*
 * Closes a stream quietly: null is skipped and any exception from close is swallowed.
 */
package com.fentenix.device;

import java.io.Closeable;

public final class StreamUtil {

    public static void close(Closeable stream) {
        if (stream != null) {
            try {
                stream.close();
            } catch (Exception e) {
                // nothing to do
            }
        }
    }
}

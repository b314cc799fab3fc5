package com.fentenix.interfaces.Cryptor;

import java.util.Map;

/**
 * encrypts a request; the map holds "AES_DATA" (the data) and "RSA_DATA" (the wrapped key)
 */
public interface Cryptor {
	/**
	 * Any failure is thrown; callers read the two entries by the keys above.
	 */
	Map encrypt(String plain) throws Exception;
}

package com.fentenix.interfaces.Cryptor;

import android.util.Base64;

import com.fentenix.utils.CryptoUtils;

import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;

/**
 * AES-encrypts the request with the session key and RSA-encrypts that key with the server's public key, both in Base64
 */
public class ABSCryptor implements Cryptor {

	public Map encrypt(String plain) throws Exception {
		String key = CryptoUtils.getKey();
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(Cipher.ENCRYPT_MODE, RSAConfig.instance().getPublicKey());
		Map map = new HashMap();
		map.put("AES_DATA", Base64.encodeToString(CryptoUtils.encrypt(plain.getBytes("UTF-8"), key.getBytes()), Base64.NO_WRAP));
		map.put("RSA_DATA", Base64.encodeToString(cipher.doFinal(key.getBytes()), Base64.NO_WRAP));
		return map;
	}
}

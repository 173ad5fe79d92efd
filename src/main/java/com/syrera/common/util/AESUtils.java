package com.syrera.common.util;

import com.syrera.common.context.Constants;
import com.syrera.common.util.encrypt.AESCrypt;

/**
 * AES under the key made from Constants.DEFULT_KEY_STR, cipher text in Base64.
 */
public final class AESUtils {

	private AESUtils() {
	}

	public static String getEncryptStringFast(String message) {
		return AESCrypt.encrypt(Constants.DEFULT_KEY_STR, message);
	}

	public static String getDecryptStringFast(String base64CipherText) {
		return AESCrypt.decrypt(Constants.DEFULT_KEY_STR, base64CipherText);
	}
}

package com.syrera.common.util.encrypt;

import org.apache.commons.lang.StringUtils;

/**
 * @description AESCrypt默认使用代理
 */
public class AESCryptDefaultProxy implements IEncryption{
	
	/**
	 * Defaults to true; false makes both methods throw.
	 */
	private boolean useSalt = true;
	
	public void setUseSalt(boolean useSalt) {
		this.useSalt = useSalt;
	}

	public String decrypt(String password, String base64EncodedCipherText) {
		if (useSalt) {
			// A null or empty password falls back to one fixed password, so encryption and
			// decryption must both pass one or both omit it.
			return StringUtils.isNotEmpty(password)?AESCrypt.decrypt(password, base64EncodedCipherText):AESCrypt.decrypt("DEFAULT_AES_PASSWORD_PLACEHOLDER", base64EncodedCipherText);
		} else {
			throw new UnsupportedOperationException("It is not supported if the current salt is false.");
		}
	}

	public String encrypt(String password, String message) {
		if (useSalt) {
			return StringUtils.isNotEmpty(password)?AESCrypt.encrypt(password, message):AESCrypt.encrypt("DEFAULT_AES_PASSWORD_PLACEHOLDER", message);
		} else {
			throw new UnsupportedOperationException("It is not supported if the current salt is false.");
		}
	}

}

/*
 * Implements IEncryption by handing both operations to AESCrypt with a caller-supplied password,
 * guarded by a useSalt switch that starts true; turning it off makes every call fail.
 */
package com.syrera.common.util.encrypt;

import org.apache.commons.lang.StringUtils;

/**
 * @description AESCrypt默认使用代理
 */
public class AESCryptDefaultProxy implements IEncryption{
	
	/**
	 * Defaults to true; when false both methods throw UnsupportedOperationException before the
	 * password is checked.
	 */
	private boolean useSalt = true;
	
	public void setUseSalt(boolean useSalt) {
		this.useSalt = useSalt;
	}

	/**
	 * The cipher text is passed to AESCrypt unchanged, with no format check here.
	 */
	public String decrypt(String password, String base64EncodedCipherText) {
		if (useSalt) {
			// A null or empty password is refused; there is no fixed fallback password.
			if (StringUtils.isEmpty(password)) {
				throw new IllegalArgumentException("A password is required.");
			}
			return AESCrypt.decrypt(password, base64EncodedCipherText);
		} else {
			throw new UnsupportedOperationException("It is not supported if the current salt is false.");
		}
	}

	public String encrypt(String password, String message) {
		if (useSalt) {
			if (StringUtils.isEmpty(password)) {
				throw new IllegalArgumentException("A password is required.");
			}
			return AESCrypt.encrypt(password, message);
		} else {
			throw new UnsupportedOperationException("It is not supported if the current salt is false.");
		}
	}

}

/*
 * Deprecated IEncryption that ignores the password and delegates to the fast AESUtils methods; it
 * works only while useSalt stays false, its default.
 */
package com.syrera.common.util.encrypt;

import com.syrera.common.util.AESUtils;

/**
 * @description AESUtils默认使用代理
 *
 */
@Deprecated
public class AESUtilsDefaultProxy implements IEncryption{
	
	/**
	 * Defaults to false, the only state in which encrypt and decrypt work.
	 */
	private boolean useSalt;
	
	public void setUseSalt(boolean useSalt) {
		this.useSalt = useSalt;
	}

	public String decrypt(String password, String base64EncodedCipherText) {
		if (useSalt) {
			throw new UnsupportedOperationException("It is not supported if the current salt is true.");
		} else {
			return AESUtils.getDecryptStringFast(base64EncodedCipherText);
		}
	}

	/**
	 * The password argument is not read on either path.
	 */
	public String encrypt(String password, String message) {
		if (useSalt) {
			throw new UnsupportedOperationException("It is not supported if the current salt is true.");
		} else {
			return AESUtils.getEncryptStringFast(message);
		}
	}

}

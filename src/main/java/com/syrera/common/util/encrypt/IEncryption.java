/*
 * Pairs a password-based encrypt with a decrypt of its string output.
 */
package com.syrera.common.util.encrypt;

public interface IEncryption {
	String decrypt(String password, String base64EncodedCipherText);
	String encrypt(String password, String message);
}

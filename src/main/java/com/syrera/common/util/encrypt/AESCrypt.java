/*
 * Both directions build a new Cipher through the private helper on every call, so no cipher state
 * is shared between threads; the only shared object is the SecureRandom. Text is UTF-8 both ways,
 * and decrypt expects exactly the byte layout encrypt writes.
 */
package com.syrera.common.util.encrypt;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC under a key derived from the password (SHA-256). The Base64 text holds a random IV
 * followed by the cipher text. Failures are thrown unchecked.
 */
public final class AESCrypt {

	private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";

	/**
	 * 16 bytes is the AES block size, which CBC requires for the IV.
	 */
	private static final int IV_LENGTH = 16;

	private static final SecureRandom RANDOM = new SecureRandom();

	private AESCrypt() {
	}

	public static String encrypt(String password, String message) {
		try {
			byte[] iv = new byte[IV_LENGTH];
			RANDOM.nextBytes(iv);
			byte[] cipherText = cipher(Cipher.ENCRYPT_MODE, password, iv).doFinal(message.getBytes(StandardCharsets.UTF_8));
			// copyOf puts the IV in the first 16 bytes and leaves room for the cipher text after
			// it. A 5-byte message pads to 16 cipher bytes, so 32 bytes in all, or 44 Base64
			// characters.
			byte[] all = Arrays.copyOf(iv, IV_LENGTH + cipherText.length);
			System.arraycopy(cipherText, 0, all, IV_LENGTH, cipherText.length);
			return Base64.getEncoder().encodeToString(all);
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException("AES encryption failed", e);
		}
	}

	public static String decrypt(String password, String base64CipherText) {
		try {
			byte[] all = Base64.getDecoder().decode(base64CipherText);
			// The leading 16 bytes are taken as the IV and the remainder as the cipher text.
			byte[] iv = Arrays.copyOf(all, IV_LENGTH);
			// A wrong password usually fails here on the padding check and comes out as
			// IllegalStateException. Bad Base64, or input shorter than 16 bytes, fails with
			// IllegalArgumentException, which is not wrapped.
			byte[] plain = cipher(Cipher.DECRYPT_MODE, password, iv).doFinal(all, IV_LENGTH, all.length - IV_LENGTH);
			return new String(plain, StandardCharsets.UTF_8);
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException("AES decryption failed", e);
		}
	}

	private static Cipher cipher(int mode, String password, byte[] iv) throws GeneralSecurityException {
		// SHA-256 always yields 32 bytes, so the key is AES-256 whatever the password's length.
		byte[] key = MessageDigest.getInstance("SHA-256").digest(password.getBytes(StandardCharsets.UTF_8));
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
		return cipher;
	}
}

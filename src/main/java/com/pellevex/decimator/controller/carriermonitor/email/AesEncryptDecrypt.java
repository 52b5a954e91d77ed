package com.pellevex.decimator.controller.carriermonitor.email;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts the SMTP passwords stored in a project file, and decrypts them on open: AES (CBC,
 * PKCS5 padding) under the application's fixed key, with a random IV in front of the cipher
 * text, all as Base64 text. An empty password encrypts to a non-empty text and round-trips.
 */
public class AesEncryptDecrypt {

	private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";

	/**
	 * AES works on 16-byte blocks, so the IV is exactly one block; decrypt reads the IV back from
	 * these same first 16 bytes.
	 */
	private static final int IV_LENGTH = 16;

	private static final SecretKeySpec KEY = new SecretKeySpec(
			"PvxDecimatorSmtp".getBytes(StandardCharsets.UTF_8), "AES");

	public static String encrypt(String plainText) throws Exception {
		byte[] iv = new byte[IV_LENGTH];
		// A fresh IV on every call means the same password encrypts to a different text each time,
		// and both texts decrypt.
		new SecureRandom().nextBytes(iv);

		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.ENCRYPT_MODE, KEY, new IvParameterSpec(iv));
		byte[] cipherText = cipher.doFinal(plainText.getBytes(StandardCharsets.UTF_8));

		// Layout is IV then cipher text. For example, a 5-byte password pads to one 16-byte block,
		// giving 32 bytes and 44 Base64 characters.
		byte[] ivAndCipherText = Arrays.copyOf(iv, IV_LENGTH + cipherText.length);
		System.arraycopy(cipherText, 0, ivAndCipherText, IV_LENGTH, cipherText.length);

		return Base64.getEncoder().encodeToString(ivAndCipherText);
	}

	public static String decrypt(String encryptedText) throws Exception {
		byte[] ivAndCipherText = Base64.getDecoder().decode(encryptedText);

		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		// A text that decodes to fewer than 16 bytes fails here, on the IV, before any decryption.
		cipher.init(Cipher.DECRYPT_MODE, KEY, new IvParameterSpec(ivAndCipherText, 0, IV_LENGTH));
		byte[] plainText = cipher.doFinal(ivAndCipherText, IV_LENGTH, ivAndCipherText.length - IV_LENGTH);

		return new String(plainText, StandardCharsets.UTF_8);
	}
}

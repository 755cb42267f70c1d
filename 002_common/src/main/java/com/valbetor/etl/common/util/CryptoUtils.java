/*
 * Encrypts text with AES and returns Base64, and reverses that. Both directions build their cipher
 * through cipher(), so only the same key string decodes a text.
 */
package com.valbetor.etl.common.util;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 加解密工具类：AES对称加密，密文以Base64文本表示
 */
public final class CryptoUtils {
	/** 默认密钥，取自系统属性etl.crypto.key */
	public static final String DEFAULT_KEY = System.getProperty("etl.crypto.key", "com.valbetor.etl");
	private static final Charset UTF8 = Charset.forName("UTF-8");

	private CryptoUtils() {
	}

	public static String encodeByKey(String key, String text) throws Exception {
		return Base64.getEncoder().encodeToString(cipher(Cipher.ENCRYPT_MODE, key).doFinal(text.getBytes(UTF8)));
	}

	public static String decodeByKey(String key, String text) throws Exception {
		return new String(cipher(Cipher.DECRYPT_MODE, key).doFinal(Base64.getDecoder().decode(text)), UTF8);
	}

	/**
	 * Hashes the key's UTF-8 bytes with SHA-256 and keeps the first 16 bytes, giving an AES-128
	 * key from a key string of any length. A new Cipher is made on each call, so callers share no
	 * cipher state.
	 */
	private static Cipher cipher(int mode, String key) throws Exception {
		byte[] digest = MessageDigest.getInstance("SHA-256").digest(key.getBytes(UTF8));
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(mode, new SecretKeySpec(Arrays.copyOf(digest, 16), "AES"));
		return cipher;
	}
}

/*
 * Stand-in for the framework's reversible string cipher (com.valbetor.jraf.util.Crypto): the
 * project's CryptoUtils cipher, hex-encoded so that the code can travel in a URL.
 */
package com.valbetor.jraf.util;

import java.util.Base64;

import com.valbetor.etl.common.util.CryptoUtils;

public class Crypto {

	public static String encodeByKey(String key, String plain) throws Exception {
		byte[] out = Base64.getDecoder().decode(CryptoUtils.encodeByKey(key, plain));
		StringBuilder sb = new StringBuilder();
		for (byte b : out) {
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}

	public static String decodeByKey(String key, String hex) throws Exception {
		byte[] in = new byte[hex.length() / 2];
		for (int i = 0; i < in.length; i++) {
			in[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		return CryptoUtils.decodeByKey(key, Base64.getEncoder().encodeToString(in));
	}
}

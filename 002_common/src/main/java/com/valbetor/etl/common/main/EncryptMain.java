/*
 * Command-line tool that encrypts (-e) or decrypts (-d) one string with CryptoUtils and prints the
 * result without a trailing newline; a wrong mode or too few arguments prints usage and exits with
 * status 1.
 */
package com.valbetor.etl.common.main;

import com.valbetor.etl.common.util.CryptoUtils;

public class EncryptMain {

	private static final String ENCODE_TYPE = "-e";//加密
	private static final String DECODE_TYPE = "-d";//解密
	private static final String KEY_TYPE = "-k";//指定密钥参数
	/**
	 * 方法描述：提供了加密解密的KEY方式，否则使用默认的密钥进行相应的加解密
	 * @param args
	 */
	public static void main(String[] args) {
		if (args.length < 2) {
			System.err.println("usage:java -cp etl-common-*.jar com.valbetor.etl.common.main.EncryptMain [-d|-e] string [-k key]");
			System.exit(1);
		}
		String type = args[0];//操作类型
		if (!ENCODE_TYPE.equals(type) && !DECODE_TYPE.equals(type)) {
			System.err.println("usage:java -cp etl-common-*.jar com.valbetor.etl.common.main.EncryptMain [-d|-e] string [-k key]");
			System.exit(1);
		}
		String input = args[1];
		String key = CryptoUtils.DEFAULT_KEY;
		// -k counts only as the third argument and only when a key follows it; otherwise the
		// default key is used without notice.
		if (args.length > 3 && KEY_TYPE.equals(args[2])) {
			key = args[3];//使用指定的密钥
		}
		try {
			if (DECODE_TYPE.equals(type)) {
				System.out.print(CryptoUtils.decodeByKey(key, input));//解密
			} else {
				System.out.print(CryptoUtils.encodeByKey(key, input));//加密
			}
		} catch (Exception e) {
			System.err.println(e.getMessage());
			System.exit(1);
		}
	}
}

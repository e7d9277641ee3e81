/*
 * Encrypts and decrypts byte arrays with DESede. Both public methods only choose the mode and hand
 * off to doFinal.
 */
package com.privetia.englishprimary.common;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 3DES（DESede/ECB/PKCS5Padding），密钥 24 字节。服务器用它加密下发的支付信息
 */
public class ThreeDes {
	private static final String ALGORITHM = "DESede/ECB/PKCS5Padding";

	/** 加密，失败返回 null */
	public static byte[] encryptMode(byte[] key, byte[] src) {
		return doFinal(Cipher.ENCRYPT_MODE, key, src);
	}

	/** 解密，失败返回 null */
	public static byte[] decryptMode(byte[] key, byte[] src) {
		return doFinal(Cipher.DECRYPT_MODE, key, src);
	}

	private static byte[] doFinal(int mode, byte[] key, byte[] src) {
		try {
			// A new Cipher is built on each call, so calls share no state. A key length the cipher
			// rejects, or bad padding on decrypt, lands in the catch and comes back as null.
			Cipher cipher = Cipher.getInstance(ALGORITHM);
			cipher.init(mode, new SecretKeySpec(key, "DESede"));
			return cipher.doFinal(src);
		} catch (Exception e) {
			return null;
		}
	}
}

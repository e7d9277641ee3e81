/*
 * Decodes hex characters, given as bytes, into raw bytes, two characters per byte. For example,
 * the characters '4' and 'f' give (4 << 4) | 15 = 0x4F.
 */
package com.privetia.englishprimary.common;

public class CryptHelper {

	/**
	 * 十六进制文本（大小写均可）转成 len 个字节，每两个字符一个字节
	 */
	public static byte[] DSP_2_HEX(byte[] hexText, int len) {
		byte[] result = new byte[len];
		for (int i = 0; i < len; i++) {
			int high = Character.digit(hexText[i * 2], 16);
			int low = Character.digit(hexText[i * 2 + 1], 16);
			result[i] = (byte) ((high << 4) | low);
		}
		return result;
	}
}

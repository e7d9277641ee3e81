/*
 * Turns a Bitmap into PNG bytes. The quality of 100 has no effect on lossless PNG, and the bitmap
 * is recycled only after compression has copied its pixels into the stream.
 */
package com.privetia.englishprimary.common;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class Util {

	/**
	 * 图片转成 PNG 字节（微信分享的缩略图），needRecycle 为 true 时随后回收图片
	 */
	public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
		if (needRecycle) {
			bmp.recycle();
		}
		return output.toByteArray();
	}
}

/*
 * Reads a raw resource fully into memory through jiemi; the constructor argument is ignored.
 */
package com.privetia.englishprimary.query;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 读取 raw 资源中的字幕文件
 */
public class QueryTestActivity {
	public QueryTestActivity(String name) {
	}

	/**
	 * 返回 raw 资源的字节；读取失败时返回空数组
	 */
	public byte[] jiemi(int rawId, Context ctx) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			// An unknown id throws Resources.NotFoundException, which this catch does not handle.
			InputStream in = ctx.getResources().openRawResource(rawId);
			byte[] buf = new byte[4096];
			int n;
			// Copies the stream in 4 KB chunks; bytes read before an IOException are still
			// returned.
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return out.toByteArray();
	}
}

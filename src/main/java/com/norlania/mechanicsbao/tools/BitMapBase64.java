/*
 * Turns a Bitmap into a Base64 string of its JPEG bytes and back again. Both directions use
 * Base64.DEFAULT, so strings from bitmapToBase64 decode with base64ToBitmap.
 */
package com.norlania.mechanicsbao.tools;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * 图片和字符串的转换
 */
public class BitMapBase64 {

	/**
	 * Returns null for a null bitmap or when an IOException is caught. JPEG at quality 100 still
	 * drops any alpha channel.
	 */
	public static String bitmapToBase64(Bitmap bitmap) {

		String result = null;
		ByteArrayOutputStream baos = null;
		try {
			if (bitmap != null) {
				baos = new ByteArrayOutputStream();

				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);

				baos.flush();
				baos.close();

				byte[] bitmapBytes = baos.toByteArray();
				result = Base64.encodeToString(bitmapBytes, Base64.DEFAULT);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (baos != null) {
					baos.flush();
					baos.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/** * 字符串转换成Bitmap类型 * */
	public static Bitmap base64ToBitmap(String base64Data) {
		byte[] bytes = Base64.decode(base64Data, Base64.DEFAULT);
		// decodeByteArray returns null when the decoded bytes are not an image Android can read.
		return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
	}

}

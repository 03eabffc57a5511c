/*
 * Reads and writes files in the app's private storage as UTF-8 text or raw bytes.
 */
package com.norlania.mechanicsbao.tools;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 读写应用私有目录下的缓存文件
 */
public class FileTools {

	/**
	 * Buffers the whole stream in 1024-byte chunks and decodes it as UTF-8 only at the end, so
	 * multi-byte characters split across chunks still decode correctly.
	 */
	public static String inputStream2String(InputStream is) throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		byte[] buf = new byte[1024];
		int len;
		while ((len = is.read(buf)) != -1) {
			baos.write(buf, 0, len);
		}
		return baos.toString("UTF-8");
	}

	public static void saveFile1(String fileName, Context context, byte[] data) {
		try {
			// MODE_PRIVATE replaces any existing file of that name rather than appending to it.
			FileOutputStream fos = context.openFileOutput(fileName, Context.MODE_PRIVATE);
			fos.write(data);
			fos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** null when the file does not exist or cannot be read */
	public static String readString(String fileName, Context context) {
		try {
			FileInputStream fis = context.openFileInput(fileName);
			String str = inputStream2String(fis);
			fis.close();
			return str;
		} catch (IOException e) {
			return null;
		}
	}
}

package com.king.photo.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片文件
 */
public class FileUtils {
	/** saves the picture as name.jpg in the public pictures folder; its path, or null on failure */
	public static String saveBitmap2(Context context, Bitmap bm, String name) {
		try {
			File dir = new File(Environment.getExternalStoragePublicDirectory(
					Environment.DIRECTORY_PICTURES), "mechanicsbao");
			dir.mkdirs();
			File f = new File(dir, name + ".jpg");
			FileOutputStream out = new FileOutputStream(f);
			bm.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.flush();
			out.close();
			MediaScannerConnection.scanFile(context, new String[] { f.getAbsolutePath() }, null, null);
			return f.getAbsolutePath();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/** deletes Photo_LJ, where the publish screens keep the photos they take */
	public static void deleteDir() {
		File dir = new File(Environment.getExternalStorageDirectory(), "Photo_LJ");
		if (dir.isDirectory()) {
			for (File file : dir.listFiles()) {
				file.delete();
			}
			dir.delete();
		}
	}
}

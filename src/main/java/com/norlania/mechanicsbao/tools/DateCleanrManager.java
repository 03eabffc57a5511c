/*
 * Deletes cache contents recursively, folding every delete result into one boolean.
 */
package com.norlania.mechanicsbao.tools;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * 清除缓存
 */
public class DateCleanrManager {

	/** empties the internal and external cache dirs; true when everything was deleted */
	public static boolean clearAllCache(Context context) {
		boolean ok = deleteContent(context.getCacheDir());
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			// Calling deleteContent before && ok means the external cache is still cleared even
			// when the internal one failed.
			ok = deleteContent(context.getExternalCacheDir()) && ok;
		}
		return ok;
	}

	private static boolean deleteContent(File dir) {
		boolean ok = true;
		if (dir != null && dir.isDirectory()) {
			for (File f : dir.listFiles()) {
				if (f.isDirectory()) {
					// Children are removed first because File.delete fails on a non-empty
					// directory.
					ok = deleteContent(f) && ok;
				}
				ok = f.delete() && ok;
			}
		}
		return ok;
	}
}

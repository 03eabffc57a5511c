package com.norlania.mechanicsbao.tools;

import android.os.Environment;

/**
 * 存储空间
 */
public class BitmapUtil {

	/** free space of the external storage in MB */
	public static int freeSpaceOnSd() {
		return (int) (Environment.getExternalStorageDirectory().getUsableSpace() / 1024 / 1024);
	}
}

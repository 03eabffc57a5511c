/*
 * Reports whether external storage is mounted by comparing its state with MEDIA_MOUNTED. A
 * read-only mount counts as absent.
 */
package com.norlania.mechanicsbao.tools;

import android.os.Environment;

/**
 * 功能描述： 检查是否有外部存储卡
 */
public class CheckSDcard {
	public static boolean SDcardisExist() {
		boolean isExist = false; // 结论 false无SDcard true有SDcard
		String sdcard_state = Environment.getExternalStorageState();// 获取外部存储设备状态
		if (sdcard_state.equals(Environment.MEDIA_MOUNTED)) {
			isExist = true;
		}
		return isExist;
	}

}

/*
 * Short toasts and info-level log lines under one shared tag.
 */
package com.norlania.mechanicsbao.tools;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

/**
 * 提示和日志
 */
public class LogTools {
	private static final String TAG = "mechanicsbao";

	public static void showToast(Context context, String msg) {
		// Toasts need a thread with a Looper, normally the main thread.
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	public static void showlog(String msg) {
		Log.i(TAG, msg);
	}
}

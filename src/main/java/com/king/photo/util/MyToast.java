/*
 * Shows the given message as a short toast.
 */
package com.king.photo.util;

import android.content.Context;
import android.widget.Toast;

/**
 * 提示
 */
public class MyToast {

	public static void showToast(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}
}

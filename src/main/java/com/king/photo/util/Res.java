/*
 * Stores the application context, not the caller's own context, in a static field.
 */
package com.king.photo.util;

import android.content.Context;

/**
 * 资源
 */
public class Res {
	private static Context context;

	public static void init(Context c) {
		context = c.getApplicationContext();
	}
}

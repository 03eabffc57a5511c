/*
 * Reads and writes typed values in the one SharedPreferences file named by CONFIG_NAME, opening it
 * again on every call. Getters fall back to fixed defaults when a key is absent: empty string, 0
 * or false. Saves use commit, so each write blocks until the value is stored. The methods ending
 * in 2 or 3 open the file with MODE_MULTI_PROCESS, which makes Android reload it if another
 * process may have changed it; the rest use MODE_PRIVATE. The static methods lock on the class,
 * while getDataConfig, an instance method, locks on its instance.
 */
package com.norlania.mechanicsbao.tools;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesConfig {
	public static final String CONFIG_NAME = "SHANDI_CONFIG";

	/**
	 * Returns object unchanged; context and name are not read.
	 */
	public synchronized Class<?> getDataConfig(Context context, Class<?> object,
                                               String name) {
		return object;
	}

	public synchronized static void saveStringConfig(Context context, String key,
                                                     String value) {
		SharedPreferences spf = context.getSharedPreferences(CONFIG_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor se = spf.edit();
		se.putString(key, value);
		se.commit();
	}

	public synchronized static String readStringConfig(Context context) {

		SharedPreferences spf = context.getSharedPreferences(CONFIG_NAME,
				Context.MODE_PRIVATE);
		// Reads only the fixed key "mobile", giving "" when it is absent.
		return spf.getString("mobile", "");

	}

	public synchronized static void saveIntConfig(Context context, String key,
                                                  Integer value) {
		SharedPreferences spf = context.getSharedPreferences(CONFIG_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor se = spf.edit();
		// putInt unboxes value, so a null Integer throws NullPointerException.
		se.putInt(key, value);
		se.commit();
	}

	public synchronized static void saveBoolConfig(Context context, String key,
			boolean value) {
		SharedPreferences spf = context.getSharedPreferences(CONFIG_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor se = spf.edit();
		se.putBoolean(key, value);
		se.commit();
	}

	/**
	 * 获取String，默认为空字符串
	 */
	public synchronized static String getStringConfig(Context context, String key) {
		SharedPreferences spf = context.getSharedPreferences(CONFIG_NAME,
				Context.MODE_PRIVATE);
		// Gives "" both for an absent key and for a stored empty string, which LoginCheck treats
		// alike as logged out. A key that holds another type throws ClassCastException.
		return spf.getString(key, "");
	}

	/**
	 * 获取Int，默认为0
	 */
	public synchronized static int getIntConfig(Context context, String key) {
		SharedPreferences spf = context.getSharedPreferences(CONFIG_NAME,
				Context.MODE_PRIVATE);
		return spf.getInt(key, 0);
	}

	/**
	 * 获取Boolean
	 */
	public synchronized static boolean getBoolConfig(Context context, String key) {
		SharedPreferences spf = context.getSharedPreferences(CONFIG_NAME,
				Context.MODE_PRIVATE);
		return spf.getBoolean(key, false);
	}

	/**
	 * 获取Boolean
	 */
	public synchronized static boolean getBoolConfig(Context context, String key, Boolean defaultvalue) {
		SharedPreferences spf = context.getSharedPreferences(CONFIG_NAME,
				Context.MODE_PRIVATE);
		// defaultvalue is unboxed before the call, so a null one throws NullPointerException.
		return spf.getBoolean(key, defaultvalue);
	}
	/*
	 * 获取Boolean2
	 */
	public synchronized static boolean getBoolConfig2(Context context, String key) {
		SharedPreferences spf = context.getSharedPreferences(CONFIG_NAME,
				Context.MODE_MULTI_PROCESS);
		return spf.getBoolean(key, false);
	}

	public synchronized static void saveBoolConfig2(Context context, String key,
			boolean value) {
		SharedPreferences spf = context.getSharedPreferences(CONFIG_NAME,
				Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor se = spf.edit();
		se.putBoolean(key, value);
		se.commit();
	}

	public synchronized static String getStringConfig3(Context context, String key) {
		SharedPreferences spf = context.getSharedPreferences(CONFIG_NAME,
				Context.MODE_MULTI_PROCESS);
		return spf.getString(key, "");
	}

	public synchronized static void cleanLoginResultToSP(Context context) {
		SharedPreferences spf = context.getSharedPreferences(CONFIG_NAME,
				Context.MODE_PRIVATE);
		// Deletes the six profile keys in one commit, whereas LoginCheck.outLogin stores empty
		// strings; getStringConfig returns "" in both cases.
		spf.edit().remove("username").remove("nickname").remove("hdimg")
				.remove("sex").remove("sign").remove("address").commit();
	}

	public synchronized static void cleanOtherShared(Context context, String key) {
		SharedPreferences spf = context.getSharedPreferences(CONFIG_NAME,
				Context.MODE_PRIVATE);
		spf.edit().remove(key).commit();
	}
}

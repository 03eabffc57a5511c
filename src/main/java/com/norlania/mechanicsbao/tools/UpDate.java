/*
 * Downloads an installer file and hands it to the system installer. downLoadFile blocks on network
 * I/O, so it must run off the main thread; its result is then passed to openFile.
 */
package com.norlania.mechanicsbao.tools;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载并安装新版本
 */
public class UpDate {

	/** blocking: downloads url into the app's external files dir, null on failure */
	public File downLoadFile(String url, Context context) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(5000);
			// Any status other than 200 returns null before a file is created.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			// Fixed file name, so each download overwrites the previous one.
			File file = new File(context.getExternalFilesDir(null), "mechanicsbao.apk");
			InputStream is = conn.getInputStream();
			FileOutputStream fos = new FileOutputStream(file);
			byte[] buf = new byte[4096];
			int len;
			while ((len = is.read(buf)) != -1) {
				fos.write(buf, 0, len);
			}
			fos.close();
			is.close();
			conn.disconnect();
			return file;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public void openFile(File file, Context context) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// NEW_TASK lets a non-activity context start the installer.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		context.startActivity(intent);
	}
}

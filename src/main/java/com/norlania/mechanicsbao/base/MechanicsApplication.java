/*
 * Stores itself in a static field on creation, then sets up the image loader with default settings
 * and the chat client. It also keeps a list of registered activities and a string-keyed object map
 * for passing values between screens. Screens call addActivity so that exit can later finish them
 * all at once. getInstance returns null until onCreate has run.
 */
package com.norlania.mechanicsbao.base;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import io.rong.imkit.RongIM;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * 应用: open screens, a global map, image loader and chat set-up
 */
public class MechanicsApplication extends Application {
	private static MechanicsApplication instance;
	private List<Activity> activityList = new LinkedList<Activity>();
	private Map<String, Object> map = new HashMap<String, Object>();
	public boolean isUpdate = true;

	public static MechanicsApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		// The image loader and the chat client are set up once here, before any screen uses them.
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		RongIM.init(this);
		RongCloudEvent.init(this);
	}

	public void addActivity(Activity activity) {
		activityList.add(activity);
	}

	/** finishes every listed screen; the process keeps running */
	public void exit() {
		for (Activity activity : activityList) {
			activity.finish();
		}
		// Clearing the list releases the finished activities and keeps a second exit from
		// finishing them again.
		activityList.clear();
	}

	/** the manifest versionCode as text, "" if unknown */
	public String getVersionCode(Context context) {
		try {
			// Prefixing an empty string turns the int into text, e.g. 12 becomes "12".
			return "" + context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	public void put(String key, Object value) {
		map.put(key, value);
	}

	public Object get(String key) {
		return map.get(key);
	}

	/** on API 19+ draws under a translucent status bar and pads the head bar below it */
	public void setTranslucentStatus(Activity activity, View head) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			// The system status bar height is looked up by resource name; if the lookup finds
			// nothing, id is 0 and no padding is added. The height is added to the existing top
			// padding, so calling this twice on one view pads it twice.
			int id = getResources().getIdentifier("status_bar_height", "dimen", "android");
			int top = id > 0 ? getResources().getDimensionPixelSize(id) : 0;
			head.setPadding(head.getPaddingLeft(), head.getPaddingTop() + top,
					head.getPaddingRight(), head.getPaddingBottom());
		}
	}
}

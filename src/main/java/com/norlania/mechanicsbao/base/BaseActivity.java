/*
 * A common Activity base that locks portrait, removes the title bar and registers each instance
 * with the application. It also supplies empty click and item-click handlers, a phone-number check
 * and a share action. The share text appends a "url" string from stored preferences when present.
 */
package com.norlania.mechanicsbao.base;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.norlania.mechanicsbao.tools.SharedPreferencesConfig;

public class BaseActivity extends Activity implements android.view.View.OnClickListener, AdapterView.OnItemClickListener {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// requestWindowFeature must precede setContentView, so subclasses need to call
		// super.onCreate before setting their layout.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		MechanicsApplication.getInstance().addActivity(this);
	}

	public static boolean CheckPhone(EditText v) {
		// Requires the whole text to be eleven digits starting with 1 then 3, 5, 7 or 8:
		// "13812345678" passes, "12812345678" and "1381234567" fail.
		return v.getText().toString().matches("[1][3578]\\d{9}");
	}

	/**
	 * Empty so subclasses override only the handlers they use.
	 */
	@Override
	public void onClick(View v) {
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}

	String contenString = "";

	/***
	 * 分享应用
	 * 
	 * @param view
	 */
	public void shareSafe(View view) {
		// contenString keeps its previous value, initially "", when the stored url is empty.
		if (!SharedPreferencesConfig.getStringConfig(this, "url").equals(""))
			contenString = SharedPreferencesConfig.getStringConfig(this, "url");
		Log.i("ttt", "----f");
		initShare();
	}

	private void initShare() {
		ShareSDK.initSDK(this);
		OnekeyShare oks = new OnekeyShare();
		// 关闭sso授权
		oks.disableSSOWhenAuthorize();
		oks.setTitle("玩机宝最专业的机械设备资源整合平台");
		oks.setTitleUrl("http://a.app.qq.com/o/simple.jsp?pkgname=com.norlania.mechanicsbao");
		oks.setText("玩机宝下载" + contenString);
		oks.setUrl("http://a.app.qq.com/o/simple.jsp?pkgname=com.norlania.mechanicsbao");
		oks.setImageUrl("http://app.example/fx.jpg");
		oks.show(this);
	}
}

/*
 * Shown when the same account has logged in on another device: on creation it clears the local
 * login state, logs out of the RongIM client, deletes the cache database rows, clears the saved
 * login result and wipes cached data, and only then shows an alert. The alert cannot be cancelled,
 * so its single button is the way out. That button calls MechanicsApplication's exit, opens
 * LoginActivity with the "other" extra and finishes this screen.
 */
package com.norlania.mechanicsbao.ui.index;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.norlania.mechanicsbao.R;
import com.norlania.mechanicsbao.base.MechanicsApplication;
import com.norlania.mechanicsbao.db.CaCheDBManager;
import com.norlania.mechanicsbao.tools.DateCleanrManager;
import com.norlania.mechanicsbao.tools.LoginCheck;
import com.norlania.mechanicsbao.tools.SharedPreferencesConfig;
import com.norlania.mechanicsbao.ui.login.LoginActivity;

import io.rong.imlib.RongIMClient;

/**
 * 同一账号异地登录提醒页面
 *
 */
public class WarningActivity extends Activity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_warning);
		wArning();
	}
	/**
	 * The cleanup runs before the dialog appears, so the session is already cleared whatever the
	 * user does next.
	 */
	private void wArning(){
		LoginCheck.outLogin(this);
    	RongIMClient.getInstance().logout();
    	CaCheDBManager.getInstance(this).deleteData();
    	SharedPreferencesConfig.cleanLoginResultToSP(this);	
    	DateCleanrManager.clearAllCache(this);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);// 创建对话框构造器		
		builder.setTitle("提示");
		builder.setMessage("你的账号已在其他设备登录，你将退出登录");
		builder.setIcon(R.drawable.out_logo);
		DialogInterface.OnClickListener dialog = new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				// Exit runs before LoginActivity is started, so the login screen is launched after
				// the application's exit routine.
				MechanicsApplication.getInstance().exit();
				Intent intent = new Intent(WarningActivity.this,
						LoginActivity.class);
				intent.putExtra("other", "other");
				startActivity(intent);
				// 设置转场动画
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
				WarningActivity.this.finish();
			}
		};
		builder.setPositiveButton("确定", dialog);
		AlertDialog alertDialog = builder.create();
		 // With both touch-outside and cancel disabled, only the positive button closes the
		 // dialog.
		 alertDialog.setCanceledOnTouchOutside(false);
		 alertDialog.setCancelable(false);
		alertDialog.show();
		
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returns false without calling super, so no key press reaches the default Activity
		// handling while this screen is up.
		return false;
	}

}

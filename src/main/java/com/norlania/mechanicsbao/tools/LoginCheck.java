/*
 * Judges a user logged in when the stored username is non-empty, and logs out by storing empty
 * username, nickname and hdimg. All methods share one static context, so the no-argument forms use
 * whichever context the constructor or an overload set last. If none has been set, the call throws
 * NullPointerException inside SharedPreferencesConfig.
 */
package com.norlania.mechanicsbao.tools;

import android.content.Context;

public class LoginCheck {
	private static Context context;
	public LoginCheck(Context cxt) {
		this.context = cxt;
	}
	public static boolean loginCheck(){
		String username = SharedPreferencesConfig.getStringConfig(context,"username");
		boolean stat = false;
		if(!username.equals("")){
			stat = true;
		}
		return stat;
	}

	public static boolean loginCheck(Context cxt){
		context = cxt;
		return loginCheck();
	}

	public static boolean outLogin(Context cxt){
		context = cxt;
		return outLogin();
	}

	public static boolean outLogin(){
		SharedPreferencesConfig.saveStringConfig(context, "username", "");
		SharedPreferencesConfig.saveStringConfig(context, "nickname", "");
		SharedPreferencesConfig.saveStringConfig(context, "hdimg", "");
		return true;
	}
}

/*
 * Lazily created singleton for account flows. It reads saved profile fields from
 * SharedPreferencesConfig. It requests an SMS verification code while a 60-second countdown runs
 * on a caller's button. It posts register or password-recovery forms, reporting results by toast
 * and opening LoginActivity on success. The timer and button are instance fields set by
 * getCheckCode and read by TimeCount and timtStop, so timtStop acts only on the timer from the
 * latest getCheckCode call.
 */
package com.king.photo.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;
import android.widget.Button;

import com.norlania.mechanicsbao.net.NetworkUtil;
import com.norlania.mechanicsbao.tools.LogTools;
import com.norlania.mechanicsbao.tools.SharedPreferencesConfig;
import com.norlania.mechanicsbao.ui.login.LoginActivity;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginUtils
{
	private TimeCount time;
	private Button yanzhengma;
	private static LoginUtils LoginUtilsinstance = null;

	public static LoginUtils getInstance()
	{
		// The first call creates the instance; later calls return the same one.
		if (LoginUtilsinstance == null)
		{
			LoginUtilsinstance = new LoginUtils();
		}
		return LoginUtilsinstance;
	}
	
	/**
	 * 用于返回个人信息
	 */
	public HashMap<String, Object> getPersonDate(Context mContext){
		// Always returns these six keys, each holding whatever the config returns for it.
		HashMap<String, Object> personHashMap =  new HashMap<String, Object>();
		personHashMap.put("username", SharedPreferencesConfig.getStringConfig(mContext,"username"));
		personHashMap.put("nickname", SharedPreferencesConfig.getStringConfig(mContext,"nickname"));
		personHashMap.put("hdimg", SharedPreferencesConfig.getStringConfig(mContext,"hdimg"));
		personHashMap.put("sex", SharedPreferencesConfig.getStringConfig(mContext,"sex"));
		personHashMap.put("sign", SharedPreferencesConfig.getStringConfig(mContext,"sign"));
		personHashMap.put("address", SharedPreferencesConfig.getStringConfig(mContext,"address"));
		return personHashMap;
	}
	
	
	/**
	 * stop the countdown
	 */
	public void timtStop()
	{
		// time stays null until getCheckCode has run while online.
		if (time != null)
		{
			time.cancel();
		}
	}

	/**
	 * Inner (non-static) so it can reach the outer yanzhengma button.
	 */
	class TimeCount extends CountDownTimer
	{
		public TimeCount(long millisInFuture, long countDownInterval)
		{
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish()
		{
			yanzhengma.setText("重新验证");
			yanzhengma.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished)
		{
			// The button stays disabled during the countdown; integer division turns e.g. 59400 ms
			// into 59 seconds.
			yanzhengma.setClickable(false);
			yanzhengma.setText("请等待" + millisUntilFinished / 1000 + "秒");
		}
	}

	/**
	 * get register check code
	 * 
	 * @param tel
	 * @param context
	 * @param button
	 */
	public void getCheckCode(final String tel, final Context context, Button button)
	{
		// Locks the singleton so time and yanzhengma are replaced together.
		synchronized (this)
		{
			
			if(NetworkUtil.isOnline(context)){
				
				// 60000 ms total with a tick every 1000 ms, so the label counts down about once
				// per second.
				time = new TimeCount(60000, 1000);
				yanzhengma = button;
				String registerUrl = "http://app-server.example/api.php?op=sms";
				AsyncHttpClient dataHttp = new AsyncHttpClient();
				RequestParams params = new RequestParams();
				params.put("mobile", tel);
				// Requests give up after 5 seconds.
				dataHttp.setTimeout(1000 * 5);
				dataHttp.post(registerUrl, params, new AsyncHttpResponseHandler()
				{
					@Override
					public void onStart()
					{
						// The countdown starts when the request starts, before any reply.
						time.start();
					}
	
					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody)
					{
						try
						{
							JSONObject m = new JSONObject(new String(responseBody));
							int state = m.getInt("state");
							// Only state 1 means the code was sent; any other state shows the
							// expired-code message.
							if (state == 1)
							{
								MyToast.showToast(context, "验证码已经发送");
							} else
							{
								MyToast.showToast(context, "验证码已经失效");
							}
						} catch (JSONException e)
						{
							// cancel() alone does not call onFinish, so it is called by hand to
							// restore the button at once.
							time.cancel();
							time.onFinish();
							MyToast.showToast(context, "证码发送失败");
						}
					}
	
					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
							Throwable error)
					{
						// A failed HTTP request resets the button the same way, without a toast.
						time.cancel();
						time.onFinish();
					}
				});
				
			}else{
				// Offline: no request is sent and no countdown starts.
				LogTools.showToast(context,"网络连接失败");
			}
		}
	}

	/**
	 * register or forget the password
	 * 
	 * @param context
	 * @param rList
	 *            the values
	 * @param url
	 *            the url
	 */
	public void register(final Context context, final List<String> rList, final String url)
	{
		// Field names are matched to rList by index: rList[0] goes to username, [1] to password,
		// [2] to code.
		List<String> sList = new ArrayList<String>();
		sList.add("username");
		sList.add("password");
		sList.add("code");
		// Offline: nothing is sent and no message is shown.
		if(NetworkUtil.isOnline(context)){
			AsyncHttpClient sendPostDate = new AsyncHttpClient();
			RequestParams params = new RequestParams();
			for (int i = 0; i < rList.size(); i++)
			{
				params.put(sList.get(i), rList.get(i));
			}
	
			sendPostDate.post(url, params, new AsyncHttpResponseHandler()
			{
	
				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody)
				{
					String result = new String(responseBody);
					// An empty body ends handling silently.
					if (!result.equals(""))
					{
						try
						{
							JSONObject jsonObject = new JSONObject(new String(responseBody));
							int state = jsonObject.getInt("state");
							// State 1 is success: the toast depends on whether url is the
							// registration URL. Then LoginActivity opens and the caller closes, so
							// context must be an Activity.
							if (state == 1)
							{
								if (url.equals("https://app-server.example/index.php?m=mmapi&c=member&a=regin"))
								{
									MyToast.showToast(context, "注册成功！");
								} else
								{
									MyToast.showToast(context, "找回密码成功");
								}
								Intent intent = new Intent(context, LoginActivity.class);
								context.startActivity(intent);
								((Activity) context).finish();
							} else if (state == 101)
							{
								// For registration, state 101 means the number is already
								// registered.
								if (url.equals("https://app-server.example/index.php?m=mmapi&c=member&a=regin"))
								{
									MyToast.showToast(context, "此号码已经注册！");
								} else
								{
									MyToast.showToast(context, "找回密码失败");
								}
							} else
							{
								// Other states show a toast only for registration; the recovery
								// path stays silent.
								if (url.equals("https://app-server.example/index.php?m=mmapi&c=member&a=regin"))
								{
									MyToast.showToast(context, "注册失败！");
								}
							}
						} catch (JSONException e)
						{
							// A body that is not valid JSON counts as a failure for either flow.
							if (url.equals("https://app-server.example/index.php?m=mmapi&c=member&a=regin"))
							{
								MyToast.showToast(context, "注册失败,请重新注册");
							} else
							{
								MyToast.showToast(context, "找回密码失败");
							}
						}
					}
				}
	
				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error)
				{
					MyToast.showToast(context, "请求失败！网络错误");
				}
			});
			
		}
	}
}

/*
 * Registration screen that collects a nickname, phone number, password and SMS verification code,
 * and requires the agreement checkbox before submitting. Tapping the code button checks the phone
 * field and POSTs it to the SMS endpoint. A reply with state 1 starts a 60-second TimeCount, which
 * keeps that button unclickable and shows the seconds left. Tapping register runs sureAgrrement,
 * and only if every check passes does register() POST the four values; a state 1 reply opens
 * LoginActivity. Each request shows a progress dialog and closes it in both its success and
 * failure callbacks.
 */
package com.norlania.mechanicsbao.ui.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.norlania.mechanicsbao.R;
import com.norlania.mechanicsbao.base.BaseActivity;
import com.norlania.mechanicsbao.net.NetworkUtil;
import com.norlania.mechanicsbao.tools.LogTools;
import com.norlania.mechanicsbao.view.MyProgerssDialog;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册
 */
public class RegisterActivity extends BaseActivity {

	private Button btnRegister;// 注册
	private TextView tvHeadrigth;// 右边的
	private TextView tvHeadCent;// 注册
	private ImageView tvHeadLeft;// 返回
	private EditText edCod;// 验证码
	private EditText edName;// 用户名
	private EditText edPwd;// 用户密码
	private EditText edPhone;// 手机
	private Button yanzhengma;// 获取验证码
	/**
	 * Progress dialog for register(); created once in onCreate and reused for every submit.
	 */
	private MyProgerssDialog dialog;
	/**
	 * Countdown for the code button, created in onCreate and started only after the SMS request
	 * reports success.
	 */
	private TimeCount time;
	private CheckBox checksureAgrrement;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The no-title window feature is requested before setContentView, because window features
		// only take effect when requested before content is set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_regiser);
		inintView();
		dialog = new MyProgerssDialog(this);
		// 60000 ms in total with 1000 ms ticks, so the button label counts down once per second
		// for a minute.
		time = new TimeCount(60000, 1000);
	}

	/**
	 * Binds the views and routes their clicks to onClick; the header's left and right items are
	 * made visible and relabelled for this screen.
	 */
	private void inintView() {
		tvHeadLeft = (ImageView) findViewById(R.id.head_left);
		tvHeadCent = (TextView) findViewById(R.id.head_cent);
		tvHeadrigth = (TextView) findViewById(R.id.head_right);
		edCod = (EditText) findViewById(R.id.edcode);
		edName = (EditText) findViewById(R.id.edname);
		edPwd = (EditText) findViewById(R.id.edpwd);
		edPhone = (EditText) findViewById(R.id.edphone);
		btnRegister = (Button) findViewById(R.id.btn_register);
		yanzhengma = (Button) findViewById(R.id.yanzhengma);
		checksureAgrrement = (CheckBox) findViewById(R.id.check_red);
		TextView tvsure = (TextView) findViewById(R.id.tv_sure);
		tvsure.setOnClickListener(this);
		checksureAgrrement.setOnClickListener(this);
		yanzhengma.setOnClickListener(this);
		btnRegister.setOnClickListener(this);
		tvHeadCent.setOnClickListener(this);
		tvHeadLeft.setOnClickListener(this);
		tvHeadrigth.setOnClickListener(this);
		tvHeadLeft.setVisibility(View.VISIBLE);
		tvHeadrigth.setVisibility(View.VISIBLE);
		tvHeadCent.setText("注册");
		tvHeadrigth.setText("登录");
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.head_left:
			onBackPressed();
			break;
		case R.id.head_right:
			startActivity(new Intent(RegisterActivity.this, LoginActivity.class));
			break;
		case R.id.btn_register:
			LogTools.showlog("注册按钮点击");
			// register() is reached only when sureAgrrement reports all fields filled and the
			// agreement checked.
			if (sureAgrrement()) {
				register();
			}
			break;
		case R.id.yanzhengma:
			// An empty phone field and a number rejected by CheckPhone get different toasts; the
			// SMS request is sent only with a trimmed number that passes CheckPhone.
			if (edPhone.getText().toString().trim().equals("")) {
				Toast.makeText(RegisterActivity.this, "请输入你 的手机号码",
						Toast.LENGTH_LONG).show();
			} else {
				if (CheckPhone(edPhone)) {
					getCheckCode(edPhone.getText().toString().trim());
				} else {
					Toast.makeText(RegisterActivity.this, "请输入正确的手机号码！",
							Toast.LENGTH_LONG).show();
				}
			}
			break;
		case R.id.tv_sure:
			startActivity(new Intent(RegisterActivity.this,
					RegisterAgrrement.class));
			break;
		default:
			break;
		}
	}

	/**
	 * 验证用户注册的信息是否正确
	 * 
	 * @return
	 */
	private boolean sureAgrrement() {
		// Checks run in the order name, phone, password, code, agreement, and only the first
		// problem is reported; e.g. with the name and code both empty only the name toast shows,
		// and isCan stays false unless every check passes.
		boolean isCan = false;

		if (edName.getText().toString().trim().equals("")) {
			Toast.makeText(RegisterActivity.this, "请输入你 的名字",
					Toast.LENGTH_LONG).show();
		} else if (edPhone.getText().toString().trim().equals("")) {
			Toast.makeText(RegisterActivity.this, "请输入你 的手机号码",
					Toast.LENGTH_LONG).show();
		} else if (edPwd.getText().toString().trim().equals("")) {
			Toast.makeText(RegisterActivity.this, "请输入你 的密码",
					Toast.LENGTH_LONG).show();
		} else if (edCod.getText().toString().trim().equals("")) {
			Toast.makeText(RegisterActivity.this, "请输入验证码",
					Toast.LENGTH_LONG).show();
		} else if (checksureAgrrement.isChecked() == false) {
			Toast.makeText(RegisterActivity.this, "必须统一玩械宝注册协议",
					Toast.LENGTH_LONG).show();
		} else {
			isCan = true;
		}

		return isCan;

	}

	/**
	 * Dialog for the SMS request; getCheckCode replaces it on each call, and the SMS callbacks use
	 * this field rather than dialog.
	 */
	MyProgerssDialog progerssDialog;

	public void getCheckCode(String phone) {
		if (NetworkUtil.isOnline(this) == true) {
			progerssDialog = new MyProgerssDialog(RegisterActivity.this);
			AsyncHttpClient dataHttp = new AsyncHttpClient();
			String url = "http://appserver.example/api.php?op=sms";
			RequestParams params = new RequestParams();
			params.put("mobile", phone);
			// 5-second timeout for the SMS request; the failure callback only closes the dialog
			// and shows no message.
			dataHttp.setTimeout(5000);
			dataHttp.post(url, params, new AsyncHttpResponseHandler() {

				@Override
				public void onStart() {
					progerssDialog.SetMessage("正在请求中");
					progerssDialog.showDialog();
				};

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						byte[] responseBody) {
					Log.i("mechanicsbao", "--" + new String(responseBody));
					progerssDialog.dismissDialog();
					try {
						JSONObject json = new JSONObject(
								new String(responseBody));
						// Only state 1 starts the countdown; a body that is not JSON or lacks
						// state ends in the catch with the dialog already closed and no toast.
						if (json.getInt("state") == 1) {
							LogTools.showToast(RegisterActivity.this, "验证码已经发送");
							time.start();
						} else {
							LogTools.showToast(RegisterActivity.this, "验证码获取失败");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						byte[] responseBody, Throwable error) {
					progerssDialog.dismissDialog();
				}
			});
		} else {
			LogTools.showToast(RegisterActivity.this, "验证码已经失败");
		}
	}

	/** 提交注册信息 */
	private void register() {
		// sList holds the form keys and rList the values at the same index, so both must be
		// extended together; e.g. index 2 pairs password with the trimmed password field.
		List<String> sList = new ArrayList<String>();
		List<String> rList = new ArrayList<String>();
		sList.add("nickname");
		sList.add("username");
		sList.add("password");
		sList.add("code");
		rList.add(edName.getText().toString().trim());
		rList.add(edPhone.getText().toString().trim());
		rList.add(edPwd.getText().toString().trim());
		rList.add(edCod.getText().toString().trim());
		// When offline nothing is sent and no message is shown.
		if (NetworkUtil.isOnline(this) == true) {
			dialog.SetMessage("正在请求中");
			dialog.showDialog();
			AsyncHttpClient sendPostDate = new AsyncHttpClient();
			RequestParams params = new RequestParams();
			for (int i = 0; i < rList.size(); i++) {
				// 只记录参数名，不记录密码等参数值
				LogTools.showlog("strList-->>" + sList.get(i));
				params.put(sList.get(i), rList.get(i));
			}
			String url = "https://appserver.example/index.php?m=mmapi&c=member&a=regin";
			sendPostDate.post(url, params, new AsyncHttpResponseHandler() {

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						byte[] responseBody) {
					dialog.dismissDialog();
					LogTools.showlog("响应：" + new String(responseBody));
					// An empty body only closes the dialog; a state 1 reply opens LoginActivity
					// without finishing this screen, and any other state shows the failure toast.
					if (!new String(responseBody).equals("")) {
						try {
							JSONObject object = new JSONObject(new String(responseBody));
							if(object.getInt("state")==1){
								LogTools.showToast(RegisterActivity.this, "注册成功！");
								startActivity(
										new Intent(RegisterActivity.this, LoginActivity.class));
							}else {
								LogTools.showToast(RegisterActivity.this, "注册失败！");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						byte[] responseBody, Throwable error) {
					dialog.dismissDialog();
					LogTools.showToast(RegisterActivity.this, "请求失败！-code=地址错误！");
				}
			});
		}
	}

	// 计时器
	class TimeCount extends CountDownTimer {

		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔

		}

		@Override
		public void onFinish() {
			// When the minute is up the button is made clickable again with retry text.
			yanzhengma.setText("重新验证");
			yanzhengma.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Clickability is cleared on every tick, so the button stays locked for the whole run;
			// the label shows whole seconds, e.g. 42500 ms left shows 42.
			yanzhengma.setClickable(false);
			yanzhengma.setText("请等待" + millisUntilFinished / 1000 + "秒");
		}
	}
}

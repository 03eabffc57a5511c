/*
 * Drives the password-recovery screen by reusing the registration layout, hiding the parts
 * recovery does not need and relabelling the submit button. The verification-code button calls
 * getCheckCode, which posts the phone number to the SMS endpoint. A reply with state 1 starts the
 * TimeCount countdown, which blocks and relabels that button for 60 seconds. The submit button
 * checks that password, phone and code are filled in, then register() posts nickname, username,
 * password and code to the findpwd endpoint. A reply with state 1 opens LoginActivity.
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
import android.widget.LinearLayout;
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
 * 忘记密码
 * 
 */
public class ForgetPwdActivity extends BaseActivity {

	private EditText edCod;
	/**
	 * Sent as "nickname" by register(), but onClick does not require it to be filled in.
	 */
	private EditText edName;
	private EditText edPwd;
	private EditText edPhone;
	private Button btnRegister;

	private ImageView tvHeadLeft;
	private TextView tvHeadCent;
	private TextView tvHeadrigth;
	/**
	 * Progress dialog for register() only; getCheckCode uses the separate progerssDialog field.
	 */
	private MyProgerssDialog dialog;
	private Button yanzhengma;
	/**
	 * Created once in onCreate, so the SMS success callback can call start() on it later.
	 */
	private TimeCount time;
	private CheckBox eCheckBox;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must run before setContentView, because Android rejects window feature requests after
		// the content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		// Shares the registration layout; inintView hides and relabels the views that recovery
		// does not use.
		setContentView(R.layout.activity_regiser);
		inintView();
		dialog = new MyProgerssDialog(this);
		// 60000 ms in total with a tick every 1000 ms, so the code button counts down about 60
		// seconds.
		time = new TimeCount(60000, 1000);
	}

	private void inintView() {

		// Hides the lin_del container for this screen.
		LinearLayout mLinearLayout = (LinearLayout) findViewById(R.id.lin_del);
		mLinearLayout.setVisibility(View.GONE);

		tvHeadLeft = (ImageView) findViewById(R.id.head_left);
		tvHeadCent = (TextView) findViewById(R.id.head_cent);
		tvHeadrigth = (TextView) findViewById(R.id.head_right);

		edCod = (EditText) findViewById(R.id.edcode);
		edName = (EditText) findViewById(R.id.edname);
		edPwd = (EditText) findViewById(R.id.edpwd);
		edPhone = (EditText) findViewById(R.id.edphone);

		btnRegister = (Button) findViewById(R.id.btn_register);
		btnRegister.setText("找回密码");
		TextView tv = (TextView) findViewById(R.id.tv_sure);
		tv.setVisibility(View.INVISIBLE);
		eCheckBox = (CheckBox) findViewById(R.id.check_red);
		eCheckBox.setVisibility(View.INVISIBLE);
		yanzhengma = (Button) findViewById(R.id.yanzhengma);
		// This activity itself is the click listener, so all these views are routed through
		// onClick by their ids.
		yanzhengma.setOnClickListener(this);
		btnRegister.setOnClickListener(this);
		tvHeadCent.setOnClickListener(this);
		tvHeadLeft.setOnClickListener(this);
		tvHeadrigth.setOnClickListener(this);

		tvHeadLeft.setVisibility(View.VISIBLE);
		tvHeadrigth.setVisibility(View.INVISIBLE);
		tvHeadCent.setText("忘记密码");

	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btn_register:
			LogTools.showlog("注册按钮点击");
			// Only password, phone and code are checked, and only for an exact empty string, so a
			// value of just spaces passes here but is trimmed to empty in register().
			if (!edPwd.getText().toString().equals("")
					&& !edPhone.getText().toString().equals("")
					&& !edCod.getText().toString().equals("")) {
				register();
			} else {
				Toast.makeText(this, "请填写完整信息再提交！", Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.head_left:
			onBackPressed();
			break;
		case R.id.head_right:
			startActivity(new Intent(this, LoginActivity.class));
			break;
		case R.id.yanzhengma:
			// CheckPhone is inherited; the code request is sent only when it returns true, and the
			// trimmed phone number is what gets posted.
			if (CheckPhone(edPhone)) {
				getCheckCode(edPhone.getText().toString().trim());
			} else {
				Toast.makeText(this, "请输入正确的手机号码！", Toast.LENGTH_LONG).show();
			}

		default:
			break;
		}
	}

	/**
	 * 获取验证码
	 * 
	 * @param phone
	 *            手机号
	 */
	public void getCheckCode(String phone) {
		if (NetworkUtil.isOnline(this)) {
			// A new dialog is built on every request and replaces any earlier one in this field.
			progerssDialog = new MyProgerssDialog(this);
			AsyncHttpClient dataHttp = new AsyncHttpClient();
			String url = "http://service.example/api.php?op=sms";
			RequestParams paramsRequestParams = new RequestParams();
			paramsRequestParams.put("mobile", phone);
			// Timeout of 5000 ms; a timeout ends in onFailure, which only closes the dialog.
			dataHttp.setTimeout(5000);
			dataHttp.post(url, paramsRequestParams, new AsyncHttpResponseHandler() {
				@Override
				public void onStart() {
					progerssDialog.SetMessage("正在请求中");
					progerssDialog.showDialog();
				}
				
				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					Log.i("norlania", "--" + new String(responseBody));
					progerssDialog.dismissDialog();
					try {
						JSONObject object = new JSONObject(new String(responseBody));
						// getInt throws JSONException when "state" is missing; that is caught
						// below and only printed, so the user sees no message.
						if (object.getInt("state") == 1) {
							LogTools.showToast(ForgetPwdActivity.this, "验证码已经发送");
							// The countdown starts only after the server confirms the send, so a
							// failed send leaves the button usable.
							time.start();
						} else {
							LogTools.showToast(ForgetPwdActivity.this, "验证码已经失败");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
						Throwable error) {
					progerssDialog.dismissDialog();
				}
			});
		} else {
			// Offline, no request is made and the same failure toast is shown.
			LogTools.showToast(ForgetPwdActivity.this, "验证码已经失败");
		}
	}
	
	MyProgerssDialog progerssDialog;

	/**
	 * 找回密码
	 */
	private void register() {

		// sList holds the keys and rList the values at matching indexes; the loop below pairs them
		// by position, so both lists must stay in the same order and length.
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
		// When offline, nothing is sent and no message appears.
		if (NetworkUtil.isOnline(this)) {
			dialog.SetMessage("正在请求中");
			dialog.showDialog();

			AsyncHttpClient sendPostDate = new AsyncHttpClient();
			RequestParams params = new RequestParams();
			for (int i = 0; i < rList.size(); i++) {
				LogTools.showlog("strList-->>" + sList.get(i));
				params.put(sList.get(i), rList.get(i));

			}
			String path = "https://service.example/index.php?m=mmapi&c=member&a=findpwd";
			sendPostDate.post(path, params, new AsyncHttpResponseHandler() {

				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					dialog.dismissDialog();
					LogTools.showlog("响应：" + new String(responseBody));

					// An empty body skips parsing, and the user gets no message.
					if (!new String(responseBody).equals("")) {
						try {
							JSONObject object = new JSONObject(
									new String(responseBody));
							if (object.getInt("state") == 1) {
								LogTools.showToast(ForgetPwdActivity.this,
										"找回密码成功！");
								// On success LoginActivity is opened, but this activity is not
								// finished, so it stays on the back stack.
								startActivity(new Intent(ForgetPwdActivity.this,LoginActivity.class));
							} else {
								LogTools.showToast(ForgetPwdActivity.this, "找回密码失败");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
						Throwable error) {

					dialog.dismissDialog();
					LogTools.showToast(ForgetPwdActivity.this,
							"请求失败！-code=地址错误！");
				}
			});

		}
	}
	
	/**
	 * 计时器
	 * 
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			yanzhengma.setText("重新验证");
			yanzhengma.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			// Blocks the button on every tick and shows whole seconds by integer division, for
			// example 45300 ms gives "请等待45秒".
			yanzhengma.setClickable(false);
			yanzhengma.setText("请等待" + millisUntilFinished / 1000 + "秒");
		}
	}
}

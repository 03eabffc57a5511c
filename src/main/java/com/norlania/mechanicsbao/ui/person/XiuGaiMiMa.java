/*
 * Lets a signed-in user change their password. The layout's three fields are read, check()
 * validates them, and a confirmed click posts the stored username with the old and new passwords.
 * A progress dialog built in onCreate is shown when the request starts and dismissed on either
 * outcome. On a JSON reply whose state is 1 the session is cleared, the application's exit routine
 * runs and the login screen is started; any other reply changes nothing on screen.
 */
package com.norlania.mechanicsbao.ui.person;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.norlania.mechanicsbao.R;
import com.norlania.mechanicsbao.base.BaseActivity;
import com.norlania.mechanicsbao.base.MechanicsApplication;
import com.norlania.mechanicsbao.net.NetworkUtil;
import com.norlania.mechanicsbao.tools.LogTools;
import com.norlania.mechanicsbao.tools.LoginCheck;
import com.norlania.mechanicsbao.tools.SharedPreferencesConfig;
import com.norlania.mechanicsbao.ui.login.LoginActivity;
import com.norlania.mechanicsbao.view.MyProgerssDialog;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class XiuGaiMiMa extends BaseActivity {
	private ImageView tvHeadLeft;
	private TextView tvHeadCent;
	private TextView tvHeadrigth;
	private EditText edOldPwd,edNewPwd,edTwoPwd;
	private Button btnChange;
	private MyProgerssDialog dialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The title bar must be dropped before setContentView, because Android rejects window
		// feature requests once content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_xiugaimima);
		// Views are bound before the dialog is made, and both onClick and PostNetDate rely on
		// these fields being set.
		inintView();
		dialog=new MyProgerssDialog(this);
		dialog.SetMessage("修改中...");
	}
	/**
	 * The header views and the button all route clicks to this activity's onClick; the centre
	 * title and the right header view fall through to its default branch.
	 */
	private void inintView() {
		tvHeadLeft = (ImageView) findViewById(R.id.head_left);
		tvHeadCent = (TextView) findViewById(R.id.head_cent);
		tvHeadrigth = (TextView) findViewById(R.id.head_right);
		tvHeadCent.setOnClickListener(this);
		tvHeadLeft.setOnClickListener(this);
		tvHeadrigth.setOnClickListener(this);
		tvHeadLeft.setVisibility(View.VISIBLE);
		tvHeadrigth.setVisibility(View.INVISIBLE);
		tvHeadCent.setText("修改密码");
		btnChange=(Button) findViewById(R.id.surechange);
		btnChange.setOnClickListener(this);
		edOldPwd=(EditText) findViewById(R.id.edodlpwd);
		edNewPwd=(EditText) findViewById(R.id.ednewpwd);
		edTwoPwd=(EditText) findViewById(R.id.edtwonew);
	}
	/**
	 * Returns true only when all three fields are filled, the new password differs from the old
	 * one and both new entries match. Empty fields fail without a message here, while the two
	 * mismatch cases show their own toast first.
	 */
	private boolean check() {
		boolean a=false;
		if(edOldPwd.getText().toString().equals("")||edNewPwd.getText().toString().equals("")||edTwoPwd.getText().toString().equals(""))
		{
			
		}else {
			if(edOldPwd.getText().toString().equals(edNewPwd.getText().toString())){
				Toast.makeText(this, "原密码和新密码必须不一致！",Toast.LENGTH_LONG).show();
			}else if(!edNewPwd.getText().toString().equals(edTwoPwd.getText().toString())){
				Toast.makeText(this, "两次输入的新密码不一致！",Toast.LENGTH_LONG).show();
			}else {
				a=true;
			}
		}
		return a;
	}
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.surechange:
			// Any false result from check() reaches the else branch, so a mismatch shows this
			// toast after check()'s own.
			if(check()){
				PostNetDate();
			}else {
				LogTools.showToast(this, "请填写完整");
			}
			break;
		case R.id.head_left:
			onBackPressed();
			break;
		default:
			break;
		}
	}
	
	private void PostNetDate() {
		// When the device is offline nothing is sent and no message appears.
		if(NetworkUtil.isOnline(this)){
			AsyncHttpClient httpClient=new AsyncHttpClient();
			RequestParams params=new RequestParams();
			params.put("username", SharedPreferencesConfig.getStringConfig(this, "username"));
			params.put("password", edOldPwd.getText().toString()+"");
			params.put("newpassword",edNewPwd.getText().toString()+"");
			httpClient.post("https://api.example/index.php?m=mmapi&c=member&a=updpwd", params, new AsyncHttpResponseHandler(){
				public void onStart() {
					super.onStart();
					dialog.showDialog();
				};
				@Override
				public void onSuccess(int statusCode, Header[] headers,byte[] responseBody) {
					dialog.dismissDialog();
					LogTools.showlog("--"+new String(responseBody));
					// An empty body is ignored. Otherwise the body must be a JSON object with an
					// integer state, and a parse failure is only printed.
					if(!new String(responseBody).equals("")){
						try {
							JSONObject jsonObject=new JSONObject(new String(responseBody));
							// Only state 1 counts as success. The session is cleared and the
							// application's exit routine runs before LoginActivity is started; any
							// other state leaves the screen as it is.
							if(jsonObject.getInt("state")==1){
								LogTools.showToast(XiuGaiMiMa.this, "修改成功！");
	        					LoginCheck.outLogin();
	        					MechanicsApplication.getInstance().exit();
	        					Intent intent=new Intent(XiuGaiMiMa.this, LoginActivity.class);
	        					startActivity(intent);
	        				}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
				@Override
				public void onFailure(int statusCode, Header[] headers,byte[] responseBody, Throwable error) {
					dialog.dismissDialog();
				}
			});
		}
	}
}

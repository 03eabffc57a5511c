/*
 * Shows one person-style entry (name, sex, birthday, education, salary and similar keys) passed as
 * a JSON string in the launching Intent, with the same three actions as IndexQiuZhiInfo. inintView
 * binds the views, then loaddate fills them and stores the entry id, phone and username in fields.
 * onClick uses those fields to open UserPerson, dial the phone or post a favourite through collet.
 * Each of those three actions is gated on LoginCheck and sends the user to LoginActivity when it
 * fails.
 */
package com.norlania.mechanicsbao.ui.index.info;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.norlania.mechanicsbao.R;
import com.norlania.mechanicsbao.base.BaseActivity;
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

public class IndexZhaoPingInfo extends BaseActivity {
	private ImageView tvHeadLeft;
	private TextView tvHeadCent;
	private TextView tvHeadrigth;
	private Button btnPhonenum;
	private TextView tvZhiWei;
	private TextView tvname;
	private TextView tvaddres;
	private TextView tvphonnum;
	private TextView tvjingyan;
	private TextView tvrenshi;
	private TextView tvzwtye;
	private TextView tvleibie;
	private TextView tvtjingyan;
	private TextView tvyaoqiu;
	/**
	 * strid, phonenum and usernamestr are written only by loaddate, and stay null if parsing stops
	 * before their keys.
	 */
	private String strid;
	private TextView tvfphonenum;
	private String phonenum;
	private Button btnUser;
	private String usernamestr;
	MyProgerssDialog myProgerssDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Has to run before setContentView, since Android rejects feature requests once content is
		// set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_index_zhaoping_info);
		inintView();
		// Order matters: loaddate fills views that inintView has just looked up.
		loaddate();
	}

	private void inintView() {
		btnUser = (Button) findViewById(R.id.calluser);
		btnUser.setOnClickListener(this);
		
		tvHeadLeft = (ImageView) findViewById(R.id.head_left);
		tvHeadCent = (TextView) findViewById(R.id.head_cent);
		tvHeadrigth = (TextView) findViewById(R.id.head_right);
		
		tvHeadLeft.setVisibility(View.VISIBLE);
		tvHeadrigth.setVisibility(View.VISIBLE);
		// Only the back arrow and the right text get listeners here; the centre title is not
		// clickable.
		tvHeadLeft.setOnClickListener(this);
		tvHeadrigth.setOnClickListener(this);
		tvHeadrigth.setText("收藏");
		tvHeadCent.setText("招聘详情");
		
		
		tvZhiWei = (TextView) findViewById(R.id.tvzhiwei);
		tvname = (TextView) findViewById(R.id.tvname);
		tvaddres = (TextView) findViewById(R.id.tvaddres);
		tvphonnum = (TextView) findViewById(R.id.tvphonenum);
		tvjingyan = (TextView) findViewById(R.id.tvjingyan);
		tvrenshi = (TextView) findViewById(R.id.renshu);
		tvzwtye = (TextView) findViewById(R.id.zhiwei);
		tvyaoqiu = (TextView) findViewById(R.id.yaoqiu);
		tvleibie = (TextView) findViewById(R.id.leibie);
		tvtjingyan = (TextView) findViewById(R.id.jingyan);
		
		btnPhonenum = (Button) findViewById(R.id.btnphone);
		btnPhonenum.setOnClickListener(this);
		tvfphonenum = (TextView) findViewById(R.id.tvfphonenum);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.calluser:
			// The login state is read through the static loginCheck after a LoginCheck is built
			// for this activity. A failed check opens LoginActivity, and the original action is
			// not resumed afterwards.
			new LoginCheck(this);
			if (LoginCheck.loginCheck()) {
				Intent btnintent = new Intent(this, UserPerson.class);
				btnintent.putExtra("username", usernamestr);
				this.startActivity(btnintent);
			}else {
				LogTools.showToast(this, "请先登录！");
				startActivity(new Intent(this,LoginActivity.class));
			}	
			break;
		case R.id.btnphone:
			new LoginCheck(this);
			if (LoginCheck.loginCheck()) {
				callPhone(phonenum);
			}else {
				LogTools.showToast(this, "请先登录！");
				startActivity(new Intent(this,LoginActivity.class));
			}
			break;
		case R.id.head_left:
			this.onBackPressed();
			
			break;
		case R.id.head_right:
			new LoginCheck(this);
			if (LoginCheck.loginCheck()) {
				collet();
			}else {
				LogTools.showToast(this, "请先登录！");
				startActivity(new Intent(this,LoginActivity.class));
			}
			break;
		default:
			break;
		}
	}
	
	public void callPhone(String phoneNum) {
		// ACTION_CALL dials at once and depends on the CALL_PHONE permission; "12345" becomes
		// tel:12345.
		Intent intent2 = new Intent(Intent.ACTION_CALL,
				Uri.parse("tel:" + phoneNum));
		startActivity(intent2);
	}

	private void loaddate() {
		try {
			// "title" is read first only for logging, yet a missing "title" makes getString throw
			// and skips every view below, because all reads share one try.
			JSONObject jsonObject  = new JSONObject(this.getIntent().getStringExtra("date"));
			LogTools.showlog(""+jsonObject.getString("title"));
			
			// The view fields keep the names from the other detail layout, so tvZhiWei shows
			// "name", tvname "sex", tvaddres "brithday" and so on.
			tvZhiWei.setText(""+jsonObject.getString("name"));
			tvname.setText(""+jsonObject.getString("sex"));
			tvaddres.setText(""+jsonObject.getString("brithday"));
			tvphonnum.setText(""+jsonObject.getString("household"));
			tvjingyan.setText(""+jsonObject.getString("educational"));
			
			// A salary of "3000" is shown as "3000元"; jobback gets the "年" suffix the same way.
			tvrenshi.setText("" + jsonObject.getString("salary")+"元");
			tvzwtye.setText(""+jsonObject.getString("workplace"));
			strid = jsonObject.getString("id");
			tvleibie.setText(""+jsonObject.getString("hytype"));
			tvtjingyan.setText(""+jsonObject.getString("jobback")+"年");
			tvyaoqiu.setText(""+jsonObject.getString("jobtype"));
			phonenum = jsonObject.getString("phone");
			// Name and phone are joined by a colon, e.g. "X" and "123" give "X:123".
			tvfphonenum.setText(jsonObject.getString("name")+":"+phonenum);
			usernamestr = jsonObject.getString("username");
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}

	private void collet(){
		// Without a connection the method returns silently.
		if (NetworkUtil.isOnline(this)) {
			myProgerssDialog = new MyProgerssDialog(this);
			myProgerssDialog.SetMessage("收藏中...");
			AsyncHttpClient client = new AsyncHttpClient();
			RequestParams params = new RequestParams();
			// Type 10 marks this kind of entry; the favourite is stored for the username kept in
			// SharedPreferences.
			params.put("type", 10);
			params.put("username", SharedPreferencesConfig.getStringConfig(IndexZhaoPingInfo.this, "username"));
			params.put("id", strid);
			LogTools.showlog("--提交参数:" + params.toString());
			client.post("http://api.example/index.php?m=mmapi&c=member&a=suresol", params,
					new AsyncHttpResponseHandler() {
						@Override
						public void onStart() {
							super.onStart();
							// showDialog runs on start, and each of the two result callbacks
							// dismisses the dialog.
							myProgerssDialog.showDialog();
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] responseBody) {
							myProgerssDialog.dismissDialog();
							LogTools.showlog("--" + new String(responseBody));
							// An empty response closes the dialog without any toast.
							if(!new String(responseBody).equals("")){		
								try {
									int state = new JSONObject(new String(responseBody)).getInt("state");
									// State 1 shows success and any other value shows the
									// already-favourited toast; JSON without "state", or a body
									// that is not JSON, shows the failure toast.
									if (state == 1) {
										LogTools.showToast(IndexZhaoPingInfo.this, "收藏成功！");
									}else {
										LogTools.showToast(IndexZhaoPingInfo.this, "已经收藏！");
									}
								} catch (JSONException e) {
									e.printStackTrace();
									LogTools.showToast(IndexZhaoPingInfo.this, "收藏失败！");
								}
								
							}
						}
						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] responseBody, Throwable error) {
							myProgerssDialog.dismissDialog();
							LogTools.showToast(IndexZhaoPingInfo.this, "收藏失败！");
							
						}
					});
		}
	}
	
}

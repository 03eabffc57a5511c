/*
 * Shows one listing that arrives as a JSON string in the launching Intent, and offers three
 * actions on it. onCreate first binds the views in inintView, then loaddate parses the JSON, fills
 * the views and keeps the entry id, phone and poster username in fields. Click handling reads
 * those fields: the username button opens UserPerson, the call button dials the phone, and the
 * header's right text posts a favourite request through collet. Each of these three actions runs
 * only when LoginCheck passes; otherwise a toast appears and LoginActivity is opened.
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

public class IndexQiuZhiInfo extends BaseActivity {
	private ImageView tvHeadLeft;
	private TextView tvHeadCent;
	private TextView tvHeadrigth;
	private TextView tvphonnum;
	private Button btnCallPhone;
	private TextView tvZhiWei;
	private Button btnUser;
	private TextView tvname;
	private TextView tvaddres;
	private TextView tvdianhphonnum;
	private TextView tvjingyan;
	private TextView tvrenshi;
	private TextView tvzwtye;
	private TextView tvyaoqiu;
	private TextView liangd;
	private TextView tvPhone;
	/**
	 * Set by loaddate and read later by the click handlers: the id goes into the favourite
	 * request, the phone into the call and the username into the profile screen. Each stays null
	 * if parsing stops before its key is read.
	 */
	private String idString;
	private String strphonenum;
	private String usernameString;
	MyProgerssDialog myProgerssDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView, or it throws at
		// runtime.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_index_qiuzhi_info);
		// inintView has to come first because loaddate writes into the views it looks up.
		inintView();
		loaddate();
	}

	private void inintView() {
		tvHeadLeft = (ImageView) findViewById(R.id.head_left);
		tvHeadCent = (TextView) findViewById(R.id.head_cent);
		tvHeadrigth = (TextView) findViewById(R.id.head_right);
		
		btnUser = (Button) findViewById(R.id.btnusername);
		btnUser.setOnClickListener(this);
		
		
		tvHeadLeft.setVisibility(View.VISIBLE);
		tvHeadrigth.setVisibility(View.VISIBLE);
		// The centre title gets a listener, but onClick has no case for head_cent, so its clicks
		// reach only super.onClick and the default branch.
		tvHeadCent.setOnClickListener(this);
		tvHeadLeft.setOnClickListener(this);
		tvHeadrigth.setOnClickListener(this);
		tvHeadrigth.setText("收藏");
		tvHeadCent.setText("求职详情");
		
		tvphonnum =(TextView) findViewById(R.id.tvphonenum);
		btnCallPhone = (Button) findViewById(R.id.callphone);
		btnCallPhone.setOnClickListener(this);
		tvZhiWei = (TextView) findViewById(R.id.tvzhiwei);
		tvname = (TextView) findViewById(R.id.tvname);
		tvaddres = (TextView) findViewById(R.id.tvaddres);
		tvdianhphonnum = (TextView) findViewById(R.id.dianhuphonenum);
		tvjingyan = (TextView) findViewById(R.id.tvjingyan);
		tvrenshi = (TextView) findViewById(R.id.renshu);
		tvzwtye = (TextView) findViewById(R.id.zhiwei);
		tvyaoqiu = (TextView) findViewById(R.id.yaoqiu);
		liangd = (TextView) findViewById(R.id.liangd);
		
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btnusername:
			// The check builds a LoginCheck for this activity and then asks the static loginCheck.
			// On failure nothing is queued, so after logging in the user has to tap again.
			new LoginCheck(this);
			if (LoginCheck.loginCheck()) {
				Intent btnintent = new Intent(this, UserPerson.class);
				// UserPerson reads this "username" extra to fetch the profile it shows.
				btnintent.putExtra("username", usernameString);
				this.startActivity(btnintent);
			}else {
				LogTools.showToast(this, "请先登录！");
				startActivity(new Intent(this,LoginActivity.class));
			}
			break;
		case R.id.callphone:
			new LoginCheck(this);
			if (LoginCheck.loginCheck()) {
				callPhone(strphonenum);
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
		// ACTION_CALL places the call directly instead of opening the dialler, which needs the
		// CALL_PHONE permission; a phone of "12345" becomes the URI tel:12345.
		Intent intent2 = new Intent(Intent.ACTION_CALL,
				Uri.parse("tel:" + phoneNum));
		startActivity(intent2);
	}

	/**加载数据
	 * 
	 * */
	private void loaddate() {
		try {
			// The entry comes in the "date" extra. getString throws JSONException on a missing
			// key, and all reads share one try, so the first missing key leaves that view and
			// every later one unset.
			JSONObject jsonObject = new JSONObject(this.getIntent().getStringExtra("date"));
			LogTools.showlog(""+jsonObject.getString("title"));
			
			tvZhiWei.setText(""+jsonObject.getString("title"));
			tvname.setText(""+jsonObject.getString("companyname"));
			tvaddres.setText(""+jsonObject.getString("place"));
			
			// This view shows the inputtime value; the phone number itself goes into
			// tvdianhphonnum.
			tvphonnum.setText(""+jsonObject.getString("inputtime"));
			
			// A unit suffix is appended, so a workback of "3" is displayed as "3年".
			tvjingyan.setText("" + jsonObject.getString("workback") + "年");
			tvrenshi.setText("" + jsonObject.getString("numbers") + "人");
			tvzwtye.setText("" + jsonObject.getString("jobtype"));
			liangd.setText("" + jsonObject.getString("highlights"));
			tvyaoqiu.setText("" + jsonObject.getString("content"));
			idString = jsonObject.getString("id");
			strphonenum = jsonObject.getString("phone");
			// Shows company and phone joined by a colon, e.g. "X" and "123" give "X:123".
			tvdianhphonnum.setText(jsonObject.getString("companyname")+":"+strphonenum);
			usernameString =jsonObject.getString("username");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}

	private void collet(){
		// When offline, nothing is sent and no message appears.
		if (NetworkUtil.isOnline(this)) {
			myProgerssDialog = new MyProgerssDialog(this);
			myProgerssDialog.SetMessage("收藏中...");
			AsyncHttpClient client = new AsyncHttpClient();
			RequestParams params = new RequestParams();
			// This screen sends type 11; IndexZhaoPingInfo posts type 10 to the same endpoint.
			params.put("type", 11);
			params.put("username", SharedPreferencesConfig.getStringConfig(IndexQiuZhiInfo.this, "username"));
			params.put("id", idString);
			LogTools.showlog("--提交参数:" + params.toString());
			client.post("http://api.example/index.php?m=mmapi&c=member&a=suresol", params,
					new AsyncHttpResponseHandler() {
						@Override
						public void onStart() {
							super.onStart();
							// The dialog opens when the request starts, and both onSuccess and
							// onFailure dismiss it.
							myProgerssDialog.showDialog();
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] responseBody) {
							myProgerssDialog.dismissDialog();
							LogTools.showlog("--" + new String(responseBody));
							// An empty body only dismisses the dialog, with no toast.
							if(!new String(responseBody).equals("")){		
								try {
									int state = new JSONObject(new String(responseBody)).getInt("state");
									// State 1 gives the success toast and any other state the
									// already-favourited toast; a body that isn't JSON or lacks
									// "state" falls into the catch and shows the failure toast.
									if (state == 1) {
										LogTools.showToast(IndexQiuZhiInfo.this, "收藏成功！");
									}else {
										LogTools.showToast(IndexQiuZhiInfo.this, "已经收藏！");
									}
								} catch (JSONException e) {
									e.printStackTrace();
									LogTools.showToast(IndexQiuZhiInfo.this, "收藏失败！");
								}
							}
						}
						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] responseBody, Throwable error) {
							myProgerssDialog.dismissDialog();
							LogTools.showToast(IndexQiuZhiInfo.this, "收藏失败！");
							
						}
					});
		}
	}
	
}

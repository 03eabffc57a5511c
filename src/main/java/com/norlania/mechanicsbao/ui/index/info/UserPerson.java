/*
 * Shows another user's profile, fetched from the server by the username passed in the launching
 * Intent. onCreate reads that username first, then ininView binds the views and builds the title
 * from it, then getNetDate posts the username and fills the views when the reply's state is 1. The
 * back arrow is its only click action.
 */
package com.norlania.mechanicsbao.ui.index.info;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.norlania.mechanicsbao.R;
import com.norlania.mechanicsbao.base.BaseActivity;
import com.norlania.mechanicsbao.net.NetworkUtil;
import com.norlania.mechanicsbao.tools.LogTools;
import com.norlania.mechanicsbao.tools.Utils;
import com.norlania.mechanicsbao.view.CircleImageView;
import com.norlania.mechanicsbao.view.MyProgerssDialog;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class UserPerson extends BaseActivity {
	private ImageView head_left;
	private TextView tvHeadCent;
	private ImageView ivLoginHead;
	private TextView tvName;
	private TextView tvnumphone;
	private TextView tvaddress;
	private TextView tvsex;
	private TextView tvsigen;
	private String usernameString;
	MyProgerssDialog myProgerssDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.userperson_activity);
		// String concatenation turns a missing "username" value into the text "null", which is
		// then both displayed and sent.
		usernameString = ""+getIntent().getExtras().get("username");
		// Must follow the username read, since ininView puts the username into the header title.
		ininView();
		getNetDate();
	}
	private void ininView() {
		head_left = (ImageView) findViewById(R.id.head_left);
		head_left.setVisibility(View.VISIBLE);
		head_left.setOnClickListener(this);
		ivLoginHead = (ImageView) findViewById(R.id.person_info_head_image);
		tvHeadCent = (TextView) findViewById(R.id.head_cent);
		// The header reads the username followed by a fixed suffix, e.g. "alice" gives "alice资料".
		tvHeadCent.setText(usernameString + "资料");
		tvName = (TextView) findViewById(R.id.person_info_name);
		tvnumphone = (TextView) findViewById(R.id.person_info_phone);
		tvaddress = (TextView) findViewById(R.id.person_info_addres);
		tvsex = (TextView) findViewById(R.id.tvsex);
		
		tvsigen = (TextView) findViewById(R.id.person_info_hobery);
		
		
	}
	@Override
	public void onClick(View v) {
		// Only the back arrow is handled, and clicks are not passed on to super.onClick as the
		// other detail screens do.
		switch (v.getId()) {
		case R.id.head_left:
			this.onBackPressed();
			break;

		default:
			break;
		}
	}
	
	/**
	 * 获取用户资料
	 * */
	private void getNetDate() {
		// Offline, no request is made and the views keep their layout defaults.
		if (NetworkUtil.isOnline(this)) {
			myProgerssDialog = new MyProgerssDialog(this);
			myProgerssDialog.SetMessage("加载中...");
			AsyncHttpClient client = new AsyncHttpClient();
			RequestParams params = new RequestParams();
			params.put("username", usernameString);
			
			client.post("http://api.example/index.php?m=mmapi&c=member&a=userinfo", params,
					new AsyncHttpResponseHandler() {
						@Override
						public void onStart() {
							// The dialog is shown at request start and dismissed in both onSuccess
							// and onFailure.
							myProgerssDialog.showDialog();
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] responseBody) {
							myProgerssDialog.dismissDialog();
							LogTools.showlog(""+new String(responseBody));
							// An empty body, unparsable JSON or a state other than 1 leaves every
							// view unchanged.
							if(!new String(responseBody).equals("")){		
								JSONObject jsonObject;
								try {
									jsonObject = new JSONObject(new String(responseBody));
									int state =jsonObject.getInt("state");
									if (state == 1) {
										tvName.setText(""+jsonObject.getString("nickname"));
										tvnumphone.setText(""+jsonObject.getString("username"));
										tvaddress.setText(""+jsonObject.getString("address"));
										tvsex.setText(""+jsonObject.getString("sex"));
										tvsigen.setText(""+jsonObject.getString("sign"));
										// The avatar is set only when Utils.stringBitmap turns the
										// "hdimg" string into a non-null bitmap; it is then
										// rounded with CircleImageView.toRoundBitmap, and
										// otherwise the layout's image stays.
										if (jsonObject.getString("hdimg")!=null && Utils.stringBitmap(jsonObject.getString("hdimg"))!=null) {
											Bitmap bt =CircleImageView.toRoundBitmap(Utils.stringBitmap(jsonObject.getString("hdimg")));
											ivLoginHead.setImageDrawable(new BitmapDrawable(bt));
										}								
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
								
							}
						}
						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] responseBody, Throwable error) {		
							// A failed request only closes the dialog, with no message to the
							// user.
							myProgerssDialog.dismissDialog();							
						}
					});
		}		
	}
}

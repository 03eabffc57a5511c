/*
 * Shows the "me" screen for a user who is not logged in. Every menu row answers with a toast
 * saying the user must log in to see it, and the register button opens LoginActivity. One shared
 * click listener chooses its action from the clicked view's id, and init wires each view to that
 * listener after onCreate has set the layout.
 */
package com.norlania.mechanicsbao.ui.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norlania.mechanicsbao.R;

public class NotLoggedAcitvity extends Activity {
	private LinearLayout release;
	private LinearLayout collect;
	private LinearLayout twoDimensionCode;
	private LinearLayout shenHe;
	private LinearLayout seting;
	private View view;
	private ImageView imageView;
	private Button buttonRegister;
	/**
	 * One listener serves every wired view, and ids it does not handle fall through to the default
	 * case and do nothing.
	 */
	private OnClickListener listener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// init wires the back icon but then hides it, so this case runs only if something
			// makes the icon visible again.
			case R.id.head_left:
				finish();
				break;
			case R.id.wodefabu:
			case R.id.my_qrcode:
			case R.id.wodeshoucangs:
			case R.id.shezhi:
			case R.id.shenhe:
				Toast.makeText(NotLoggedAcitvity.this, "你没有登录,看不到噢", Toast.LENGTH_LONG).show();
				break;
			case R.id.buttonRegister:
				Intent intent = new Intent(NotLoggedAcitvity.this, LoginActivity.class);
				startActivity(intent);
				// finish removes this screen from the back stack, so pressing back from the login
				// screen does not return to this logged-out view.
				finish();
				break;
			default:
				break;
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_person_register);
		// init has to run after setContentView, because findViewById only finds views in the
		// layout that has already been inflated.
		init();
	}

	private void init() {
		TextView tvheadTextView = (TextView) findViewById(R.id.head_cent);
		imageView = (ImageView) findViewById(R.id.head_left);
		imageView.setOnClickListener(listener);
		imageView.setVisibility(View.GONE);
		tvheadTextView.setText("我");
		
		//登陆注册
		buttonRegister = (Button) findViewById(R.id.buttonRegister);
		buttonRegister.setOnClickListener(listener);
		//我的发布
		release = (LinearLayout) findViewById(R.id.wodefabu);
		release.setOnClickListener(listener);
		//我的收藏
		collect = (LinearLayout) findViewById(R.id.wodeshoucangs);
		collect.setOnClickListener(listener);
		//我的二维码
		twoDimensionCode = (LinearLayout) findViewById(R.id.my_qrcode);
		twoDimensionCode.setOnClickListener(listener);
		//审核
		shenHe = (LinearLayout) findViewById(R.id.shenhe);
		shenHe.setOnClickListener(listener);
		//设置
		seting = (LinearLayout) findViewById(R.id.shezhi);
		seting.setOnClickListener(listener);
	}

	
}

/*
 * Shows the registration agreement: a header titled for the agreement with a visible back icon,
 * and a WebView that loads an HTML page bundled in the app's assets. Tapping the back icon
 * finishes the activity and returns to whichever screen started it.
 */
package com.norlania.mechanicsbao.ui.login;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.norlania.mechanicsbao.R;
import com.norlania.mechanicsbao.base.BaseActivity;

public class RegisterAgrrement extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sure_agrrement);
		TextView tvHeadCent = (TextView) findViewById(R.id.head_cent);
		tvHeadCent.setText("注册协议");
		ImageView ivback = (ImageView) findViewById(R.id.head_left);
		ivback.setVisibility(View.VISIBLE);
		ivback.setOnClickListener(this);
		WebView webView = (WebView) findViewById(R.id.web_sure_agrrement);
		webView.loadUrl("file:///android_asset/www/agrrement.html");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.head_left:
			finish();
			break;

		default:
			break;
		}
	}
}

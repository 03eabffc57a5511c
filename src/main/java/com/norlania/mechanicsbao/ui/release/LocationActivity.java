/*
 * Asks the Baidu location client for the current position with its address, shows the address, and
 * returns it to the caller as a PoiInfo. Each location callback replaces po and enables the
 * confirm button. Confirming sends po back under poinfo with result code 101, the code
 * PublicFriendsItemActivity checks. The client is started in onCreate and stopped in onDestroy.
 */
package com.norlania.mechanicsbao.ui.release;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.norlania.mechanicsbao.R;

/**
 * 定位当前所在地，确定后以 resultCode 101 和 "poinfo" 返回
 */
public class LocationActivity extends Activity implements View.OnClickListener {
	private TextView tvAddr;
	private Button btnOk;
	private LocationClient mLocClient;
	private PoiInfo po;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_location);
		ImageView head_left = (ImageView) findViewById(R.id.head_left);
		TextView head_cent = (TextView) findViewById(R.id.head_cent);
		head_cent.setText("选择所在地");
		head_left.setOnClickListener(this);
		tvAddr = (TextView) findViewById(R.id.tv_location_addr);
		btnOk = (Button) findViewById(R.id.btn_location_ok);
		btnOk.setOnClickListener(this);

		mLocClient = new LocationClient(this);
		mLocClient.registerLocationListener(new BDLocationListener() {
			@Override
			public void onReceiveLocation(BDLocation location) {
				// A fresh PoiInfo is built on each fix, so confirming always returns the latest
				// address and coordinates.
				po = new PoiInfo();
				po.address = location.getAddrStr();
				po.location = new LatLng(location.getLatitude(), location.getLongitude());
				tvAddr.setText(po.address);
				btnOk.setEnabled(true);
			}
		});
		LocationClientOption option = new LocationClientOption();
		// Coordinates come in the bd09ll system, and setIsNeedAddress is needed for getAddrStr to
		// carry an address.
		option.setCoorType("bd09ll");
		option.setIsNeedAddress(true);
		mLocClient.setLocOption(option);
		mLocClient.start();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.head_left:
			// Back leaves without setResult, so the caller gets a cancelled result and ignores it.
			finish();
			break;
		case R.id.btn_location_ok:
			Intent intent = new Intent();
			// If no fix has arrived yet, po is still null, and the caller's null check then keeps
			// its old address.
			intent.putExtra("poinfo", po);
			setResult(101, intent);
			finish();
			break;
		}
	}

	@Override
	protected void onDestroy() {
		mLocClient.stop();
		super.onDestroy();
	}
}

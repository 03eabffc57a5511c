/*
 * Discovery tab with entry rows for friends' posts, world posts and six vicinity categories, plus
 * a red badge anchored to the fragment_text view that shows the unread comment count. The badge is
 * driven by the "DEFAULT_NOTIFACATION" flag and the "commnetNumber" string in shared preferences;
 * it is checked on resume and from lazyLoad, and it is shown directly when a "com.xiazdong"
 * broadcast arrives. Four category rows open the same listing screen with a Bundle giving a type
 * id and a title, while the two job rows open their own screens.
 */
package com.norlania.mechanicsbao.ui.find;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norlania.mechanicsbao.R;
import com.norlania.mechanicsbao.base.BaseFragment;
import com.norlania.mechanicsbao.tools.SharedPreferencesConfig;
import com.norlania.mechanicsbao.ui.index.IndexMaiChe;
import com.norlania.mechanicsbao.ui.index.IndexQiuZhi;
import com.norlania.mechanicsbao.ui.index.IndexZhaoPing;
import com.norlania.mechanicsbao.view.RedPointView;

public class FindFragment extends BaseFragment implements View.OnClickListener {
	private LinearLayout WorldNews, FriendsNews;
	private LinearLayout VicinityRent, VicinityWanted, VicinitySellcar,
			VicinityBuycar, VicinityJob, VicinityTakejob;
	private RedPointView btnPoint1;
	private boolean isPrepared;
	public static FindFragment instance = null;
	private View view;
	private UpdateFriendBroadcastReceivers broadcastReceiver;
	private IntentFilter filter;

	/**
	 * Creates the fragment on the first call and returns the cached one afterwards.
	 */
	public static FindFragment getInstance() {
		if (instance == null) {
			instance = new FindFragment();
		}
		return instance;
	}

	/**
	 * The empty public constructor is what the framework calls when it recreates a fragment.
	 */
	public FindFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_find, null);
		initview();
		// isPrepared is set only after initview, so the initBtnPoint call in lazyLoad runs once
		// the badge view exists.
		isPrepared = true;
		lazyLoad();
		return view;
	}

	private void initview() {
		FriendsNews = (LinearLayout) view.findViewById(R.id.friendsnews);
		VicinityRent = (LinearLayout) view.findViewById(R.id.vicinity_rent);
		VicinityWanted = (LinearLayout) view.findViewById(R.id.vicinity_wanted);
		VicinitySellcar = (LinearLayout) view
				.findViewById(R.id.vicinity_sellcar);
		VicinityBuycar = (LinearLayout) view.findViewById(R.id.vicinity_buycar);
		VicinityJob = (LinearLayout) view.findViewById(R.id.vicinity_job);
		VicinityTakejob = (LinearLayout) view
				.findViewById(R.id.vicinity_takejob);
		WorldNews = (LinearLayout) view.findViewById(R.id.worldnews);
		TextView te=(TextView)view.findViewById(R.id.fragment_text);
		btnPoint1 = new RedPointView(getActivity(), te);
		// The badge starts hidden; initBtnPoint decides whether it shows.
		btnPoint1.hide();
		btnPoint1.setSizeContent(13);
		btnPoint1.setColorContent(Color.WHITE);
		btnPoint1.setColorBg(Color.RED);
		btnPoint1.setPosition(Gravity.END, Gravity.CENTER);
		WorldNews.setOnClickListener(this);
		FriendsNews.setOnClickListener(this);
		VicinityRent.setOnClickListener(this);
		VicinityWanted.setOnClickListener(this);
		VicinitySellcar.setOnClickListener(this);
		VicinityBuycar.setOnClickListener(this);
		VicinityJob.setOnClickListener(this);
		VicinityTakejob.setOnClickListener(this);
	}

	@Override
	public void onResume() {
		// 检查是否 有评论信息
		initBtnPoint();
		super.onResume();
	}

	private void initBtnPoint() {
		// 检查是否 有评论信息
		if (SharedPreferencesConfig.getBoolConfig2(getActivity(),
				"DEFAULT_NOTIFACATION")) {
			String in = SharedPreferencesConfig.getStringConfig3(
					getActivity(), "commnetNumber");
			// With the flag set but no stored count, the badge reads "1".
			if (TextUtils.isEmpty(in)) {
				in = "1";
			}
			btnPoint1.show();
			btnPoint1.setContent(in);
		} else {
			btnPoint1.hide();
		}
	}

	@Override
	public void onClick(View v) {
		// The intent and bundle are built on every click but are used only by the four listing
		// categories.
		Intent intents=new Intent(getActivity(),IndexMaiChe.class);
		Bundle bundle=new Bundle();
		switch (v.getId()) {
		case R.id.friendsnews:
			getActivity()
					.startActivity(
							new Intent(getActivity(), CircleFriend.class));
			// Only the view is hidden; the preference flag is left as it is, so while it stays
			// true the badge returns on the next resume.
			btnPoint1.hide();
			break;
		case R.id.worldnews:
			startActivity(new Intent(getActivity(),
					WorldCircleActivity.class));
			break;
		case R.id.vicinity_buycar:
			// Example: the buy-car row sends tyeid 13 and content 买车 inside the "data" extra to
			// IndexMaiChe.
			bundle.putString("tyeid", "13");
			bundle.putString("content", "买车");
			intents.putExtra("data", bundle);
			startActivity(intents);
			break;
		case R.id.vicinity_sellcar:
			bundle.putString("tyeid", "9");
			bundle.putString("content", "卖车");
			intents.putExtra("data", bundle);
			startActivity(intents);
			break;
		case R.id.vicinity_rent:
			bundle.putString("tyeid", "12");
			bundle.putString("content", "出租");
			intents.putExtra("data", bundle);
			startActivity(intents);
			break;
		case R.id.vicinity_wanted:
			bundle.putString("tyeid", "14");
			bundle.putString("content", "求租");
			intents.putExtra("data", bundle);
			startActivity(intents);
			break;
		case R.id.vicinity_takejob:
			startActivity(new Intent(getActivity(), IndexQiuZhi.class));
			break;
		case R.id.vicinity_job:
			startActivity(new Intent(getActivity(), IndexZhaoPing.class));
			break;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	private void registeBroadcas() {
		// The first call creates the filter and the receiver; later calls register the same
		// receiver again with the stored filter.
		if (broadcastReceiver == null) {
			filter = new IntentFilter();
			filter.addAction("com.xiazdong");
			broadcastReceiver = new UpdateFriendBroadcastReceivers();
			getActivity().registerReceiver(broadcastReceiver, filter);
		} else {
			getActivity().registerReceiver(broadcastReceiver, filter);
		}

	}

	private class UpdateFriendBroadcastReceivers extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Shows the badge straight from the stored count, without checking the flag that
			// initBtnPoint uses.
			if ((intent.getAction().equals("com.xiazdong"))) {
				String in = SharedPreferencesConfig.getStringConfig3(
						getActivity(), "commnetNumber");
				if (TextUtils.isEmpty(in)) {
					in = "1";
				}
				btnPoint1.show();
				btnPoint1.setContent(in);
			}
		}
	};

	@Override
	protected void lazyLoad() {
		// Registration happens before the check, so the receiver is set up even when the fragment
		// is not yet prepared or not visible.
		registeBroadcas();
		if (!isPrepared || !isVisible) {
			return;
		} else {
			initBtnPoint();
		}
	}

	@Override
	public void onDestroy() {	
		// Unregisters only if a receiver was ever created.
		if (broadcastReceiver!=null) {
			getActivity().unregisterReceiver(broadcastReceiver);
		}
		super.onDestroy();
	}
	
	
}

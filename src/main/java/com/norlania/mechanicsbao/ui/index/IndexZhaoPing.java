/*
 * Shows recruitment posts from the server's get_yp endpoint, with keyword search, a detail screen
 * per row and a publish entry for logged-in users. onCreate binds views, fires the initial load
 * with category 11, then wires row clicks. Search and initial load each parse a JSON array into
 * row maps for IndexZhaoPiAdapter, flagged "招聘", plus intentData, the raw JSON of each row in the
 * same order, which the row-click handler forwards to IndexZhaoPingInfo. The two paths fill the
 * zhiwei column from different fields: jobtype when searching, title on the initial load.
 */
package com.norlania.mechanicsbao.ui.index;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.norlania.mechanicsbao.R;
import com.norlania.mechanicsbao.base.BaseActivity;
import com.norlania.mechanicsbao.net.NetworkUtil;
import com.norlania.mechanicsbao.tools.LogTools;
import com.norlania.mechanicsbao.tools.LoginCheck;
import com.norlania.mechanicsbao.ui.index.adapter.IndexZhaoPiAdapter;
import com.norlania.mechanicsbao.ui.index.info.IndexZhaoPingInfo;
import com.norlania.mechanicsbao.ui.login.LoginActivity;
import com.norlania.mechanicsbao.ui.release.ZhaoPiInfo;
import com.norlania.mechanicsbao.view.MyProgerssDialog;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IndexZhaoPing extends BaseActivity {

	private ImageView btnImageSos;
	private EditText edKeyWord;
	private ListView listView;
	private MyProgerssDialog dialog;
	private ImageView tvHeadLeft;
	private TextView tvHeadCent;
	private TextView tvHeadrigth;
	/**
	 * Scratch holder for the row being built; a fresh map is made per parsed object.
	 */
	private HashMap<String, String> hanMap;
	/**
	 * Rows shown by the adapter, rebuilt from scratch by every reply that parses.
	 */
	private List<HashMap<String, String>> list;
	/**
	 * The search uses myProgerssDialog and the initial load uses myProgerssDialog2, so each
	 * request's callbacks show and dismiss their own dialog.
	 */
	MyProgerssDialog myProgerssDialog;
	MyProgerssDialog myProgerssDialog2;
	/**
	 * Raw JSON text of each row in list order, so index i matches list position i; null until a
	 * reply parses.
	 */
	private String [] intentData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_index_zhaoping);
		dialog = new MyProgerssDialog(this);
		inintView();
		indexZhaoloaddate();
		listent();

	}

	private void listent() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent=new Intent(IndexZhaoPing.this,IndexZhaoPingInfo.class);
				// position indexes intentData because both arrays were filled in the same loop
				// order; the detail screen gets the whole JSON object as text under "date".
				intent.putExtra("date", intentData[position]);
				startActivity(intent);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.head_right:
			// Logged-in users go to ZhaoPiInfo to publish; others get a toast and the login
			// screen.
			new LoginCheck(this);
			if (LoginCheck.loginCheck()) {
				startActivity(new Intent(IndexZhaoPing.this, ZhaoPiInfo.class));
			}else {
				LogTools.showToast(this, "请先登录！");
				startActivity(new Intent(IndexZhaoPing.this, LoginActivity.class));
			}
			break;
		case R.id.head_left:
			onBackPressed();
			break;

		case R.id.btsoushuo:
			// No empty-keyword check here: an empty box sends an empty keyword with catid 11.
			souSuo();
			break;
		default:
			break;
		}
	}

	private void souSuo() {
		// Offline, nothing is sent and no message is shown.
		if (NetworkUtil.isOnline(this)) {
			myProgerssDialog = new MyProgerssDialog(this);
			myProgerssDialog.SetMessage("搜索zhong ...");
			AsyncHttpClient httpClient = new AsyncHttpClient();
			RequestParams params = new RequestParams();
			params.put("catid", "11");
			params.put("keyword", edKeyWord.getText().toString().trim()+"");
			httpClient.post("http://app.example/index.php?m=mmapi&c=sale&a=get_yp", params,
					new AsyncHttpResponseHandler() {

						@Override
						public void onStart() {
							super.onStart();
							myProgerssDialog.showDialog();
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers,
											  byte[] responseBody) {
							myProgerssDialog.dismissDialog();
							LogTools.showlog("indexzhaoping:" + new String(responseBody));
							if (!new String(responseBody).equals("")) {
								// Any other non-empty reply clears the ListView's child views; the
								// no-data text instead shows a toast and then fails in the JSON
								// parser below.
								if (!new String(responseBody).equals("没有更多数据")) {
									listView.removeAllViewsInLayout();
								} else {
									LogTools.showToast(IndexZhaoPing.this, "没有搜索到内容");
								}
								try {
									// For [{"jobtype":"J","name":"N","inputtime":"1"}] this yields
									// one row {zhiwei=J, name=N, time=1} and data[0] holding that
									// object's text.
									JSONArray objects = new JSONArray(new String(
											responseBody));
									list = new ArrayList<HashMap<String, String>>();
									String[] data=new String[objects.length()];
									for (int i = 0; i < objects.length(); i++) {
										JSONObject obj = objects.getJSONObject(i);
										data[i]=obj.toString();
										hanMap = new HashMap<String, String>();
										hanMap.put("zhiwei",
												obj.getString("jobtype"));
										hanMap.put("name", obj.getString("name"));
										hanMap.put("time",
												obj.getString("inputtime"));
										list.add(hanMap);
									}
									// Assigned only after every object parsed, so intentData and
									// the new adapter change together.
									intentData=data;
									listView.setAdapter(new IndexZhaoPiAdapter(
											IndexZhaoPing.this, list, "招聘"));
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] responseBody, Throwable error) {
							// On HTTP failure the list is left as it was.
							myProgerssDialog.dismissDialog();
							LogTools.showToast(IndexZhaoPing.this, "请求失败！");
						}
					});
		}
	}

	private void inintView() {
		edKeyWord = (EditText) findViewById(R.id.edkeyword);

		btnImageSos = (ImageView) findViewById(R.id.btsoushuo);
		btnImageSos.setOnClickListener(this);
		tvHeadLeft = (ImageView) findViewById(R.id.head_left);
		tvHeadCent = (TextView) findViewById(R.id.head_cent);
		tvHeadrigth = (TextView) findViewById(R.id.head_right);
		tvHeadCent.setOnClickListener(this);
		tvHeadLeft.setOnClickListener(this);
		tvHeadrigth.setOnClickListener(this);

		tvHeadLeft.setVisibility(View.VISIBLE);
		tvHeadrigth.setVisibility(View.VISIBLE);
		tvHeadrigth.setText("发布");
		tvHeadCent.setText("我要招聘");

		listView = (ListView) findViewById(R.id.listview);
	}

	/**
	 * Runs once from onCreate, sending only catid 11 with no keyword.
	 */
	private void indexZhaoloaddate() {
		if (NetworkUtil.isOnline(this)) {
			myProgerssDialog2 = new MyProgerssDialog(this);
			myProgerssDialog2.SetMessage("数据加载中...");
			AsyncHttpClient httpClient = new AsyncHttpClient();
			RequestParams params = new RequestParams();
			params.put("catid", "11");
			httpClient.post("http://app.example/index.php?m=mmapi&c=sale&a=get_yp", params,
					new AsyncHttpResponseHandler() {

						@Override
						public void onStart() {
							super.onStart();
							myProgerssDialog2.showDialog();
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers,
											  byte[] responseBody) {
							myProgerssDialog2.dismissDialog();
							LogTools.showlog("indexzhaoping:" + new String(responseBody));
							// Unlike the search path there is no no-data check or view clearing; a
							// non-array reply fails in the JSON parser, is only printed, and
							// leaves the list empty.
							if (!new String(responseBody).equals("")) {
								try {
									JSONArray objects = new JSONArray(new String(
											responseBody));
									list = new ArrayList<HashMap<String, String>>();
									String[] data=new String[objects.length()];
									for (int i = 0; i < objects.length(); i++) {
										JSONObject obj = objects.getJSONObject(i);
										data[i]=obj.toString();
										hanMap = new HashMap<String, String>();
										hanMap.put("zhiwei",
												obj.getString("title"));
										hanMap.put("name", obj.getString("name"));
										hanMap.put("time",
												obj.getString("inputtime"));
										list.add(hanMap);
									}
									intentData=data;
									listView.setAdapter(new IndexZhaoPiAdapter(
											IndexZhaoPing.this, list, "招聘"));
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] responseBody, Throwable error) {
							myProgerssDialog2.dismissDialog();
							LogTools.showToast(IndexZhaoPing.this, "请求失败！");
						}
					});
		}
	}
}

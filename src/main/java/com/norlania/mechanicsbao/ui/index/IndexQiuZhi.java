/*
 * Shows job-seeking posts fetched from the server, lets the user filter them by keyword, open one
 * in a detail screen, or go on to publish their own. onCreate binds the views, sends an unfiltered
 * POST to the get_zparc endpoint, then wires row clicks; the search button sends the same request
 * with a category and keyword. Both replies are parsed the same way: a JSON array becomes row maps
 * for IndexZhaoPiAdapter plus a parallel array of each object's raw JSON text in intentData, which
 * the row-click handler reads by position to pass the chosen post on.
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
import android.widget.Toast;

import com.norlania.mechanicsbao.R;
import com.norlania.mechanicsbao.base.BaseActivity;
import com.norlania.mechanicsbao.net.NetworkUtil;
import com.norlania.mechanicsbao.tools.LogTools;
import com.norlania.mechanicsbao.tools.LoginCheck;
import com.norlania.mechanicsbao.ui.index.adapter.IndexZhaoPiAdapter;
import com.norlania.mechanicsbao.ui.index.info.IndexQiuZhiInfo;
import com.norlania.mechanicsbao.ui.login.LoginActivity;
import com.norlania.mechanicsbao.ui.release.MyQiuZhi;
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

public class IndexQiuZhi extends BaseActivity {

	private ImageView btnImageSos;
	private EditText edKeyWord;
	private ListView listView;
	private MyProgerssDialog dialog;
	private ImageView tvHeadLeft;
	private TextView tvHeadCent;
	private TextView tvHeadrigth;
	/**
	 * Scratch holder for the row being built; each parsed object gets a fresh map, so rows never
	 * share one.
	 */
	private HashMap<String, String> hanMap;
	/**
	 * Rows shown by the adapter, rebuilt from scratch by every reply that parses.
	 */
	private List<HashMap<String, String>> list;
	/**
	 * Mode string handed to IndexZhaoPiAdapter; the recruitment screen passes "招聘" instead.
	 */
	private String flag="求职";
	/**
	 * Raw JSON text of each row in the same order as list, so index i here matches list position
	 * i; null until a reply parses.
	 */
	private String [] intentData;

	/**
	 * The search uses myProgerssDialog and the initial load uses myProgerssDialog2, so each
	 * request's callbacks show and dismiss their own dialog.
	 */
	MyProgerssDialog myProgerssDialog;
	MyProgerssDialog myProgerssDialog2;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_index_qiuzhi);
		dialog = new MyProgerssDialog(this);
		// Views are bound first because the load callbacks and listent both use listView.
		inintView();
		indexQiuloaddate();
		listent();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.head_right:
			// Logged-in users go to MyQiuZhi to publish; others get a toast and are sent to the
			// login screen.
			new LoginCheck(this);
			if (LoginCheck.loginCheck()) {
				startActivity(new Intent(IndexQiuZhi.this, MyQiuZhi.class));
			} else {
				LogTools.showToast(this, "请先登录！");
				startActivity(new Intent(IndexQiuZhi.this, LoginActivity.class));
			}
			break;
		case R.id.head_left:
			onBackPressed();
			break;
		case R.id.btsoushuo:
			// The untrimmed text is tested here while souSuo sends it trimmed; an empty box only
			// shows a toast and sends nothing.
			if (!edKeyWord.getText().toString().equals("")) {
				souSuo();
			}else {
				Toast.makeText(IndexQiuZhi.this, "请输入搜索的关键词", Toast.LENGTH_LONG).show();
			}
			break;
		default:
			break;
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
		tvHeadCent.setText("我要求职");

		listView = (ListView) findViewById(R.id.listview);
	}

	private void listent() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent=new Intent(IndexQiuZhi.this,IndexQiuZhiInfo.class);
				// position indexes intentData because it and the adapter's list were filled in the
				// same loop order; the detail screen receives the whole JSON object as text under
				// "date".
				intent.putExtra("date", intentData[position]);
				startActivity(intent);
			}
		});
	}

	private void souSuo() {
		// Offline, nothing is sent and no message is shown.
		if (NetworkUtil.isOnline(this)) {
			myProgerssDialog = new MyProgerssDialog(this);
			myProgerssDialog.SetMessage("搜索中...");
			AsyncHttpClient httpClient = new AsyncHttpClient();
			RequestParams params = new RequestParams();
			// catid 11 and the trimmed keyword are the only filters; the initial load sends no
			// parameters.
			params.put("catid", "11");
			params.put("keyword", edKeyWord.getText().toString().trim()+"");
			httpClient.post("http://app.example/index.php?m=mmapi&c=sale&a=get_zparc", params,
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
							LogTools.showlog("indexqiuzhi:" + new String(responseBody));
							// An empty body leaves the current rows untouched. A body that is not
							// a JSON array throws JSONException, which is only printed, so the old
							// rows also stay; for the "没有更多数据" reply a toast says so.
							if (!new String(responseBody).equals("")) {
								if (!new String(responseBody).equals("没有更多数据")) {
									// Any other non-empty reply clears the ListView's child views
									// before parsing.
									listView.removeAllViewsInLayout();
								} else {
									LogTools.showToast(IndexQiuZhi.this, "没有搜索到内容");
								}
								try {
									// For [{"companyname":"A","title":"T","inputtime":"1"}] this
									// yields one row {zhiwei=A, name=T, time=1} and data[0]
									// holding that object's text.
									JSONArray objects = new JSONArray(new String(
											responseBody));
									list = new ArrayList<HashMap<String, String>>();
									String[] data=new String[objects.length()];
									for (int i = 0; i < objects.length(); i++) {
										JSONObject obj = objects.getJSONObject(i);
										data[i]=obj.toString();
										hanMap = new HashMap<String, String>();
										// getString throws on a missing key, which abandons the
										// whole reply in the catch below and leaves the previous
										// adapter and intentData as they were.
										hanMap.put("zhiwei",
												obj.getString("companyname"));
										hanMap.put("name", obj.getString("title"));
										hanMap.put("time",
												obj.getString("inputtime"));
										list.add(hanMap);
									}
									// Assigned only after every object parsed, so intentData and
									// the new adapter change together.
									intentData=data;
									listView.setAdapter(new IndexZhaoPiAdapter(
											IndexQiuZhi.this, list, flag));
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] responseBody, Throwable error) {
							// On HTTP failure the list is left as it was.
							LogTools.showToast(IndexQiuZhi.this, "请求失败！");
							myProgerssDialog.dismissDialog();
						}
					});
		}
	}

	/**
	 * Runs once from onCreate: same endpoint and parsing as souSuo but with empty parameters, so
	 * it fills the list unfiltered.
	 */
	private void indexQiuloaddate() {
		if (NetworkUtil.isOnline(this)) {
			myProgerssDialog2 = new MyProgerssDialog(this);
			myProgerssDialog2.SetMessage("获取数据中...");
			AsyncHttpClient httpClient = new AsyncHttpClient();
			RequestParams params = new RequestParams();
			httpClient.post("http://app.example/index.php?m=mmapi&c=sale&a=get_zparc", params,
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
							LogTools.showlog("idnexqiuzhi:" + new String(responseBody));
							if (!new String(responseBody).equals("")) {
								if (!new String(responseBody).equals("没有更多数据")) {
									// On first load the no-data reply also shows the search
									// wording "没有搜索到内容".
									listView.removeAllViewsInLayout();
								} else {
									LogTools.showToast(IndexQiuZhi.this, "没有搜索到内容");
								}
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
												obj.getString("companyname"));
										hanMap.put("name", obj.getString("title"));
										hanMap.put("time",
												obj.getString("inputtime"));
										list.add(hanMap);
									}
									intentData=data;
									listView.setAdapter(new IndexZhaoPiAdapter(
											IndexQiuZhi.this, list, flag));
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] responseBody, Throwable error) {
							LogTools.showToast(IndexQiuZhi.this, "请求失败！");
							myProgerssDialog2.dismissDialog();
						}
					});
		}
	}
}

/*
 * Shows the user's unread comment notifications. Pending comments arrive as JSON in the file
 * comment.txt; readComment parses them, stores them in the local cache database and deletes the
 * file, then initData reloads the whole list from the database into the adapter. On creation, and
 * on each "com.xiazdong" broadcast, the username is also posted to the server, and the list is
 * reloaded from the database when the reply's state is "1". The header's right button clears the
 * cache and closes the screen, and tapping a row opens that comment's detail screen.
 */
package com.norlania.mechanicsbao.ui.find;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.norlania.mechanicsbao.R;
import com.norlania.mechanicsbao.base.BaseActivity;
import com.norlania.mechanicsbao.contacts.CommentAdapter;
import com.norlania.mechanicsbao.db.CaCheDBManager;
import com.norlania.mechanicsbao.entity.UnRead;
import com.norlania.mechanicsbao.net.NetworkUtil;
import com.norlania.mechanicsbao.tools.FileTools;
import com.norlania.mechanicsbao.tools.LogTools;
import com.norlania.mechanicsbao.tools.SharedPreferencesConfig;
import com.norlania.mechanicsbao.view.CommentListView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.Serializable;
import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentActivity extends BaseActivity {
	private CommentListView comMentListView;
	private CommentAdapter commentAdapter;
	private ArrayList<UnRead> uNRead = new ArrayList<UnRead>();
	private ArrayList<UnRead> uNReadtemp = new ArrayList<UnRead>();
	private String strs;
	private UpdateFriendBroadcastReceiver broadcastReceiver;
	private TextView tvHeadrigth;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comment);
		// The request's reply is delivered later through the async handler, after initView has
		// found the list view that initData fills.
		UpdateComment(this);
		initView();
		// Registered here and unregistered in onDestroy, so the receiver lives as long as the
		// activity.
		registeBroadcas();
	}

	private void initView() {
		ImageView tvHeadLeft = (ImageView) findViewById(R.id.head_left);
		TextView tvHeadLefttext = (TextView) findViewById(R.id.head_left_text);
		tvHeadrigth = (TextView) findViewById(R.id.head_right);
		tvHeadrigth.setVisibility(View.VISIBLE);
		tvHeadLeft.setVisibility(View.VISIBLE);
		tvHeadLefttext.setVisibility(View.VISIBLE);
		tvHeadLefttext.setText("评论消息");
		tvHeadLeft.setOnClickListener(this);
		tvHeadrigth.setOnClickListener(this);
		tvHeadrigth.setTextColor(getResources().getColor(R.color.app_color));
		tvHeadrigth.setBackgroundResource(R.drawable.public_send_text);
		tvHeadrigth.setPadding(18, 8, 18, 8);
		tvHeadrigth.setText("清空");
		// Opening this screen clears the flag that FindFragment reads to decide whether to show
		// its red badge.
		SharedPreferencesConfig.saveBoolConfig2(this, "DEFAULT_NOTIFACATION",
				false);
		comMentListView = (CommentListView) findViewById(R.id.comment_listView);
		comMentListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent(CommentActivity.this,
						CircleFriendInfoActivity2.class);
				intent.putExtra("modle", "commnet");
				// position indexes uNRead, so that list must stay in step with the rows the
				// adapter shows.
				intent.putExtra("info", (Serializable) uNRead.get(position));
				intent.putExtra("catid", uNRead.get(position).getCatid());
				startActivity(intent);

			}
		});
		readComment();
	}

	// 读取本地未读取评论消息
	private void readComment() {
		String filename = "comment.txt";
		strs = FileTools.readString(filename, CommentActivity.this);
		// uNReadtemp is reused across calls, so it is emptied first to keep earlier entries from
		// being stored a second time.
		if (!uNReadtemp.isEmpty()) {
			uNReadtemp.clear();
		}
		// When strs is null nothing is parsed and initData is not called from here.
		if (strs != null) {
			try {
				JSONObject jsonObject = new JSONObject(strs);
				// Only state "1" adds entries; any other state still passes the empty list to
				// addUnRead and deletes the file.
				if (jsonObject.getString("state").equals("1")) {
					JSONArray array1 = new JSONArray(jsonObject
							.getString("data"));
					for (int i = 0; i < array1.length(); i++) {
						Gson gson = new Gson();
						UnRead unread = gson.fromJson(array1.getJSONObject(i)
								.toString(), UnRead.class);
						uNReadtemp.add(unread);
					}
				}
				CaCheDBManager.getInstance(this).addUnRead(uNReadtemp);
				// If parsing throws, deleteFile is skipped and the file stays for the next read,
				// while initData still runs.
				deleteFile(filename);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			initData();
		}
	}

	// 从数据库读取评论数据
	private void initData() {

		if (!uNRead.isEmpty()) {
			uNRead.clear();
		}
		// uNRead is replaced by the database list; when that comes back empty the adapter is not
		// touched.
		uNRead = CaCheDBManager.getInstance(this).GetAllUnRead();

		if (!uNRead.isEmpty()) {
			SetAdapter(uNRead);
		}
	}

	private void SetAdapter(ArrayList<UnRead> uNRead) {
		// The adapter is created once and afterwards receives each new list through setList.
		if (commentAdapter == null) {
			commentAdapter = new CommentAdapter(this, uNRead);
			comMentListView.setAdapter(commentAdapter);
		} else {
			commentAdapter.setList(uNRead);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.head_left:
			onBackPressed();
			break;
		case R.id.head_right:
			// Calls deleteUnRead on the cache and resets the badge flag before the screen closes.
			CaCheDBManager.getInstance(this).deleteUnRead();
			SharedPreferencesConfig.saveBoolConfig2(this,
					"DEFAULT_NOTIFACATION", false);
			finish();
			break;
		}
		super.onClick(v);
	}

	@Override
	protected void onDestroy() {
		// Pairs with the registration made in onCreate.
		unregisterReceiver(broadcastReceiver);
		super.onDestroy();
	}

	private void registeBroadcas() {
		if (broadcastReceiver == null) {
			IntentFilter filter = new IntentFilter();
			// FindFragment listens for the same action, so one broadcast refreshes both this list
			// and the badge there.
			filter.addAction("com.xiazdong");
			broadcastReceiver = new UpdateFriendBroadcastReceiver();
			this.registerReceiver(broadcastReceiver, filter);
		}
	}

	private class UpdateFriendBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// On each broadcast the file is read again, the status update is re-sent and the badge
			// flag is reset.
			if (!uNRead.isEmpty()) {
				uNRead.clear();
			}
			readComment();
			UpdateComment(CommentActivity.this);
			SharedPreferencesConfig.saveBoolConfig2(CommentActivity.this,
					"DEFAULT_NOTIFACATION", false);
		}

	}

	// 发送服务器请求更新评论状态
	private void UpdateComment(final Context context) {
		// Skipped entirely when offline or when no username is stored, leaving the local file and
		// database as the only sources.
		if (NetworkUtil.isOnline(context)) {
			String username = SharedPreferencesConfig.getStringConfig3(context,
					"username");
			if (username != null && !username.equals("")) {
				AsyncHttpClient httpClient = new AsyncHttpClient();
				httpClient.setConnectTimeout(5000);
				RequestParams params = new RequestParams();
				params.put("user_id", username);
				httpClient.post(context, "http://app.example/index.php?m=mmapi&c=talk&a=updevastatus", params,
						new AsyncHttpResponseHandler() {
							@Override
							public void onStart() {
								super.onStart();
							}

							@Override
							public void onSuccess(int statusCode,
									Header[] headers, byte[] responseBody) {
								String resc = new String(responseBody);
								try {
									JSONObject object = new JSONObject(resc);
									// get returns an Object, so this matches only when state is
									// the JSON string "1"; a numeric 1 comes back as an Integer
									// and goes to the toast branch.
									if (object.get("state").equals("1")) {
										initData();
									} else {
										LogTools.showToast(context, "网络错误");
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}

							}

							// Failures are left unhandled, so the list keeps whatever was last
							// loaded.
							@Override
							public void onFailure(int statusCode,
									Header[] headers, byte[] responseBody,
									Throwable error) {
							}
						});

			}
		}
	}

}

/*
 * Shows a contact picker sorted by pinyin initial, with a letter side bar, that runs in one of
 * three modes set by the launching intent: removing group members, adding members, or starting a
 * new chat. onCreate reads the intent extras and the current user name, then runs init, initlisenr
 * and initData in that order, because the listeners and the list filling use views and helpers
 * that init sets up. Row taps keep userIds and chatName in step. The confirm button reads them to
 * return a result, open a private chat, hand off to group creation, or dismiss the group on the
 * server.
 */
package com.norlania.mechanicsbao.contacts;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.norlania.mechanicsbao.R;
import com.norlania.mechanicsbao.base.BaseActivity;
import com.norlania.mechanicsbao.db.CaCheDBManager;
import com.norlania.mechanicsbao.entity.Friend;
import com.norlania.mechanicsbao.net.NetworkUtil;
import com.norlania.mechanicsbao.tools.LogTools;
import com.norlania.mechanicsbao.tools.SharedPreferencesConfig;
import com.norlania.mechanicsbao.ui.index.IndexActivity;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactsGroupChat extends BaseActivity {
	private ImageView tvHeadLeft;
	private TextView tvLeftText,tvHeadrigth;
	private CharacterParser characterParser;
	/**
	 * Sorted rows backing the adapter; click positions index into it. Null until initData builds
	 * it.
	 */
	private List<SortModel> SourceDateList;

	private ListView sortListView;
	private SideBar sideBar;
	private TextView dialog;
	private SortAdapter adapter;
	private PinyinComparator pinyinComparator;

	/**
	 * Ids of checked rows in the order they were tapped.
	 */
	private List<String> userIds = new ArrayList<String>();
	/**
	 * Display names added next to userIds, so index 0 of each refers to the first checked contact.
	 */
	private List<String> chatName = new ArrayList<String>();
	/**
	 * Filled only when two or more contacts are confirmed, with the current user's id appended
	 * last.
	 */
	private ArrayList<String> groupUserIds = new ArrayList<String>();// 创建群组成员

	/**
	 * Each map holds the keys friend, nickname, remark and hdimg; entry i lines up with
	 * nameData[i].
	 */
	private ArrayList<HashMap<String, Object>> ContactFriends = new ArrayList<HashMap<String, Object>>();//好友数据

	private String[] nameData = null;// 显示名称数据
	private String username,deleDis;// 当前用户,讨论组id
	private String groupName,addDis;
	private List<Friend> deleteGroupMemberList, addGroupMemberList;
			

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contacts_group_chat);
		username = SharedPreferencesConfig.getStringConfig3(this, "username");
		// A non-null delete list puts the screen in remove mode, and a non-null add list puts it
		// in add mode.
		deleteGroupMemberList = (List<Friend>) getIntent().getSerializableExtra("deleteDiscuMember");
		addGroupMemberList = (List<Friend>) getIntent().getSerializableExtra("addDiscuMember");
		deleDis = getIntent().getStringExtra("deleteDiscuId");
		groupName = getIntent().getStringExtra("groupName");
		addDis = getIntent().getStringExtra("addDiscuId");
		init();
		initlisenr();
		initData();
	}

	private void init() {
		tvHeadLeft = (ImageView) findViewById(R.id.head_left);
		tvLeftText = (TextView) findViewById(R.id.head_left_text);
		tvHeadrigth = (TextView) findViewById(R.id.head_right);
		tvHeadrigth.setVisibility(View.VISIBLE);
		tvHeadLeft.setVisibility(View.VISIBLE);
		tvLeftText.setVisibility(View.VISIBLE);
		tvHeadLeft.setOnClickListener(this);
		tvHeadrigth.setOnClickListener(this);
		tvLeftText.setText("选择群组成员");
		// The title starts with the default text and is replaced by the mode text; remove mode is
		// checked first, so it wins if both lists are present.
		if (deleteGroupMemberList != null) {
			tvLeftText.setText("移除群组成员");
		} else if ((addGroupMemberList != null)) {
			tvLeftText.setText("添加群组成员");
		}
		tvHeadrigth.setTextColor(getResources().getColor(R.color.app_color));
		tvHeadrigth.setBackgroundResource(R.drawable.public_send_text);
		tvHeadrigth.setPadding(18, 8, 18, 8);
		tvHeadrigth.setText("确定");

		characterParser = CharacterParser.getInstance();
		pinyinComparator = new PinyinComparator();
		sideBar = (SideBar) findViewById(R.id.sidrbar);
		dialog = (TextView) findViewById(R.id.dialog);
		sideBar.setTextView(dialog);
		sortListView = (ListView) findViewById(R.id.group_chat_listview);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Clears whichever mode's fields are set and drops the adapter and list references before
		// finishing.
		if((deleteGroupMemberList!= null)||(deleDis != null)){
			deleteGroupMemberList = null;
			deleDis = null;
		}else if((addGroupMemberList != null)&&(addDis != null)){
			addGroupMemberList = null;
			addDis = null;
		}
			adapter = null;
			sortListView = null;
			finish();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.head_left:
			onBackPressed();
			break;
		case R.id.head_right:// 确定选择
			if (userIds.isEmpty()) {
				Toast.makeText(this, "你还没有选择好友", Toast.LENGTH_SHORT).show();
			} else if (deleDis != null && deleteGroupMemberList != null) {

				// In remove mode ContactFriends leaves out the current user, so equal sizes mean
				// every other member was chosen. Example: a group of 4 shows 3 rows, and checking
				// all 3 dismisses the group instead of returning ids.
				if (userIds.size() == ContactFriends.size()) {
					quitDiscussion();
				} else {
					Intent intent = new Intent();
					// Hands the chosen ids back to the caller under the same key it used for the
					// member list.
					intent.putExtra("deleteDiscuMember", (Serializable) userIds);
					setResult(RESULT_OK, intent);
					finish();
				}
			} else if ((addGroupMemberList != null) && (addDis != null)) {
				if (ContactFriends.isEmpty()) {
					Toast.makeText(this, "快去添加新的好友吧", Toast.LENGTH_SHORT).show();
				} else if (userIds.isEmpty()) {
					Toast.makeText(this, "你还没有选择要添加的好友", Toast.LENGTH_SHORT).show();
				} else {
					Intent intent = new Intent();
					intent.putExtra("addDiscuMember", (Serializable) userIds);
					setResult(RESULT_OK, intent);
					finish();
				}
			} else if(userIds.size() == 1){
					if (RongIM.getInstance() != null) {
						RongIM.getInstance().startPrivateChat(this,
								userIds.get(0), chatName.get(0));
					}
				}else {
				for (String userId : userIds) {// 创建群组
					groupUserIds.add(userId);
				}
				// The creator's own id has no row in the list, so it is added here to make them a
				// member.
				groupUserIds.add(username);// 把自己的id加入群组

				Intent intent = new Intent(this, CreateGroupActivity.class);
				intent.putStringArrayListExtra("GroupMember", groupUserIds);
				startActivity(intent);
				finish();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Joins the names with commas, so ["A","B","C"] gives "A,B,C"; an empty list returns null.
	 */
	private String getTitle(List<String> chatName) {
		String titleName = null;
		for (int i = 0; i < chatName.size(); i++) {
			if (i == 0) {
				titleName = chatName.get(0);
			} else {
				titleName += "," + chatName.get(i);
			}
		}
		return titleName;
	}
	
	public interface DialogCallBack {
		abstract void exectEditEvent(String value);
	}

	/**
	 * 
	 * @param context
	 * @param hintText
	 *            :填写框内容
	 * @param OKText
	 *            ：按钮名称
	 * @param callBack
	 *            ：回调事件
	 */
	public void showEditDialog(final Context context, final String hintText,
			final String OKText, final DialogCallBack callBack) {
		// Inflates dialog_view, shows the hint in its EditText, and calls back only when the
		// positive button is pressed; cancel just closes the dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		LinearLayout layout = (LinearLayout) ((LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.dialog_view, null);
		builder.setView(layout);
		final EditText et_search = (EditText) layout.findViewById(R.id.searchC);
		et_search.setHint(hintText);
		builder.setPositiveButton(OKText,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The text is trimmed, so input of only spaces reaches the callback as an
						// empty string.
						callBack.exectEditEvent(et_search.getText().toString().trim());
					}
				});

		builder.setNegativeButton(R.string.cancel,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				});
		builder.show();
	}

	private void quitDiscussion() {
		// When offline it returns without sending anything or showing a message.
		if (!NetworkUtil.isOnline(this)) {
			return;
		}
		AsyncHttpClient httpClient = new AsyncHttpClient();
		// The connect timeout is 5000 ms, which bounds only connecting; reading the response is
		// not limited by this setting.
		httpClient.setConnectTimeout(5000);
		RequestParams params = new RequestParams();
		params.put("userid", username);
		params.put("groupid", deleDis);
		params.put("groupname", groupName);
		httpClient.post(this,	"http://app-server.example/index.php?m=mmapi&c=talk&a=groupDismiss", params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onStart() {
						super.onStart();

					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						try {
							JSONObject obj = new JSONObject(new String(
									responseBody));
							int code = obj.getInt("code");
							// Only a JSON code of 200 counts as success; any other code shows a
							// toast, and a body that is not valid JSON is only logged.
							if (code == 200) {
								CaCheDBManager.getInstance(
										ContactsGroupChat.this).deleteGrop(deleDis);
								// 回到首页
								startActivity(new Intent(ContactsGroupChat.this, IndexActivity.class));
								// Clean-up runs as a chain of callbacks: fetch the group
								// conversation, then clear its messages, then remove it. A step
								// that fails stops the chain silently.
								RongIM.getInstance().getConversation(
										Conversation.ConversationType.GROUP,
										deleDis,
										new RongIMClient.ResultCallback<Conversation>() {

											@Override
											public void onSuccess(
													Conversation conversation) {
												RongIM.getInstance()
														.clearMessages(
																Conversation.ConversationType.GROUP,
																deleDis,
																new RongIMClient.ResultCallback<Boolean>() {
																	@Override
																	public void onSuccess(
																			Boolean aBoolean) {
																		RongIM.getInstance()
																				.removeConversation(
																						Conversation.ConversationType.GROUP,
																						deleDis,
																						null);
																	}

																	@Override
																	public void onError(
																			RongIMClient.ErrorCode errorCode) {

																	}
																});
											}

											@Override
											public void onError(
													RongIMClient.ErrorCode errorCode) {

											}
										});
								// The activity finishes right after the chain starts, without
								// waiting for its callbacks.
								ContactsGroupChat.this.finish();
							} else {
								LogTools.showToast(ContactsGroupChat.this,
										"解散群组请求失败，请检查网络");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						LogTools.showToast(ContactsGroupChat.this,
								"修改失败，请检查网络重试");
					}
				});
	}

	// 创建讨论组
	private void createDiscussionChat() {
		String title = getTitle(chatName);
		// Runs only when there is an IM instance and at least one selected id; the activity
		// finishes only on success.
		if (RongIM.getInstance() != null && (userIds.size() > 0)) {
			RongIM.getInstance().createDiscussionChat(this, userIds, title,
					new RongIMClient.CreateDiscussionCallback() {
						@Override
						public void onSuccess(String discussionId) {
							ContactsGroupChat.this.finish();
						}

						@Override
						public void onError(RongIMClient.ErrorCode errorCode) {

						}
					});
		}
	}

	// 创建群组
	private void getAllDate(String groupname) {
		if (!NetworkUtil.isOnline(this)) {
			return;
		}
		AsyncHttpClient httpClient = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("userid", username);
		// The response handlers are empty, so the caller learns nothing of the outcome.
		params.put("g_images", "20");
		params.put("groupname", groupname);
		httpClient.post(this, 	"http://app-server.example/index.php?m=mmapi&c=talk&a=creategroup", params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onStart() {
						super.onStart();

					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {

					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
					}
				});
	}

	private void addMemberToDiscussion() {
		// Both outcomes are ignored, so neither success nor failure has any visible effect.
		RongIM.getInstance().addMemberToDiscussion(null, userIds, new RongIMClient.OperationCallback() {
			@Override
			public void onSuccess() {

			}

			@Override
			public void onError(RongIMClient.ErrorCode errorCode) {

			}
		});

	}
	private void initlisenr() {
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(String s) {
				// 该字母首次出现的位置
				if (adapter != null) {
					// Jumps to the first row whose section matches the touched letter; -1 means no
					// row has it, and the list is left where it was.
					int position = adapter.getPositionForSection(s.charAt(0));
					if (position != -1) {
						sortListView.setSelection(position);
					}
				}
			}
		});
		sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The ListView has already toggled the row by the time this runs, so the checked
				// state read here is the new one.
				boolean checked = sortListView.getCheckedItemPositions().get(position);
				if (checked) {
					// The name falls back to the user id when empty, so it matches the fallback
					// used when unchecking.
					userIds.add(SourceDateList.get(position).getUserid());
					String name = SourceDateList.get(position).getName();
					if (name == null || name.equals("")) {
						name = SourceDateList.get(position).getUserid();
					}
					chatName.add(name);
				} else {
					// Removes the first equal entry from each list, using the same name fallback
					// as the checked branch.
					userIds.remove(SourceDateList.get(position).getUserid());
					String name = SourceDateList.get(position).getName();
					if (name == null || name.equals("")) {
						name = SourceDateList.get(position).getUserid();
					}
					chatName.remove(name);
				}
			}
		});
	}

	// 初始化数据
	private void initData() {
		// On the first call SourceDateList is still null, so nothing is cleared.
		if(ContactFriends != null && SourceDateList!= null){
		ContactFriends.clear();
		SourceDateList.clear();}
		if (deleteGroupMemberList != null && deleteGroupMemberList.size() > 0) {// 删除群组成员
			for (int i = 0; i < deleteGroupMemberList.size(); i++) {
				HashMap<String, Object> map = new HashMap<String, Object>();
				// 在删除群组成员界面，剔除当前用户
				if (!deleteGroupMemberList.get(i).getUserId().equals(username)) {
					map.put("friend", deleteGroupMemberList.get(i).getUserId());
					map.put("nickname", deleteGroupMemberList.get(i).getUserName() + "");
					map.put("remark", deleteGroupMemberList.get(i).getRemark());
					map.put("hdimg", deleteGroupMemberList.get(i).getPortraitUri()+"");
					ContactFriends.add(map);
				}
			}
		} else {// 读取数据库中的好友缓存
			// An empty delete list also lands here, so the cached friends are shown instead.
			ContactFriends = CaCheDBManager.getInstance(this).getCaCheData();
			if (ContactFriends.isEmpty()) {
				// Returning here skips setting the adapter, so it stays null and side-bar touches
				// do nothing.
				return;
			}
		}

		// 剔除已在群组中的成员
		if (addGroupMemberList != null && addGroupMemberList.size() > 0) {
			for (Friend friend : addGroupMemberList) {
				for (int i = 0; i < ContactFriends.size(); i++) {
					if(ContactFriends.get(i).get("friend").toString().equals(friend.getUserId())){
						// The i-- makes up for the shift after removal, so the element that moved
						// into slot i is checked next.
						ContactFriends.remove(i--);
					}
				}
			}
		}

		sortListView.setVisibility(View.VISIBLE);// 显示数据
		nameData = new String[ContactFriends.size()];
		// Display name priority is remark, then nickname, then user id; for example, an empty
		// remark and empty nickname show the raw id.
		for (int i = 0; i < ContactFriends.size(); i++) {
			// 优先显示好友备注，然后昵称，最后id
			String remark = (String) ContactFriends.get(i).get("remark");
			if (remark == null || remark.equals("")) {
				remark = ContactFriends.get(i).get("nickname").toString();
				if (TextUtils.isEmpty(remark)) {
					remark = ContactFriends.get(i).get("friend").toString();
				}
			}
			nameData[i] = remark;
		}

		if (nameData != null) {
			SourceDateList = filledData(nameData);
			// 根据a-z进行排序源数据
			Collections.sort(SourceDateList, pinyinComparator);
			// The adapter gets the sorted list, so click positions map to sorted rows, not to
			// ContactFriends order.
			adapter = new SortAdapter(this, SourceDateList, false);
			sortListView.setAdapter(adapter);
		}
	}

	// 把数据转换成首字母分类数组
	private List<SortModel> filledData(String[] date) {
		List<SortModel> mSortList = new ArrayList<SortModel>();

		for (int i = 0; i < date.length; i++) {
			SortModel sortModel = new SortModel();
			sortModel.setName(date[i]);
			String pinyin = characterParser.getSelling(date[i]);
			// Names with no pinyin are skipped, so the result can be shorter than the input array.
			if (pinyin == null || pinyin.equals("")) {
				continue;
			} else {
				String sortString = pinyin.substring(0, 1).toUpperCase(
						Locale.CHINA);
				// Index i still lines up with ContactFriends, because date is nameData built in
				// that same order.
				sortModel.setUserid(ContactFriends.get(i).get("friend")
						.toString());
				sortModel.setHdimg(ContactFriends.get(i).get("hdimg")
						.toString());
				// Only an ASCII letter becomes a section; for example, a pinyin starting with "9"
				// is grouped under "#".
				if (sortString.matches("[A-Z]")) {
						sortModel.setSortLetters(sortString.toUpperCase(Locale.ENGLISH));
				} else {
					sortModel.setSortLetters("#");
				}
				mSortList.add(sortModel);
			}
		}
		return mSortList;
	}
}

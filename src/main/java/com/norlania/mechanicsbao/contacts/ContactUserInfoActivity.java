/*
 * Shows one contact's profile and lets the current user add, delete or re-label that contact, and
 * open a chat or the contact's circle. onCreate reads the user id and entry mode from the Intent,
 * then takes profile fields from the local friend cache, the signed-in user's own preferences, or
 * Intent extras followed by a network fetch. initData draws those fields and refreshUser pushes
 * the same name and avatar into the RongIM user cache. A second request fills up to three album
 * thumbnails. The fields nikeName, remark, hdimg and look are shared state: network callbacks and
 * dialogs update them and then redraw the screen by calling initData again.
 */
package com.norlania.mechanicsbao.contacts;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.norlania.mechanicsbao.PopActivity;
import com.norlania.mechanicsbao.R;
import com.norlania.mechanicsbao.base.MechanicsApplication;
import com.norlania.mechanicsbao.config.ConfigUrl;
import com.norlania.mechanicsbao.db.CaCheDBManager;
import com.norlania.mechanicsbao.entity.Friend;
import com.norlania.mechanicsbao.entity.ImagePerson;
import com.norlania.mechanicsbao.entity.PersonImages;
import com.norlania.mechanicsbao.net.NetworkUtil;
import com.norlania.mechanicsbao.tools.LoadingImg;
import com.norlania.mechanicsbao.tools.LogTools;
import com.norlania.mechanicsbao.tools.LoginCheck;
import com.norlania.mechanicsbao.tools.SharedPreferencesConfig;
import com.norlania.mechanicsbao.tools.Utils;
import com.norlania.mechanicsbao.ui.find.MyCircleFriendActivity;
import com.norlania.mechanicsbao.ui.index.IndexActivity;
import com.norlania.mechanicsbao.ui.login.LoginActivity;
import com.norlania.mechanicsbao.view.RoundImageView;
import com.king.photo.util.MyToast;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.UserInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 联系人详情
 */

public class ContactUserInfoActivity extends Activity implements
		android.view.View.OnClickListener {
	/**
	 * Loading dialog built in init; requests show it in onStart and dismiss it on every result
	 * path, and cancelling it runs onBackPressed.
	 */
	private Dialog seletePlaceDialog;
	private String UserinfoUrl = "http://service.example/index.php?m=mmapi&c=member&a=userinfo";
	private Button sendMsg, delfriend;
	private RoundImageView ivLoginHead;
	private TextView user_id, user_nikename, user_address, user_remarkname;
	/**
	 * Three album thumbnail views, filled in order from imgs by getNetDate1.
	 */
	private ImageView[] mBottomIvs;
	private List<PersonImages> person;
	/**
	 * Each request method replaces this client, so onBackPressed can cancel requests only on the
	 * most recently created one.
	 */
	private AsyncHttpClient httpClient;
	/**
	 * 传递过来的数据
	 */
	private String model, userid, nikeName = "", remark = "", address, hdimg,
			sex, hdimgs;
	/**
	 * Holds the hashMap record once getNetDate succeeds; AddFriend writes this list to the friend
	 * cache after the server accepts the request.
	 */
	private ArrayList<HashMap<String, Object>> newFriends = new ArrayList<HashMap<String, Object>>();
	private HashMap<String, Object> hashMap;
	private Friend userInfo;
	/**
	 * True when userid is already a cached friend; it enables remark editing and becomes true
	 * after a successful add.
	 */
	private boolean look;
	/**
	 * Album image paths gathered by getNetDate1, at most three, with index i shown in
	 * mBottomIvs[i].
	 */
	private List<String> imgs = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contact_user_info);
		MechanicsApplication.getInstance().setTranslucentStatus(this,
				findViewById(R.id.head));
		Intent intent = getIntent();
		userid = intent.getStringExtra("userid");
		model = intent.getStringExtra("model");
		hashMap = new HashMap<String, Object>();

		// A null result means the contact is not cached locally, which sends onCreate down the
		// Intent-plus-network branch below.
		userInfo = CaCheDBManager.getInstance(this).selectFriendIDs(userid);
		init();
		// When the contact is the signed-in user, the profile comes from stored preferences; the
		// branches below can still overwrite nickname and avatar.
		if (userid
				.equals(SharedPreferencesConfig.getStringConfig(this, "username"))) {
			nikeName = SharedPreferencesConfig.getStringConfig(this, "nickname");
			sex = SharedPreferencesConfig.getStringConfig(this, "sex");
			address = SharedPreferencesConfig.getStringConfig(this, "address");
			hdimg = SharedPreferencesConfig.getStringConfig(this, "hdimg");
		}
		// The prepared hashMap mirrors the Intent data and is overwritten by getNetDate if its
		// request succeeds.
		if (userInfo == null) {
			hdimg = intent.getStringExtra("hdimg");
			nikeName = intent.getStringExtra("nikename");

			hashMap.put("friend", userid);
			hashMap.put("nickname", nikeName);
			hashMap.put("address", address);
			hashMap.put("sex", sex);
			hashMap.put("hdimg", hdimg);
			hashMap.put("remark", remark);
			getNetDate();
		} else {
			hdimg = userInfo.getPortraitUri();
			sex = userInfo.getSex();
			address = userInfo.getAddress();
			remark = userInfo.getRemark();
			nikeName = userInfo.getUserName();
			// The user id is used as the display name only when both remark and nickname are
			// empty, so the title view is never blank for a cached friend.
			if (remark == null || remark.equals("")) {
				if (nikeName == null || nikeName.equals("")) {
					nikeName = userid;
				}
			}
		}
		initData();
		getNetDate1();
	}

	/**
	 * Binds views and sets which action the bottom button offers: hidden for the signed-in user,
	 * invisible for an existing friend, shown as delete when opened in "contact" mode, and
	 * otherwise left as the layout's default add button.
	 */
	private void init() {
		look = CaCheDBManager.getInstance(ContactUserInfoActivity.this)
				.selectFriendID(userid);
		ImageView head_left = (ImageView) findViewById(R.id.head_left);// 返回
		TextView headLeftText = (TextView) findViewById(R.id.head_left_text);// 文字
		View headtitle = findViewById(R.id.head_cent);// 中间的部分
		headtitle.setVisibility(View.INVISIBLE);
		head_left.setVisibility(View.VISIBLE);
		head_left.setOnClickListener(this);
		headLeftText.setVisibility(View.VISIBLE);
		headLeftText.setText("详细资料");
		delfriend = (Button) findViewById(R.id.contact_delfriend);
		sendMsg = (Button) findViewById(R.id.contact_sendmsg);
		sendMsg.setOnClickListener(this);
		delfriend.setOnClickListener(this);
		ivLoginHead = (RoundImageView) findViewById(R.id.person_info_head_image);
		user_remarkname = (TextView) findViewById(R.id.user_remarkname);
		user_id = (TextView) findViewById(R.id.user_id);
		user_nikename = (TextView) findViewById(R.id.user_nikename);
		user_address = (TextView) findViewById(R.id.user_address);
		ImageView image1 = (ImageView) findViewById(R.id.user_image1);
		ImageView image2 = (ImageView) findViewById(R.id.user_image2);
		ImageView image3 = (ImageView) findViewById(R.id.user_image3);
		mBottomIvs = new ImageView[] { image1, image2, image3 };
		LinearLayout liearSetNikeName = (LinearLayout) findViewById(R.id.linear_set_nikename);
		LinearLayout linearGoFriend = (LinearLayout) findViewById(R.id.linear_go_friend);
		liearSetNikeName.setOnClickListener(this);
		linearGoFriend.setOnClickListener(this);
		if (userid
				.equals(SharedPreferencesConfig.getStringConfig(this, "username"))) {

			delfriend.setVisibility(View.GONE);

		}
		if (look) {
			delfriend.setVisibility(View.INVISIBLE);
		}
		// This check runs after the two hiding checks, so "contact" mode always makes the delete
		// button visible.
		if (model != null && model.equals("contact")) {
			delfriend.setText(R.string.del_friend);
			delfriend.setVisibility(View.VISIBLE);
		}
		// getMask2 returns a list whose element at index 1 is the Dialog used as the loading mask.
		ArrayList<Object> lists = Utils.getMask2(this,
				R.layout.de_ui_dialog_loading);
		seletePlaceDialog = (Dialog) lists.get(1);
		seletePlaceDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface arg0) {
				ContactUserInfoActivity.this.onBackPressed();
			}
		});
		ivLoginHead.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The bitmap goes into a static field for PopActivity to show full screen;
				// onBackPressed recycles it and clears the field.
				ImagePerson.bit = ((BitmapDrawable) ivLoginHead.getDrawable())
						.getBitmap();
				if (ImagePerson.bit == null) {
					MyToast.showToast(ContactUserInfoActivity.this, "还没有头像");
				} else {
					Intent intent = new Intent(ContactUserInfoActivity.this,
							PopActivity.class);
					startActivity(intent);
				}
			}
		});

	}

	/**
	 * Draws avatar, id, names and address from the current fields, then calls refreshUser so the
	 * chat cache matches what is shown.
	 */
	private void initData() {
		if (!TextUtils.isEmpty(hdimg)) {
			// 短路径为服务器上的相对地址
			if (hdimg.length() < 50 && hdimg.length() > 5) {
				ConfigUrl.loadingImg.displayImage("http://service.example" + hdimg,
						ivLoginHead, LoadingImg.option3);
			} else {
				ConfigUrl.loadingImg.displayImage(hdimg, ivLoginHead,
						LoadingImg.option3);
			}
		} else {
			// Normalises a null avatar to "" so refreshUser and later extras see an empty string
			// rather than null.
			hdimg = "";
		}

		user_id.setText("账号:" + userid);
		// With a remark, the title shows the remark and a second line shows the nickname; without
		// one, the title shows the nickname and the second line is hidden.
		if (remark == null || remark.equals("")) {
			user_remarkname.setText(nikeName);
			user_nikename.setVisibility(View.INVISIBLE);
		} else {
			user_remarkname.setText(remark);
			user_nikename.setText("昵称:" + nikeName);
			user_nikename.setVisibility(View.VISIBLE);
		}
		user_address.setText(address);

		refreshUser();
	}

	/**
	 * 好友详情
	 */
	private void getNetDate() {
		if (!NetworkUtil.isOnline(this)) {
			return;
		}
		httpClient = new AsyncHttpClient();
		httpClient.setConnectTimeout(5 * 1000);// 设置超时
		RequestParams params = new RequestParams();
		params.put("username", userid);

		httpClient.post(this, UserinfoUrl, params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onStart() {
						super.onStart();
						
							if (seletePlaceDialog != null && !seletePlaceDialog.isShowing()) {
								seletePlaceDialog.show();
							}
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {

						// The dialog is dismissed on every branch: empty body, parse failure,
						// non-1 state and network failure.
						if (!new String(responseBody).equals("")
								) {// 网络数据导入到界面
							try {
								if(seletePlaceDialog!=null){
									seletePlaceDialog.dismiss();
								}
								JSONObject jsonObject = new JSONObject(
										new String(responseBody));
								if (jsonObject.getInt("state") == 1) {
									// A server nickname replaces the current one only when it is
									// non-empty, so the nickname from the Intent survives a blank
									// value.
									if (jsonObject.getString("nickname") != null) {
										if (!jsonObject.getString("nickname")
												.equals("")) {
											nikeName = jsonObject
													.getString("nickname");
										}
									}
									sex = jsonObject.getString("sex");
									address = jsonObject.getString("address");
									String img = jsonObject.getString("hdimg");
									// Avatar values of 200 characters or more are dropped and the
									// avatar is left empty.
									if (img.length() < 200) {
										if (img != null) {
											hdimg = img;
										}
									} else {
										hdimg = "";
									}
									hashMap.put("friend", userid);
									hashMap.put("nickname", nikeName);
									hashMap.put("address", address);
									hashMap.put("sex", sex);
									hashMap.put("hdimg", hdimg);
									hashMap.put("remark", remark);
									// Only this success path fills newFriends, so AddFriend caches
									// a record only if this fetch completed.
									newFriends.add(hashMap);
									// initData already ends by calling refreshUser, so the cache
									// refresh runs twice here.
									initData();
									refreshUser();
								}
							} catch (JSONException e) {
								if(seletePlaceDialog!=null){
									seletePlaceDialog.dismiss();
								}
							}
						}else{
							if(seletePlaceDialog!=null){
								seletePlaceDialog.dismiss();
							}
						}

					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {

						if(seletePlaceDialog!=null){
							seletePlaceDialog.dismiss();
						}
						
					}

				});

	}

	/**
	 * 个人相册
	 */
	private void getNetDate1() {
		if (!NetworkUtil.isOnline(this)) {
			return;
		}
		httpClient = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("username", userid);
		httpClient.post(this,
				"http://service.example/index.php?m=mmapi&c=talk&a=get_photoalb",
				params, new AsyncHttpResponseHandler() {

					@Override
					public void onStart() {

					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {

						if (!new String(responseBody).equals("")
								&& new String(responseBody).length()>20) {// 网络数据导入到界面
							try {
								JSONObject jsonObject = new JSONObject(
										new String(responseBody));
								if (jsonObject.getInt("state") == 1) {
									// The data member is parsed as a JSON array string, and only
									// its first three albums are read.
									JSONArray arr = new JSONArray(jsonObject
											.getString("data"));
									int size = arr.length();
									if (size > 3) {
										size = 3;
									}
									for (int i = 0; i < size; i++) {
										JSONObject jsonObject1 = arr
												.getJSONObject(i);
										Gson gson = new Gson();
										PersonImages personImages = gson
												.fromJson(jsonObject1
														.toString(),
														PersonImages.class);
										// Albums whose first image string is shorter than two
										// characters are skipped; otherwise their image entries
										// are appended to imgs, and both loops stop once three
										// paths are held.
										if (personImages.getImages().get(0)
												.length() >= 2) {
											for (int j = 0; j < personImages
													.getImages().size() - 1; j++) {
												imgs.add(personImages
														.getImages().get(j));
												if (imgs.size() == 3) {
													break;
												}
											}
											if (imgs.size() == 3) {
												break;
											}
										}

									}

									// imgs never holds more than three entries, so index i always
									// fits mBottomIvs; empty paths leave their view untouched.
									for (int i = 0; i < imgs.size(); i++) {
										if (!TextUtils.isEmpty(imgs.get(i))) {
											mBottomIvs[i]
													.setVisibility(View.VISIBLE);
											ConfigUrl.loadingImg
													.displayImage(
															"http://service.example/"
																	+ imgs.get(i),
															mBottomIvs[i],
															LoadingImg.option3);
										}

									}

								}
							} catch (JSONException e) {

							}
						}

					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {

					}

				});

	}

	/**
	 * 设置备注名
	 */
	private void setRemarkName() {
		if (!NetworkUtil.isOnline(this)) {
			return;
		}
		httpClient = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("username",
				SharedPreferencesConfig.getStringConfig3(this, "username"));
		params.put("friend", userid);
		params.put("remark", remark);

		httpClient.post(this,
				"http://service.example/index.php?m=mmapi&c=talk&a=edit_remark",
				params, new AsyncHttpResponseHandler() {

					@Override
					public void onStart() {

					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {

						if (!new String(responseBody).equals("")) {// 网络数据导入到界面
							try {
								JSONObject jsonObject = new JSONObject(
										new String(responseBody));
								// On success the cached friend row is updated, the screen and chat
								// cache are redrawn with the new remark, and other screens are
								// notified with the action.updateFriend broadcast.
								if (jsonObject.getInt("state") == 1) {

									Toast.makeText(ContactUserInfoActivity.this, "修改成功", Toast.LENGTH_SHORT).show();
									CaCheDBManager.getInstance(ContactUserInfoActivity.this).updateRemark(userid, remark);
									initData();
									refreshUser();
									sendBroadcast(new Intent("action.updateFriend"));
								} else {
									Toast.makeText(ContactUserInfoActivity.this, "修改失败", Toast.LENGTH_SHORT).show();									
								}
							} catch (JSONException e) {
								Toast.makeText(ContactUserInfoActivity.this, "修改失败", Toast.LENGTH_SHORT).show();
							}
						}

					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						Toast.makeText(ContactUserInfoActivity.this, "网络出错", Toast.LENGTH_SHORT).show();
					}

				});

	}

	/**
	 * Splits a comma-separated string; String.split drops trailing empty strings, so "a,b," yields
	 * two parts.
	 */
	private String[] spit(String str) {
		return str.split(",");
	}

	/**
	 * 设置备注
	 */
	private void setRemarkDialog() {
		AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
		builder.setIcon(R.drawable.out_logo);
		builder.setTitle("请输入备注名");
		View view = LayoutInflater.from(this).inflate(R.layout.remark_dialog,
				null);
		builder.setView(view);
		EditText edRemark = (EditText) view.findViewById(R.id.remark);

		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The remark field is set before the request and is not restored if the server
				// rejects it; an empty entry makes initData fall back to the nickname.
				remark = edRemark.getText().toString().trim();

				setRemarkName();
			}
		});
		builder.setNegativeButton("取消",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}

				});
		builder.show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Remarks can be edited only for other users, and only when look marks them as friends.
		case R.id.linear_set_nikename:
			if (!userid
					.equals(SharedPreferencesConfig.getStringConfig3(this,
							"username"))) {
				if (look) {
					setRemarkDialog();
				} else {
					LogTools.showToast(this, "还不是您的好友哦");
				}
			}

			break;

		case R.id.linear_go_friend:
			Intent intet = new Intent(ContactUserInfoActivity.this,
					MyCircleFriendActivity.class);
			intet.putExtra("mymodel", "other");
			// Passes the displayed name, which is the remark when one is set, rather than the raw
			// nickname.
			intet.putExtra("nikename", user_remarkname.getText().toString());
			intet.putExtra("userid", userid);
			intet.putExtra("hdimg", hdimg);
			startActivity(intet);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.contact_sendmsg:
			if (RongIM.getInstance() != null) {
				// The chat is titled with the displayed name, and this screen closes only when a
				// RongIM instance exists.
				RongIM.getInstance().startPrivateChat(
						ContactUserInfoActivity.this, userid,
						user_remarkname.getText().toString());
				finish();
			}
			break;
		case R.id.contact_delfriend:
			// Add and delete both need a signed-in user; without one the login screen opens and no
			// request is sent.
			if (LoginCheck.loginCheck(this)) {
				// The button's meaning follows the entry mode: "contact" means delete, anything
				// else sends a friend request.
				if ("contact".equals(model)) {
					delFriend();
				} else {
					AddFriend();
				}
			} else {
				startActivity(new Intent(ContactUserInfoActivity.this,
						LoginActivity.class));
			}
			break;
		case R.id.head_left:
			onBackPressed();
			break;

		default:
			break;
		}

	}

	/**
	 * Confirms deletion with a list dialog built from R.array.dele; only the first item starts
	 * deleDate, and every other item does nothing.
	 */
	private void delFriend() {
		new AlertDialog.Builder(this)
				.setTitle("是否要删除？")
				.setItems(R.array.dele, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0:
							deleDate();
							break;

						default:
							break;
						}
					}
				}).create().show();
	}

	/**
	 * Updates RongIM's cached user info with the displayed name and avatar, using the same
	 * relative-versus-absolute rule as initData; it does nothing when there is no avatar.
	 */
	private void refreshUser() {
		if (!TextUtils.isEmpty(hdimg)) {
			if (hdimg.length() < 50 && hdimg.length() > 5) {
				// Reads the name back from user_remarkname, so it must run after initData has set
				// that view.
				RongIM.getInstance().refreshUserInfoCache(
						new UserInfo(userid, user_remarkname.getText()
								.toString().trim(), Uri.parse("http://service.example"
								+ hdimg)));
			} else {
				RongIM.getInstance().refreshUserInfoCache(
						new UserInfo(userid, user_remarkname.getText()
								.toString().trim(), Uri.parse(hdimg)));
			}
		}
	}

	/**
	 * Requests removal of the friendship; if the stored username is empty, no request is sent and
	 * nothing is shown.
	 */
	private void deleDate() {
		if (!NetworkUtil.isOnline(this)) {
			return;
		}
		httpClient = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		String username = SharedPreferencesConfig.getStringConfig(this,
				"username");
		if (username.equals("")) {

		} else {
			params.put("username", username);
			params.put("friend", userid);
			httpClient.post(this,
					"http://service.example/index.php?m=mmapi&c=talk&a=del_friend",
					params, new AsyncHttpResponseHandler() {

						@Override
						public void onStart() {
							super.onStart();
							if (seletePlaceDialog != null
									&& !seletePlaceDialog.isShowing()) {
								seletePlaceDialog.show();
							}
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] responseBody) {
							String result = new String(responseBody);
							if (!result.equals("")) {
								if (seletePlaceDialog != null) {
									seletePlaceDialog.dismiss();
								}
								JSONObject statusJSON;
								try {
									statusJSON = new JSONObject(new String(
											responseBody));
									// Only state 1 runs del; a parse error dismisses the dialog
									// without a message.
									if (statusJSON.getInt("state") == 1) {
										del();
									} else {
										LogTools.showToast(
												ContactUserInfoActivity.this,
												"删除失败 请重试");
									}
								} catch (JSONException e) {
									if (seletePlaceDialog != null) {
										seletePlaceDialog.dismiss();
									}
									e.printStackTrace();
								}

							}else{
								if (seletePlaceDialog != null) {
									seletePlaceDialog.dismiss();
								}
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] responseBody, Throwable error) {
							if (seletePlaceDialog != null) {
								seletePlaceDialog.dismiss();
							}
							LogTools.showToast(ContactUserInfoActivity.this,
									"删除失败 请重试");
						}
					});
		}

	}

	/**
	 * Removes the contact locally: cache row, friend-list broadcast and private conversation,
	 * whose result callbacks do nothing. It then returns to IndexActivity and closes this screen.
	 */
	private void del() {
		CaCheDBManager.getInstance(this).delete(userid);
		sendBroadcast(new Intent("action.updateFriend"));
		RongIM.getInstance().removeConversation(
				Conversation.ConversationType.PRIVATE, userid,
				new RongIMClient.ResultCallback<Boolean>() {

					@Override
					public void onSuccess(Boolean arg0) {

					}

					@Override
					public void onError(RongIMClient.ErrorCode arg0) {

					}
				});
		startActivity(new Intent(ContactUserInfoActivity.this,
				IndexActivity.class));
		finish();
	}

	/**
	 * Sends a friend request with an empty remark; no request is made when the target is the
	 * signed-in user.
	 */
	private void AddFriend() {
		if (!NetworkUtil.isOnline(this)) {
			return;
		}
		httpClient = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		String username = SharedPreferencesConfig.getStringConfig(this,
				"username");
		if (username.equals(userid)) {

		} else {

			params.put("username", username);
			params.put("friend", userid);
			params.put("remark", "");
			httpClient.post(this,
					"http://service.example/index.php?m=mmapi&c=talk&a=sq_friend",
					params, new AsyncHttpResponseHandler() {

						@Override
						public void onStart() {
							super.onStart();
							if (seletePlaceDialog != null
									&& !seletePlaceDialog.isShowing()) {
								seletePlaceDialog.show();
							}
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] responseBody) {
							if (seletePlaceDialog != null) {
								seletePlaceDialog.dismiss();
							}
							try {
								JSONObject jsonObject = new JSONObject(
										new String(responseBody));
								LogTools.showlog(new String(responseBody));
								// Here state is compared as the string "1", unlike the getInt
								// checks elsewhere.
								if (jsonObject.getString("state").equals("1")) {
									// Disabling the button and greying it prevents a second
									// request from this screen.
									delfriend.setEnabled(false);
									delfriend.setBackgroundColor(Color.parseColor("#EDEDED"));
									MyToast.showToast(ContactUserInfoActivity.this, "添加成功");
									CaCheDBManager
											.getInstance(
													ContactUserInfoActivity.this)
											.addCaCheData(newFriends);
									sendBroadcast(new Intent("action.updateFriend"));
									// Setting look lets the remark row open the edit dialog
									// without reloading the screen.
									look = true;
								}else{
									if (seletePlaceDialog != null) {
										seletePlaceDialog.dismiss();
									}
									MyToast.showToast(ContactUserInfoActivity.this, "已添加/用户不存在");
								}
							} catch (JSONException e) {
								e.printStackTrace();
								if (seletePlaceDialog != null) {
									seletePlaceDialog.dismiss();
								}
							}

						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] responseBody, Throwable error) {
							if (seletePlaceDialog != null) {
								seletePlaceDialog.dismiss();
							}
						}
					});

		}
	}

	/**
	 * Cleans up when leaving: dismisses the loading dialog and cancels requests started with this
	 * activity as context, including interrupting running ones.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		if (seletePlaceDialog != null) {
			seletePlaceDialog.dismiss();
		}
		if (httpClient != null) {
			httpClient.cancelRequests(this, true);
		}
		// Recycles the avatar bitmap shared with PopActivity and clears the static field so it is
		// not reused after recycling.
		if (ImagePerson.bit != null) {
			ImagePerson.bit.recycle();
			ImagePerson.bit = null;
		}
		overridePendingTransition(0, R.anim.fade_out);// 改变转换。
	}
}

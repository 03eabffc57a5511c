/*
 * Shows the detail page for one post in a social feed, which can be a plain circle post, a hiring
 * notice, a job-seeking notice or an equipment sale listing, and lets the viewer comment, like it,
 * open a private chat or, for their own post, delete it. onCreate builds the views, then GetIntent
 * picks one of four fetch methods from the catid extra. Each fetch posts the ids, shows the
 * loading dialog, parses the reply into myInfo plus one entity field, and sends message 1 to
 * handler, which calls setContent. setContent copies the entity into shared fields such as count,
 * dz, evalutionList and nikenames and appends formatted text, then initData and initComment push
 * those fields into the views. Comment, like and delete requests update the same fields and send
 * an action.commentupdate broadcast whose extra names the change.
 */
package com.norlania.mechanicsbao.ui.find;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.norlania.mechanicsbao.R;
import com.norlania.mechanicsbao.base.MechanicsApplication;
import com.norlania.mechanicsbao.base.SealConst;
import com.norlania.mechanicsbao.config.ConfigUrl;
import com.norlania.mechanicsbao.emoji.Emoji;
import com.norlania.mechanicsbao.emoji.EmojiUtil;
import com.norlania.mechanicsbao.emoji.FaceFragment;
import com.norlania.mechanicsbao.entity.CarInfo;
import com.norlania.mechanicsbao.entity.CircleArcEntity;
import com.norlania.mechanicsbao.entity.Evalution;
import com.norlania.mechanicsbao.entity.MaKeJob;
import com.norlania.mechanicsbao.entity.Myinfo;
import com.norlania.mechanicsbao.entity.TakeJob;
import com.norlania.mechanicsbao.entity.UnRead;
import com.norlania.mechanicsbao.net.NetworkUtil;
import com.norlania.mechanicsbao.tools.LoadingImg;
import com.norlania.mechanicsbao.tools.LogTools;
import com.norlania.mechanicsbao.tools.SharedPreferencesConfig;
import com.norlania.mechanicsbao.tools.Utils;
import com.norlania.mechanicsbao.ui.index.adapter.CommentListViewAdapter;
import com.norlania.mechanicsbao.ui.index.adapter.ViewPagerAdapter;
import com.norlania.mechanicsbao.view.CommentListView;
import com.norlania.mechanicsbao.view.RoundImageView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import io.rong.imkit.RongIM;

import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CircleFriendInfoActivity2 extends FragmentActivity implements
		FaceFragment.OnEmojiClickListener,View.OnClickListener {

	private TextView addRess, comMents, fbTime, infoName, takeText,
			notakeText, textPhone;
	private EditText takecContent;
	private Button sendContent;// 发送按钮
	private RoundImageView myCireHeadimg;
	private ImageView likeimg, takeimg, takeimgs, tvHeadRightImg,image_face;// likeimg  执行的是点赞  takeimg和takeimgs都负责 发表评论
	private List<Evalution> evalutionList = new ArrayList<Evalution>();
	// 跟评论相关的知名和名称
	private String username,  userid,content2,niken, hdimg;
	/**
	 * count is the comment total shown in the header, dz is the like state (1 shows the liked
	 * icon; 2 makes the next tap go to the other like endpoint), and isForm is sent as is_from
	 * with every comment.
	 */
	private int count=0, dz=0 , isForm = 1;
	private CommentListView comMentListView;
	private CommentListViewAdapter comMentAdapter;
	private CircleArcEntity comment;
	private MaKeJob makeJob;
	private TakeJob takeJob;
	private CarInfo carInfo;
	private Myinfo myInfo;
	private UnRead unRead;
	private ViewPager viewPager;
	private Dialog seletePlaceDialog;
	private ArrayList<String> arrimg;
	/**
	 * Id and conid come from the UnRead extra and key every request; hdimgs, nikenames, addresss,
	 * fbtimes and contents are filled by setContent from whichever entity was fetched.
	 */
	private String Id, conid,hdimgs,nikenames,addresss,fbtimes,contents;
	private RelativeLayout Relativetalk;// 底部发布高度收缩
	private InputMethodManager imm;
	private LinearLayout linera;// 底部发布内部的线性布局
	private ScrollView scroo;
	private TextView conTent;
	private FrameLayout framLayout;
	/**
	 * Guards the like button: DZan's onStart sets it false and each reply path sets it true again,
	 * so taps during a like request only show a wait toast.
	 */
	private Boolean isdz = true;
	/**
	 * Broadcast action sent after a delete, a comment or a like change, with an extra of "del",
	 * "evalu" or "dz" telling which one.
	 */
	private String action = "action.commentupdate";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_circle_friend_info);
		// init must run before GetIntent, because the fetch callbacks write into the views and the
		// loading dialog that init looks up.
		init();
		GetIntent();
		MechanicsApplication.getInstance().addActivity(this);
		// The stored username is sent as user_id by the comment and like requests; niken and hdimg
		// fill the comment entry built locally after a successful post.
		username = SharedPreferencesConfig.getStringConfig3(this, "username");
		niken = SharedPreferencesConfig.getStringConfig3(this, "nickname");
		hdimg = SharedPreferencesConfig.getStringConfig3(this, "hdimg");
		// The emoji panel is placed in the Container frame, whose visibility image_face toggles;
		// its taps come back through onEmojiClick and onEmojiDelete.
		FaceFragment faceFragment = FaceFragment.Instance();
		getSupportFragmentManager().beginTransaction()
				.add(R.id.Container, faceFragment).commit();
	}

	// 通过传递过来的值确定是谁
	private void GetIntent() {
		unRead = (UnRead) getIntent().getSerializableExtra("info");
		String catid = getIntent().getStringExtra("catid");
		// A missing info extra only shows a toast; no request is made, so the page keeps its empty
		// layout.
		if (unRead == null) {
			LogTools.showToast(this, "评论不存在");
		} else {
			Id = unRead.getIds();
			userid = unRead.getUser_id();
			conid = unRead.getConid();
			// catid selects the endpoint, and so which entity field setContent later finds
			// non-null: empty means a circle post (comment), "10" a hiring notice (takeJob), "11"
			// a job-seeking notice (makeJob), and any other value an equipment sale (carInfo).
			if(TextUtils.isEmpty(catid)){
			   GetFriendarc();
			}else if(catid.equals("10")) {
				ZPfriend();
			}else if(catid.equals("11")) {
				QZfriend();
			}else{
			getCarInfo();
			}
		}
	}

	private void init() {
		ImageView tvHeadLeft = (ImageView) findViewById(R.id.head_left);
		tvHeadRightImg = (ImageView) findViewById(R.id.head_right_image);
		// Delete button; initData makes it visible only when the post's user id equals the stored
		// username.
		tvHeadRightImg.setBackgroundResource(R.drawable.delete_cricle_friend);
		tvHeadRightImg.setOnClickListener(this);
		TextView tvHeadLefttext = (TextView) findViewById(R.id.head_left_text);
		tvHeadLefttext.setText("详细信息");
		tvHeadLeft.setVisibility(View.VISIBLE);
		tvHeadLefttext.setVisibility(View.VISIBLE);
		tvHeadLeft.setOnClickListener(this);
		Relativetalk = (RelativeLayout) findViewById(R.id.cicle_friend_info_Relativetalk);
		linera = (LinearLayout) findViewById(R.id.cicle_friend_info_linear);
		takecContent = (EditText) findViewById(R.id.cicle_friend_info_editText);
		takecContent.setOnClickListener(this);
		sendContent = (Button) findViewById(R.id.cicle_friend_info_buttons);
		sendContent.setOnClickListener(this);
		takeimg = (ImageView) findViewById(R.id.cicle_friend_info_takeimg);
		takeimgs = (ImageView) findViewById(R.id.cicle_friend_info_imgs);
		likeimg = (ImageView) findViewById(R.id.cicle_friend_info_likeimg);
		takeText = (TextView) findViewById(R.id.cicle_friend_info_taketext);
		notakeText = (TextView) findViewById(R.id.cicle_friend_info_notaketext);
		scroo = (ScrollView)findViewById(R.id.scroll);
		image_face = (ImageView)findViewById(R.id.image_face);
		framLayout = (FrameLayout)findViewById(R.id.Container);
		image_face.setOnClickListener(this);
		takeimg.setOnClickListener(this);
		takeimgs.setOnClickListener(this);
		takeText.setOnClickListener(this);
		likeimg.setOnClickListener(this);
		
		myCireHeadimg = (RoundImageView) findViewById(R.id.cicle_friend_info_headimg);
		myCireHeadimg.setOnClickListener(this);
		infoName = (TextView) findViewById(R.id.cicle_friend_info_name);
		fbTime = (TextView) findViewById(R.id.cicle_friend_info_fbtime);
		conTent = (TextView) findViewById(R.id.cicle_friend_info_content);
		// Lets the tel: links that setContent appends to this text be tapped.
		conTent.setMovementMethod(LinkMovementMethod.getInstance()); 
		addRess = (TextView) findViewById(R.id.cicle_friend_info_address);
		comMents = (TextView) findViewById(R.id.cicle_friend_info_comments);
		viewPager = (ViewPager) findViewById(R.id.cicle_friend_info_viewpager);
		comMentListView = (CommentListView) findViewById(R.id.cicle_friend_info_listView);
		// Element 1 of the list from Utils.getMask2 is the loading dialog shown by every request
		// except Evalution.
		seletePlaceDialog = (Dialog) Utils.getMask2(this,
				R.layout.de_ui_dialog_loading).get(1);
		// Cancelling the loading dialog also leaves the screen, so a cancelled fetch never leaves
		// a blank page open.
		seletePlaceDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				onBackPressed();
			}
		});
		// Focus on the comment field raises the keyboard; losing focus hides it.
		takecContent.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
                   if(hasFocus){
                	   showKeyBoard();
                   }else{
                	   hideKeyBoard(); 
                   }
			}
		});
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	}

	// 隐藏软键盘
	private void initEdit(){
		    // Clears the comment field, closes the emoji panel and hides the keyboard; Evalution
		    // calls it only after the text has been read into the request.
		    takecContent.setText("");
		    if(framLayout.getVisibility()==View.VISIBLE){
		    	    framLayout.setVisibility(View.GONE);
		    }
		    hideKeyBoard();
	}
	// 给listview设置适配器、或者是动态变化
	private void SetConmmentAdapter(List<Evalution> evalutionList) {
		// The first call creates the adapter and attaches it; later calls hand the same adapter
		// the new list instead of rebuilding it.
		if (comMentAdapter == null) {
			comMentAdapter = new CommentListViewAdapter(this, evalutionList);
			comMentListView.setAdapter(comMentAdapter);
		} else {
			comMentAdapter.setList(evalutionList);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cicle_friend_info_headimg:
			// Opens the poster's profile in "other" mode, passing the avatar and nickname resolved
			// by setContent.
			Intent intent = new Intent(this, MyCircleFriendActivity.class);
			intent.putExtra("userid", userid);
			intent.putExtra("mymodel", "other");
			intent.putExtra("hdimg", hdimgs);
			intent.putExtra("nikename", nikenames);
			startActivity(intent);
			break;
		case R.id.cicle_friend_info_takeimg:
			// Swaps the bottom bar for the comment input row.
			Relativetalk.setVisibility(View.GONE);
			linera.setVisibility(View.VISIBLE);
			break;
		case R.id.cicle_friend_info_likeimg:
			// isdz is false while a like request is in flight, so a second tap cannot send a
			// second toggle.
			if (isdz) {
				DZan();
			} else {
				LogTools.showToast(this, "请稍等，马上就好");
			}
			break;
		case R.id.cicle_friend_info_taketext:
			// Opens a private chat with the poster; the flag is set even when RongIM is null, and
			// onDestroy clears it.
			if (RongIM.getInstance() != null) {
				RongIM.getInstance().startPrivateChat(this, userid,
						nikenames);
			}
			SealConst.isChatFromCirclePost = true;
			break;
		case R.id.cicle_friend_info_imgs:
			// Closes the input row and emoji panel and brings the bottom bar back.
			hideKeyBoard();
			framLayout.setVisibility(View.GONE);
			linera.setVisibility(View.GONE);
			Relativetalk.setVisibility(View.VISIBLE);
			break;
		case R.id.cicle_friend_info_editText:
			// Tapping the text field hides the emoji panel so it does not sit under the keyboard.
			framLayout.setVisibility(View.GONE);
			break;
		case R.id.image_face:
			// The keyboard is hidden first, so the keyboard and the emoji panel are never both
			// shown by this tap.
			hideKeyBoard();
			if(framLayout.getVisibility()==View.GONE){
			   framLayout.setVisibility(View.VISIBLE);
			}else{
			   framLayout.setVisibility(View.GONE);
			}
			break;
		case R.id.cicle_friend_info_buttons:
			// Kept in content2 so Evalution's success callback builds the local entry from the
			// same trimmed text; empty or whitespace-only input only shows a toast.
			content2 = takecContent.getText().toString().trim();
			if (TextUtils.isEmpty(content2)) {
				LogTools.showToast(this, "内容不能为空");
			} else {
				Evalution();
			}
			break;
		case R.id.head_left:
			onBackPressed();
			break;
		case R.id.head_right_image:
			// Asks for confirmation first; the request itself is sent by DeleteId.
			del();
			break;
		default:
			break;
		}
	}
     
	 private void showKeyBoard(){
		 // The keyboard request runs 200 ms after focus is gained, on the main thread.
		 new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				 imm.showSoftInput(takecContent, InputMethodManager.SHOW_FORCED);
			}
		}, 200);
	 }
	 
	private void hideKeyBoard(){
		 new Handler().sendEmptyMessageAtTime(0, 100);
		// Uses the comment field's window token, so it works whichever view holds focus.
		imm.hideSoftInputFromWindow(takecContent.getWindowToken(), 0);
	} 
	// 删除
	private void DeleteId() {
		String url = "http://mechanics.example/index.php?m=mmapi&c=talk&a=del_firneq";
		// With no network nothing is sent and no message is shown.
		if (NetworkUtil.isOnline(this)) {
			AsyncHttpClient httpClient = new AsyncHttpClient();
			RequestParams params = new RequestParams();
			params.put("id", Id);
			httpClient.post(this, url, params,
					new AsyncHttpResponseHandler() {
						@Override
						public void onStart() {
							super.onStart();
							if (seletePlaceDialog != null) {
								seletePlaceDialog.show();
							}
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] responseBody) {
							// onSuccess is reached only for a successful HTTP status; the reply
							// still has to carry state "1".
							seletePlaceDialog.dismiss();
							try {
								JSONObject jsonObject = new JSONObject(
										new String(responseBody));
								// state is compared with the string "1"; any other value,
								// including a numeric 1, takes the failure toast.
								if (jsonObject.get("state").equals("1")) {
									// The broadcast goes out before finish so listeners can drop
									// the deleted post from their lists.
									Intent intent = new Intent(action);
									intent.putExtra("del", "del");
									LogTools.showToast(
											CircleFriendInfoActivity2.this,
											"删除成功");
									sendBroadcast(intent);
									finish();
								} else {
									LogTools.showToast(
											CircleFriendInfoActivity2.this,
											"删除失败了，快去检查下网络吧");
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] responseBody, Throwable error) {
							if (seletePlaceDialog.isShowing()) {
								seletePlaceDialog.dismiss();
							}
						}
					});
		}
	}
	  //招聘信息详情页
	private void ZPfriend() {
		// Fetch for a hiring notice; the reply's data array fills takeJob and its myinfo array
		// fills myInfo.
		String url ="http://mechanics.example/index.php?m=mmapi&c=sale&a=get_zpfriend";
		if (NetworkUtil.isOnline(this)) {
			AsyncHttpClient httpClient = new AsyncHttpClient();
			RequestParams params = new RequestParams();
			params.put("id", Id);
			params.put("conid", conid);
			params.put("user_id", userid);
			httpClient.post(this, url, params,
					new AsyncHttpResponseHandler() {
						@Override
						public void onStart() {
							super.onStart();
							if (seletePlaceDialog != null) {
								seletePlaceDialog.show();
							}
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] responseBody) {
							seletePlaceDialog.dismiss();
							try {
								JSONObject jsonObject = new JSONObject(
										new String(responseBody));
								if (jsonObject.get("state").equals("1")) {
									String data = jsonObject.getString("data");
									String myinfo = jsonObject
											.getString("myinfo");
									// Each element is parsed and overwrites the field, so the last
									// element wins; an empty array leaves the field unchanged.
									JSONArray jsonArrays = new JSONArray(myinfo);
									JSONObject jsonObjects = null;
									Gson gson = null;
									for (int i = 0; i < jsonArrays.length(); i++) {
										jsonObjects = jsonArrays
												.getJSONObject(i);
										gson = new Gson();
										myInfo = gson
												.fromJson(
														jsonObjects.toString(),
														Myinfo.class);
									}
									JSONArray jsonArray = new JSONArray(data);
									for (int i = 0; i < jsonArray.length(); i++) {
										JSONObject jsonObjectdata = jsonArray
												.getJSONObject(i);
										gson = new Gson();
										takeJob = gson.fromJson(
												jsonObjectdata.toString(),
												TakeJob.class);
									}
									// Rendering is handed to handler as message 1, which calls
									// setContent.
									handler.sendEmptyMessage(1);
								} else {
									LogTools.showToast(
											CircleFriendInfoActivity2.this,
											"网络访问失败，请重试");
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] responseBody, Throwable error) {
							if (seletePlaceDialog.isShowing()) {
								seletePlaceDialog.dismiss();
							}
						}
					});
		}
	}
	  //求职信息详情页
		private void QZfriend() {
			// Fetch for a job-seeking notice; same steps as ZPfriend, but data fills makeJob.
			String url ="http://mechanics.example/index.php?m=mmapi&c=sale&a=get_ypfriarc";
			if (NetworkUtil.isOnline(this)) {
				AsyncHttpClient httpClient = new AsyncHttpClient();
				RequestParams params = new RequestParams();
				params.put("id", Id);
				params.put("conid", conid);
				params.put("user_id", userid);
				httpClient.post(this, url, params,
						new AsyncHttpResponseHandler() {
							@Override
							public void onStart() {
								super.onStart();
								if (seletePlaceDialog != null) {
									seletePlaceDialog.show();
								}
							}

							@Override
							public void onSuccess(int statusCode, Header[] headers,
									byte[] responseBody) {
								seletePlaceDialog.dismiss();
								try {
									JSONObject jsonObject = new JSONObject(
											new String(responseBody));
									if (jsonObject.get("state").equals("1")) {
										String data = jsonObject.getString("data");
										String myinfo = jsonObject
												.getString("myinfo");
										JSONArray jsonArrays = new JSONArray(myinfo);
										JSONObject jsonObjects = null;
										Gson gson = null;
										for (int i = 0; i < jsonArrays.length(); i++) {
											jsonObjects = jsonArrays
													.getJSONObject(i);
											gson = new Gson();
											myInfo = gson
													.fromJson(
															jsonObjects.toString(),
															Myinfo.class);
										}
										JSONArray jsonArray = new JSONArray(data);
										for (int i = 0; i < jsonArray.length(); i++) {
											JSONObject jsonObjectdata = jsonArray
													.getJSONObject(i);
											gson = new Gson();
											makeJob = gson.fromJson(
													jsonObjectdata.toString(),
													MaKeJob.class);
										}
										handler.sendEmptyMessage(1);
									} else {
										LogTools.showToast(
												CircleFriendInfoActivity2.this,
												"网络访问失败，请重试");
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}

							@Override
							public void onFailure(int statusCode, Header[] headers,
									byte[] responseBody, Throwable error) {
								if (seletePlaceDialog.isShowing()) {
									seletePlaceDialog.dismiss();
								}
							}
						});
			}
		}
	//销售信息详情页
	private void getCarInfo() {
		// Fetch for a sale listing; same steps as ZPfriend, but data fills carInfo.
		String url ="http://mechanics.example/index.php?m=mmapi&c=sale&a=get_friendarc";
		if (NetworkUtil.isOnline(this)) {
			AsyncHttpClient httpClient = new AsyncHttpClient();
			RequestParams params = new RequestParams();
			params.put("id", Id);
			params.put("conid", conid);
			params.put("user_id", userid);
			httpClient.post(this, url, params,
					new AsyncHttpResponseHandler() {
						@Override
						public void onStart() {
							super.onStart();
							if (seletePlaceDialog != null) {
								seletePlaceDialog.show();
							}
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] responseBody) {
							seletePlaceDialog.dismiss();
							try {
								JSONObject jsonObject = new JSONObject(
										new String(responseBody));
								if (jsonObject.get("state").equals("1")) {
									String data = jsonObject.getString("data");
									String myinfo = jsonObject
											.getString("myinfo");
									JSONArray jsonArrays = new JSONArray(myinfo);
									JSONObject jsonObjects = null;
									Gson gson = null;
									for (int i = 0; i < jsonArrays.length(); i++) {
										jsonObjects = jsonArrays
												.getJSONObject(i);
										gson = new Gson();
										myInfo = gson
												.fromJson(
														jsonObjects.toString(),
														Myinfo.class);
									}
									JSONArray jsonArray = new JSONArray(data);
									for (int i = 0; i < jsonArray.length(); i++) {
										JSONObject jsonObjectdata = jsonArray
												.getJSONObject(i);
										gson = new Gson();
										carInfo = gson.fromJson(
												jsonObjectdata.toString(),
												CarInfo.class);
									}
									handler.sendEmptyMessage(1);
								} else {
									LogTools.showToast(
											CircleFriendInfoActivity2.this,
											"网络访问失败，请重试");
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] responseBody, Throwable error) {
							if (seletePlaceDialog.isShowing()) {
								seletePlaceDialog.dismiss();
							}
						}
					});
		}
	}
	//朋友圈详情页的数据
	private void GetFriendarc() {
		// Fetch for a plain circle post; unlike the other three it sends no conid, and data fills
		// comment.
		String url ="http://mechanics.example/index.php?m=mmapi&c=talk&a=get_friendarc";
		if (NetworkUtil.isOnline(this)) {
			AsyncHttpClient httpClient = new AsyncHttpClient();
			RequestParams params = new RequestParams();
			params.put("id", Id);
			params.put("user_id", userid);
			httpClient.post(this, url, params,
					new AsyncHttpResponseHandler() {
						@Override
						public void onStart() {
							super.onStart();
							if (seletePlaceDialog != null) {
								seletePlaceDialog.show();
							}
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] responseBody) {
							seletePlaceDialog.dismiss();
							try {
								JSONObject jsonObject = new JSONObject(
										new String(responseBody));
								if (jsonObject.get("state").equals("1")) {
									String data = jsonObject.getString("data");
									String myinfo = jsonObject
											.getString("myinfo");
									JSONArray jsonArrays = new JSONArray(myinfo);
									JSONObject jsonObjects = null;
									Gson gson = null;
									for (int i = 0; i < jsonArrays.length(); i++) {
										jsonObjects = jsonArrays
												.getJSONObject(i);
										gson = new Gson();
										myInfo = gson
												.fromJson(
														jsonObjects.toString(),
														Myinfo.class);
									}
									JSONArray jsonArray = new JSONArray(data);
									for (int i = 0; i < jsonArray.length(); i++) {
										JSONObject jsonObjectdata = jsonArray
												.getJSONObject(i);
										gson = new Gson();
										comment = gson.fromJson(
												jsonObjectdata.toString(),
												CircleArcEntity.class);
									}
									handler.sendEmptyMessage(1);
								} else {
									LogTools.showToast(
											CircleFriendInfoActivity2.this,
											"网络访问失败，请重试");
								}
							} catch (JSONException e) {
								// Unlike the other fetches, a parse failure here also shows the
								// failure toast.
								e.printStackTrace();
								LogTools.showToast(
										CircleFriendInfoActivity2.this,
										"网络访问失败，请重试");
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] responseBody, Throwable error) {
							if (seletePlaceDialog.isShowing()) {
								seletePlaceDialog.dismiss();
							}
						}
					});
		}
	}
	/**
	 * Fills the shared display fields from the first non-null entity, checked in the order
	 * comment, makeJob, takeJob, carInfo. For the three listing types it also appends labelled
	 * lines to conTent. If all four are null, only initData runs. myInfo supplies the nickname in
	 * every branch.
	 */
	private void setContent() {
		StringBuffer content = new StringBuffer();
		if (comment != null) {
			contents = comment.getContent();
			evalutionList = comment.getEvalution();
			// A circle post takes its avatar from the post itself; the other branches take it from
			// myInfo. A value of 200 or more characters is replaced by an empty string.
			if (comment.getHdimg() != null) {
				hdimgs = comment.getHdimg().length() < 200 ? comment
						.getHdimg() : "";
			}
			// When the poster has no nickname, the raw user id is shown instead.
			nikenames = TextUtils.isEmpty(myInfo.getNickname()) == true ? userid
					: myInfo.getNickname();
			fbtimes = comment.getFbtime();
			arrimg = (ArrayList<String>) comment.getImages();
			addresss = comment.getAddress();
			count = comment.getCount();
			dz = comment.getDz();
		} else if (makeJob != null) {
			contents = makeJob.getContent();
			evalutionList = makeJob.getEvalution();
			if (myInfo.getHdimg() != null) {
				hdimgs = myInfo.getHdimg().length() < 200 ? myInfo
						.getHdimg() : "";
			}
			nikenames = TextUtils.isEmpty(myInfo.getNickname()) == true ? userid
					: myInfo.getNickname();
			fbtimes = makeJob.getInputtime();
			addresss = makeJob.getWorkplace();
			count = makeJob.getCount();
			dz = makeJob.getDz();
			// Each label is an HTML-styled bold span followed by plain text; the runs of spaces
			// line the values up in a column.
			conTent.append(Html.fromHtml("<font  color=\"#595959\"><strong>-----求职信息-----</strong></font>"));
			conTent.append("\n");
			conTent.append(Html
					.fromHtml("<font  color=\"#494949\"><strong>姓名:</strong></font>"));
			conTent.append("                      " + makeJob.getName());
			conTent.append("\n");
			if (!TextUtils.isEmpty(makeJob.getSex())) {
				conTent.append(Html
						.fromHtml("<font  color=\"#494949\"><strong>性别:</strong></font>"));
				conTent.append("                      " + makeJob.getSex());
				conTent.append("\n");
			}
			if (!TextUtils.isEmpty(makeJob.getEducational())) {
				conTent.append(Html
						.fromHtml("<font  color=\"#494949\"><strong>学历:</strong></font>"));
				conTent.append("                      "
						+ makeJob.getEducational());
				conTent.append("\n");
			}
			conTent.append(Html
					.fromHtml("<font  color=\"#494949\"><strong>工作职位:</strong></font>"));
			;
			conTent.append("              " + makeJob.getJobtype());
			conTent.append("\n");
			conTent.append(Html
					.fromHtml("<font  color=\"#494949\"><strong>工作经验:</strong></font>"));
			conTent.append("              " + makeJob.getJobback());
			conTent.append("\n");
			conTent.append(Html
					.fromHtml("<font  color=\"#494949\"><strong>期望薪资:</strong></font>"));
			conTent.append("              " + makeJob.getSalary() + "/月");
			conTent.append("\n");
			conTent.append(Html
					.fromHtml("<font  color=\"#494949\"><strong>联系电话:</strong></font>"));;
			conTent.append("              ");
			// The phone number is HTML-escaped for both the href and the visible text, so
			// characters such as & or < cannot break the markup of the tap-to-call link.
			conTent.append(Html.fromHtml("<a href=\"tel:"+TextUtils.htmlEncode(makeJob.getPhone())+"\">"+TextUtils.htmlEncode(makeJob.getPhone())+"</a>"));;
			conTent.append("\n");
			if (makeJob.getContent() != null) {
				conTent.append(Html
						.fromHtml("<font  color=\"#494949\"><strong>自我描述:</strong></font>"));;
				conTent.append("              " + makeJob.getContent());
			}
		} else if (takeJob != null) {
			contents = takeJob.getContent();
			evalutionList = takeJob.getEvalution();
			if (myInfo.getHdimg() != null) {
				hdimgs = myInfo.getHdimg().length() < 200 ? myInfo
						.getHdimg() : "";
			}
			nikenames = TextUtils.isEmpty(myInfo.getNickname()) == true ? userid
					: myInfo.getNickname();
			fbtimes = takeJob.getInputtime();
			addresss = takeJob.getPlace();
			count = takeJob.getCount();
			dz = takeJob.getDz();
			conTent.append(Html.fromHtml("<font  color=\"#595959\"><strong>-----招聘信息-----</strong></font>"));
			conTent.append("\n");
			conTent.append(Html
					.fromHtml("<font  color=\"#494949\"><strong>公司名称:</strong></font>"));
			conTent.append("              " + takeJob.getCompanyname());
			conTent.append("\n");
			conTent.append(Html
					.fromHtml("<font  color=\"#494949\"><strong>职位:</strong></font>"));
			;
			conTent.append("                      " + takeJob.getJobtype());
			conTent.append("\n");
			conTent.append(Html
					.fromHtml("<font  color=\"#494949\"><strong>工资/月:</strong></font>"));
			;
			conTent.append("                " + takeJob.getSalary());
			conTent.append("\n");
			if (!TextUtils.isEmpty(takeJob.getWorkback())) {
				conTent.append(Html
						.fromHtml("<font  color=\"#494949\"><strong>要求经验:</strong></font>"));
				;
				conTent.append("              " + takeJob.getWorkback());
				conTent.append("\n");
			} else {
				conTent.append(Html
						.fromHtml("<font  color=\"#494949\"><strong>要求经验:</strong></font>"));
				;
				conTent.append("              " + "面议");
				conTent.append("\n");
			}
			if (!TextUtils.isEmpty(takeJob.getEducational())) {
				conTent.append(Html
						.fromHtml("<font  color=\"#494949\"><strong>要求学历:</strong></font>"));
				;
				conTent.append("              "
						+ takeJob.getEducational());
				conTent.append("\n");
			} else {
				conTent.append(Html
						.fromHtml("<font  color=\"#494949\"><strong>要求学历:</strong></font>"));
				;
				conTent.append("              " + "无");
				conTent.append("\n");
			}
			if (!TextUtils.isEmpty(takeJob.getPhone())) {
				conTent.append(Html
						.fromHtml("<font  color=\"#494949\"><strong>联系电话:</strong></font>"));;
				conTent.append("              ");
				conTent.append(Html.fromHtml("<a href=\"tel:"+TextUtils.htmlEncode(takeJob.getPhone())+"\">"+TextUtils.htmlEncode(takeJob.getPhone())+"</a>"));;
				conTent.append("\n");
			}
			if (!TextUtils.isEmpty(takeJob.getContent())) {
				conTent.append(Html
						.fromHtml("<font  color=\"#494949\"><strong>职位描述:</strong></font>"));;
				conTent.append("              " + takeJob.getContent());
				conTent.append("\n");
			}
		} else if (carInfo != null) {
			// Sale listings set no contents, so initData never touches their text; the appended
			// lines below are all that shows.
			evalutionList = carInfo.getEvalution();
			if (myInfo.getHdimg() != null) {
				hdimgs = myInfo.getHdimg().length() < 200 ? myInfo
						.getHdimg() : "";
			}
			nikenames = TextUtils.isEmpty(myInfo.getNickname()) == true ? userid
					: myInfo.getNickname();
			fbtimes = carInfo.getInputtime();
			arrimg = (ArrayList<String>) carInfo.getNewImges();
			addresss = carInfo.getPlace();
			count = carInfo.getCount();
			dz = carInfo.getDz();
			conTent.append(Html
					.fromHtml("<font  color=\"#494949\"><strong>品牌:</strong></font>"));;
			conTent.append("                      " + carInfo.getBrand());
			// The model version, when present, goes on the same line after the brand.
			if (carInfo.getVersion() != null) {
				conTent.append("   " + carInfo.getVersion());
			}
			conTent.append("\n");
			if (!TextUtils.isEmpty(carInfo.getCartype())) {
				conTent.append(Html
						.fromHtml("<font  color=\"#494949\"><strong>车辆类型:</strong></font>"));;
				conTent.append("              " + carInfo.getCartype());
				conTent.append("\n");
			}
			// An empty or "0" price is skipped; otherwise "0000" is appended to the string, so
			// "12" displays as 120000 followed by the unit.
			if (!TextUtils.isEmpty(carInfo.getPrice())&& !carInfo.getPrice().equals("0")) {
				conTent.append(Html
						.fromHtml("<font  color=\"#494949\"><strong>价格:</strong></font>"));;
				conTent.append("                      "
						+ carInfo.getPrice() + "0000/元");
				conTent.append("\n");
			}
			if (!TextUtils.isEmpty(carInfo.getWorktime())) {
				conTent.append(Html
						.fromHtml("<font  color=\"#494949\"><strong>使用小时:</strong></font>"));;
				conTent.append("              " + carInfo.getWorktime() + "小时");
				conTent.append("\n");
			}
			if (!TextUtils.isEmpty(carInfo.getMadetime())) {
				conTent.append(Html
						.fromHtml("<font  color=\"#494949\"><strong>生产日期:</strong></font>"));;
				conTent.append("              " + carInfo.getMadetime());
				conTent.append("\n");
			}
			if (!TextUtils.isEmpty(carInfo.getContacts())) {
				content.append("联系人:                  "
						+ carInfo.getContacts() + "\n");
				conTent.append(Html
						.fromHtml("<font  color=\"#494949\"><strong>联系人:</strong></font>"));
				;
				conTent.append("                  " + carInfo.getContacts());
				conTent.append("\n");
			}
			if (!TextUtils.isEmpty(carInfo.getPhone())) {
				conTent.append(Html
						.fromHtml("<font  color=\"#494949\"><strong>联系电话:</strong></font>"));;
				conTent.append("              ");
				conTent.append(Html.fromHtml("<a href=\"tel:"+TextUtils.htmlEncode(carInfo.getPhone())+"\">"+TextUtils.htmlEncode(carInfo.getPhone())+"</a>"));;
				conTent.append("\n");
			}
			if (!TextUtils.isEmpty(carInfo.getDescription())) {
				conTent.append(Html
						.fromHtml("<font  color=\"#494949\"><strong>车辆描述:</strong></font>"));;
				conTent.append("              "
						+ carInfo.getDescription().trim());
				conTent.append("\n");
			}
		}
		// Runs on every path, including when no entity was found.
		initData();
	}

	private void initData() {
		// Only circle posts put contents through EmojiUtil, which renders emoji codes into the
		// text view; an empty body hides the view.
		if (comment != null) {
			if(TextUtils.isEmpty(contents)){
			conTent.setVisibility(View.GONE);
			}else{
				try {
					EmojiUtil.handlerEmojiTexts(conTent, contents, CircleFriendInfoActivity2.this);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		if(hdimgs!=null){
		   // Avatars under 50 characters are treated as server-relative paths and prefixed with
		   // the base address; longer values are loaded as given. The empty string setContent uses
		   // for oversized values takes the prefix branch.
		   if (hdimgs.length() < 50) {
			ConfigUrl.loadingImg.displayImage("http://mechanics.example"
					+ hdimgs, myCireHeadimg, LoadingImg.optionZP);
		   } else {
			ConfigUrl.loadingImg.displayImage(hdimgs,
					myCireHeadimg, LoadingImg.optionZP);
		   }
		}
		
		// Compares against the stored username read again here, which is also the id sent with
		// comments and likes.
		if (userid.equals(SharedPreferencesConfig.getStringConfig3(this,
				"username"))) {
			tvHeadRightImg.setVisibility(View.VISIBLE);
		}
		infoName.setText(nikenames);
		fbTime.setText(fbtimes);
		addRess.setText(addresss);
		initComment();
		// The list's toString must be longer than 5 characters: an empty list prints "[]" (2
		// characters) and hides the pager, and so does a single short entry like "[ab]".
		if (arrimg != null && arrimg.toString().length() > 5) {
			viewPager.setAdapter(new ViewPagerAdapter(this, arrimg));
		} else {
			viewPager.setVisibility(View.GONE);
		}
	}
   //设置评论和点赞
	private void initComment() {
		// dz 1 shows the liked icon; any other value, including 0 when nothing was loaded, shows
		// the plain one.
		if (dz == 1) {
			likeimg.setImageResource(R.drawable.itme_likeed);
		} else {
			likeimg.setImageResource(R.drawable.itme_like);
		}
		// The "no comments" label is shown only when count is exactly 0.
		if (count == 0) {
			notakeText.setVisibility(View.VISIBLE);
		} else {
			notakeText.setVisibility(View.GONE);
		}
		// The header number comes from count, not from the list size, so it changes only through
		// the server value or the increment in Evalution.
		comMents.setText("热门留言(" + count + ")");
		if (evalutionList != null) {
			SetConmmentAdapter(evalutionList);
		}
	}

	// 评论
	private void Evalution() {
		String url ="http://mechanics.example/index.php?m=mmapi&c=talk&a=evalution";
		if (NetworkUtil.isOnline(this)) {
			AsyncHttpClient httpClient = new AsyncHttpClient();
			// Only this request sets a 5000 ms timeout and shows no loading dialog; failure just
			// shows a toast.
			httpClient.setTimeout(5000);
			RequestParams params = new RequestParams();
			params.put("id", Id);
			params.put("is_from", isForm);
			params.put("user_id", username);
			// The text is read into the request before initEdit clears the field; swapping these
			// two lines would send an empty comment.
			params.put("content", takecContent.getText().toString().trim());
			initEdit();
			httpClient.post(this, url, params,
					new AsyncHttpResponseHandler() {
						@Override
						public void onStart() {
							super.onStart();
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] responseBody) {
							try {
								JSONObject jsonObject = new JSONObject(
										new String(responseBody));
								if (jsonObject.get("state").equals("1")) {
									// The server reply carries no comment data, so a local entry
									// is built from content2, the stored profile and the current
									// time, and put in the list without a refetch.
									Evalution ev = new Evalution();
									ev.setContent(content2);
									ev.setHdimg(hdimg);
									ev.setEvatime(getTime());
									ev.setNickname(niken);
									ev.setUser_id(username);
									// count starts at 0 and only goes up, so this always adds one;
									// the new entry goes to index 0 so it shows first.
									if (count >=0) {
										count += 1;
									}
									if (evalutionList == null)
										evalutionList = new ArrayList<Evalution>();
									evalutionList.add(0, ev);
									// initComment hands the same list to the adapter, which shows
									// the new entry and hides the "no comments" label.
									initComment();
									LogTools.showToast(
											CircleFriendInfoActivity2.this,
											"评论成功");
									Intent intent = new Intent(action);
									intent.putExtra("evalu", "evalu");
									sendBroadcast(intent);
								} else {
									LogTools.showToast(
											CircleFriendInfoActivity2.this,
											"评论失败，快看看网络");
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] responseBody, Throwable error) {
							LogTools.showToast(CircleFriendInfoActivity2.this,
									"评论失败，快看看网络");
						}
					});
		}
	}

	/**
	 * Formats only the time of day in the MEDIUM Chinese-locale style, with no date, for the local
	 * comment entry.
	 */
	private String getTime() {
		DateFormat sdf = SimpleDateFormat
				.getTimeInstance(SimpleDateFormat.MEDIUM, Locale.CHINESE);
		return sdf.format(new Date());
	}
	// 点赞
	private void DZan() {
		// When dz is 2 the request goes to the second endpoint; for any other value, including 0,
		// the first endpoint is used. On success the value flips.
		String url ="http://mechanics.example/index.php?m=mmapi&c=talk&a=deldianzan";
		if (dz == 2) {
			url = "http://mechanics.example/index.php?m=mmapi&c=talk&a=dianzan";
		}
		if (NetworkUtil.isOnline(this)) {
			AsyncHttpClient httpClient = new AsyncHttpClient();
			RequestParams params = new RequestParams();
			params.put("id", Id);
			params.put("user_id", username);
			httpClient.post(this, url, params,
					new AsyncHttpResponseHandler() {
						@Override
						public void onStart() {
							super.onStart();
							// Cleared here, not at the tap, so the guard holds from the moment the
							// request starts.
							isdz = false;
							if (seletePlaceDialog != null) {
								seletePlaceDialog.show();
							}
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] responseBody) {
							seletePlaceDialog.dismiss();
							try {
								JSONObject jsonObject = new JSONObject(
										new String(responseBody));
								if (jsonObject.get("state").equals("1")) {
									// Example: dz 2 becomes 1 and the liked icon appears; dz 1 (or
									// any other value) becomes 2 and the plain icon returns.
									if (dz == 2) {
										dz = 1;
										LogTools.showToast(
												CircleFriendInfoActivity2.this,
												"得到一枚赞，好鸡冻!");
									} else {
										dz = 2;
										LogTools.showToast(
												CircleFriendInfoActivity2.this,
												"居然不爱我了，受伤!");
									}
									initComment();
									Intent intent = new Intent(action);
									// The new dz value goes out in the broadcast so listeners can
									// mirror the like state.
									intent.putExtra("dz", dz);
									sendBroadcast(intent);
								} else {
									LogTools.showToast(
											CircleFriendInfoActivity2.this,
											"删除失败了，快去检查下网络吧");
								}
								// Reset on both the state-1 and other-state paths, and in the
								// catch and onFailure, so the button never stays locked.
								isdz = true;
							} catch (JSONException e) {
								isdz = true;
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] responseBody, Throwable error) {
							isdz = true;
							if (seletePlaceDialog.isShowing()) {
								seletePlaceDialog.dismiss();
							}
						}
					});
		}
	}

	private void del() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("提示");
		builder.setMessage("你确定要删除吗？");
		builder.setIcon(R.drawable.out_logo);
		DialogInterface.OnClickListener dialog = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Only the positive button sends the delete; the negative one just cancels the
				// dialog.
				if (which == AlertDialog.BUTTON_POSITIVE) {
					DeleteId();
				} else if (which == AlertDialog.BUTTON_NEGATIVE) {
					dialog.cancel();
				}
			}
		};
		builder.setPositiveButton("确定", dialog);
		builder.setNegativeButton("取消", dialog);
		android.app.AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}

	@Override
	protected void onDestroy() {
		// Closes a loading dialog that may still be showing when the activity is destroyed
		// mid-request.
		if (seletePlaceDialog.isShowing()) {
			seletePlaceDialog.dismiss();
		}
		// Clears the flag that the chat button sets, whether or not a chat was opened.
		SealConst.isChatFromCirclePost = false;
		super.onDestroy();
	}

	@Override
	public void onEmojiDelete() {
		// Sends a synthetic delete key to the comment field, so the panel's delete button removes
		// characters the same way the keyboard's backspace does.
		KeyEvent event = new KeyEvent(0, 0, 0, KeyEvent.KEYCODE_DEL, 0, 0, 0, 0, KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE);
		takecContent.dispatchKeyEvent(event);
	}

	@Override
	public void onEmojiClick(Emoji emoji) {
		if(emoji!=null){
			try {
                // EmojiUtil inserts the emoji's content into the comment field; a null emoji is
                // ignored.
                EmojiUtil.handlerEmojiText(takecContent, emoji.getContent(), this);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Bound to the main thread's looper because the activity is created there; the fetch callbacks
	 * send message 1 so setContent runs on that thread, and any other message is ignored.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				setContent();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		};
	};
}

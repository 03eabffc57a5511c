/*
 * Shows one circle post in full and lets the viewer comment on it, like or unlike it, chat with
 * its author, or delete it if they own it. GetIntent copies the post's fields from a CircleEntity
 * or DataFriend extra into activity fields, starts a server request chosen by the post's catid,
 * and initData draws the header, images and comment list from those fields at once. Each request's
 * success callback parses the last element of the returned data array into makeJob, takeJob,
 * carInfo or comment and posts message 1 to the handler. The handler then runs setContent, which
 * renders the body and the comment list. Comment, like and delete calls post to the server, update
 * the shared fields (count, dz, evalutionList), redraw through initComment and send a broadcast
 * under the action string so other screens can react.
 */
package com.norlania.mechanicsbao.ui.find;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.norlania.mechanicsbao.entity.CircleEntity;
import com.norlania.mechanicsbao.entity.DataFriend;
import com.norlania.mechanicsbao.entity.Evalution;
import com.norlania.mechanicsbao.entity.MaKeJob;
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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives emoji picks and deletes from the FaceFragment as OnEmojiClickListener, and handles
 * clicks for every clickable view through the single onClick switch.
 */
public class CircleFriendInfoActivity extends FragmentActivity implements FaceFragment.OnEmojiClickListener,
		View.OnClickListener {

	/**
	 * Comment input box; keyboard typing and emoji picks both write into it, and its trimmed text
	 * is what Evalution sends.
	 */
	private EditText takecContent;
	/**
	 * Same view as R.id.Container, which hosts the FaceFragment, so toggling its visibility shows
	 * or hides the emoji panel.
	 */
	private FrameLayout framLayout;

	/**
	 * Only one of dataFriend and circleEntity is used as the post source; a non-null circleEntity
	 * makes GetIntent take its first branch.
	 */
	private DataFriend dataFriend;
	private CircleEntity circleEntity;

	private RoundImageView myCireHeadimg;// 用户头像
	private TextView infoName;// 用户昵称
	private TextView fbTime;// 发布时间
	private TextView conTent;// 内容
	private TextView addRess;// 地址
	private CommentListView comMentListView;// 评论list
	private TextView comMents;// 热门评论

	/**
	 * Loading dialog shared by the delete, like and detail requests; cancelling it leaves the
	 * screen through onBackPressed.
	 */
	private Dialog seletePlaceDialog;
	private TextView takeText;
	private TextView notakeText;
	private Button sendContent;
	private ImageView likeimg;

	private ImageView takeimg;
	private ImageView takeimgs;
	/**
	 * Broadcast action chosen from the "model" extra in GetIntent; the delete, comment and like
	 * callbacks each send an Intent with this action and an extra naming the change.
	 */
	private String action = "action.update";
	/**
	 * makeJob, takeJob, carInfo and comment receive the parsed detail responses, and setContent
	 * checks them in that order to pick the body layout.
	 */
	private MaKeJob makeJob;
	private TakeJob takeJob;
	private CarInfo carInfo;
	private CircleArcEntity comment;
	/**
	 * Replaced in GetIntent and again in setContent by the evaluation list of whichever source was
	 * loaded; a successful comment inserts the new entry at index 0.
	 */
	private List<Evalution> evalutionList = new ArrayList<Evalution>();
	private CommentListViewAdapter comMentAdapter;// 评论适配器

	private String fbtimes;// 发布时间
	private String contents;// 内容
	private String addresss;// 位置
	private String hdimgs;// 头像
	/**
	 * Shown in the comment header label and as the empty hint when it is 0; raised by one after
	 * each successful comment.
	 */
	private int count = 0;// 评论数
	/**
	 * Like state: initComment shows the liked icon only for 1, and DZan treats 2 as not yet liked.
	 */
	private int dz = 0;
	/**
	 * Post id, sent as the "id" parameter in every request this screen makes.
	 */
	private String Id;
	private String userid;// 楼主用户id
	private String username;// 我的用户名
	/**
	 * Trimmed comment text captured on send and reused to build the local Evalution entry after
	 * the server confirms.
	 */
	private String content2;// 评论内容
	private String hdimg;// 我的头像
	/**
	 * Sent as "conid" by the catid-based detail requests (ZPfriend, QZfriend, getCarInfo).
	 */
	private String conid;

	private String nikenames;// 用户名
	private String niken;

	/**
	 * Sent unchanged as the "is_from" parameter when posting a comment.
	 */
	private int isForm = 1;// 1：本地乌圈，2：最新大圈，3：我的乌圈
	private ImageView tvHeadRightImg;// 删除
	private ImageView image_face;// 表情
	private RelativeLayout Relativetalk;
	private LinearLayout linera;
	private ScrollView scroo;
	private ArrayList<String> arrimg;
	/**
	 * Guard against repeated like taps: false from a like request's start until its success or
	 * failure handler sets it back to true.
	 */
	private Boolean isdz = true;
	private InputMethodManager imm;
	private UnRead unRead;

	/**
	 * Runs init before GetIntent because GetIntent ends in initData and setContent, which use the
	 * views init looks up.
	 */
	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_circle_friend_info);
		init();
		GetIntent();
		MechanicsApplication.getInstance().addActivity(this);
		// username, niken and hdimg are read only after GetIntent, so code reached from GetIntent
		// must not rely on these fields; initData reads the username preference directly for that
		// reason.
		username = SharedPreferencesConfig.getStringConfig3(this, "username");
		niken = SharedPreferencesConfig.getStringConfig3(this, "nickname");
		hdimg = SharedPreferencesConfig.getStringConfig3(this, "hdimg");
		FaceFragment faceFragment = FaceFragment.Instance();
		// Adds the emoji panel into R.id.Container, the same view held in framLayout.
		getSupportFragmentManager().beginTransaction().add(R.id.Container, faceFragment).commit();

	}

	/**
	 * Loads the post from the "info" extra, picks isForm and the broadcast action from the "model"
	 * extra, then starts the fetch that matches the post's catid before drawing the header.
	 */
	@SuppressWarnings("unchecked")
	private void GetIntent() {
		Intent intent = getIntent();
		String model = intent.getStringExtra("model");
		if (model.equals("worldcircle")) {
			isForm = 2;// 最新大圈
			action = "action.wordupdate";
			circleEntity = (CircleEntity) intent.getSerializableExtra("info");
		} else if (model.equals("mycircle")) {
			isForm = 3;// 我的乌圈
			action = "action.myupdate";
			dataFriend = (DataFriend) intent.getSerializableExtra("info");
		} else if (model.equals("circle")) {
			isForm = 1;// 本地乌圈
			circleEntity = (CircleEntity) intent.getSerializableExtra("info");
			action = "action.update";
		}

		// A CircleEntity supplies the nickname and avatar itself; the DataFriend branch below
		// takes them from separate "nikename" and "hdimg" extras instead.
		if (circleEntity != null) {
			userid = circleEntity.getUser_id();
			Id = circleEntity.getId();
			evalutionList = circleEntity.getEvalution();
			arrimg = (ArrayList<String>) circleEntity.getNewImges();
			// An empty nickname falls back to the author's user id for display and for the chat
			// title.
			nikenames = TextUtils.isEmpty(circleEntity.getNickname()) ? userid : circleEntity.getNickname();
			fbtimes = circleEntity.getFbtime();

			if (circleEntity.getHdimg() != null) {
				// An avatar value of 200 characters or more is replaced by an empty string; a null
				// value leaves hdimgs null, and initData then skips loading the avatar.
				hdimgs = circleEntity.getHdimg().length() < 200 ? circleEntity.getHdimg() : "";
			}

			addresss = circleEntity.getAddress();
			count = circleEntity.getCount();
			dz = circleEntity.getDz();
			conid = circleEntity.getConid();
			// Empty catid means a plain text post: setContent renders the text now and
			// GetFriendarc later fetches its comments. "10" goes to ZPfriend, "11" to QZfriend,
			// and any other value to getCarInfo.
			if (TextUtils.isEmpty(circleEntity.getCatid())) {
				contents = circleEntity.getContent();
				setContent();
				GetFriendarc();
			} else if (circleEntity.getCatid().equals("10")) {
				ZPfriend();
			} else if (circleEntity.getCatid().equals("11")) {
				QZfriend();
			} else {
				getCarInfo();
			}
		} else {
			userid = dataFriend.getUser_id();
			conid = dataFriend.getConid();
			Id = dataFriend.getId();
			evalutionList = dataFriend.getEvalution();
			// In this branch the author's display name and avatar come from intent extras rather
			// than from the DataFriend object.
			String nike = getIntent().getStringExtra("nikename");
			String hdimg = getIntent().getStringExtra("hdimg");
			arrimg = (ArrayList<String>) dataFriend.getNewImges();
			nikenames = TextUtils.isEmpty(nike) ? userid : nike;
			fbtimes = dataFriend.getNfbtime();
			// A value of 200 characters or more is replaced by an empty string, the same cutoff as
			// the CircleEntity branch.
			hdimgs = hdimg.length() >= 200 ? "" : hdimg;
			contents = dataFriend.getContent();
			addresss = dataFriend.getAddress();
			count = dataFriend.getCount();
			dz = dataFriend.getDz();
			if (TextUtils.isEmpty(dataFriend.getCatid())) {
				contents = dataFriend.getContent();
				setContent();
				GetFriendarc();
			} else if (dataFriend.getCatid().equals("10")) {
				ZPfriend();
			} else if (dataFriend.getCatid().equals("11")) {
				QZfriend();
			} else {
				getCarInfo();
			}
		}
		// Runs right after the request has been started, so the header, images and any comments
		// already in the intent appear before the server replies.
		initData();
	}

	/**
	 * Looks up the views, wires them all to onClick, builds the loading dialog and links focus on
	 * the comment box to the soft keyboard.
	 */
	@SuppressWarnings("deprecation")
	private void init() {
		ImageView tvHeadLeft = (ImageView) findViewById(R.id.head_left);

		tvHeadRightImg = (ImageView) findViewById(R.id.head_right_image);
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
		scroo = (ScrollView) findViewById(R.id.scroll);
		image_face = (ImageView) findViewById(R.id.image_face);
		framLayout = (FrameLayout) findViewById(R.id.Container);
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
		// LinkMovementMethod makes the tel: links that setContent appends into this view respond
		// to taps.
		conTent.setMovementMethod(LinkMovementMethod.getInstance());
		addRess = (TextView) findViewById(R.id.cicle_friend_info_address);
		comMents = (TextView) findViewById(R.id.cicle_friend_info_comments);

		viewPager = (ViewPager) findViewById(R.id.cicle_friend_info_viewpager);
		comMentListView = (CommentListView) findViewById(R.id.cicle_friend_info_listView);
		// The loading dialog is element 1 of the list returned by Utils.getMask2.
		seletePlaceDialog = (Dialog) Utils.getMask2(this, R.layout.de_ui_dialog_loading).get(1);
		seletePlaceDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				onBackPressed();
			}
		});
		// Gaining focus opens the keyboard and losing it closes it, so moving focus off the box is
		// enough to dismiss the keyboard.
		takecContent.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					showKeyBoard();
				} else {
					hideKeyBoard();
				}
			}
		});
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

	}

	/**
	 * Fills the header views from the fields GetIntent set, shows the delete icon only to the
	 * post's owner, and hides the image pager when there are no images.
	 */
	private void initData() {
		// An avatar shorter than 50 characters gets the server base prefixed, while a longer one
		// is used as a full URL; an empty string therefore loads just the base.
		if (hdimgs != null) {
			// 短地址为相对路径，需拼接服务器地址
			if (hdimgs.length() < 50) {
				ConfigUrl.loadingImg.displayImage("http://app.example" + hdimgs, myCireHeadimg, LoadingImg.optionZP);
			} else {
				ConfigUrl.loadingImg.displayImage(hdimgs, myCireHeadimg, LoadingImg.optionZP);
			}

		}
		// The delete icon becomes visible only when the author's id equals the stored username, so
		// only the post's owner can reach del.
		if (userid.equals(SharedPreferencesConfig.getStringConfig3(this, "username")))
			tvHeadRightImg.setVisibility(View.VISIBLE);
		infoName.setText(nikenames);
		fbTime.setText(fbtimes);
		addRess.setText(addresss);
		initComment();

		// With a null or empty image list the pager is hidden and never given an adapter.
		if (arrimg == null || arrimg.isEmpty()) {
			viewPager.setVisibility(View.GONE);
		} else {
			viewPager.setAdapter(new ViewPagerAdapter(this, arrimg));
		}
	}

	/**
	 * Redraws all like and comment state from dz, count and evalutionList; called after every
	 * change to those fields so the screen follows them.
	 */
	private void initComment() {
		if (dz == 1) {
			likeimg.setImageResource(R.drawable.itme_likeed);
		} else {
			likeimg.setImageResource(R.drawable.itme_like);
		}

		if (count == 0) {
			notakeText.setVisibility(View.VISIBLE);
		} else {
			notakeText.setVisibility(View.GONE);
		}

		comMents.setText("热门留言(" + count + ")");
		// A null list leaves the adapter as it was, so any comments already shown stay visible.
		if (evalutionList != null)
			SetConmmentAdapter(evalutionList);

	}

	/**
	 * Resets the input after a send: clears the text, hides the emoji panel if it is open and
	 * closes the keyboard.
	 */
	private void initEdit() {
		takecContent.setText("");
		if (framLayout.getVisibility() == View.VISIBLE) {
			framLayout.setVisibility(View.GONE);
		}
		hideKeyBoard();
	}

	private ViewPager viewPager;

	/**
	 * Builds the adapter on first use and afterwards only swaps its list, so the list view keeps a
	 * single adapter.
	 */
	@SuppressWarnings("unchecked")
	private void SetConmmentAdapter(List<Evalution> evalutionList) {
		if (comMentAdapter == null) {
			comMentAdapter = new CommentListViewAdapter(this, evalutionList);
			comMentListView.setAdapter(comMentAdapter);
		} else {
			comMentAdapter.setList(evalutionList);
		}
	}

	/**
	 * Dispatches by view id. The comment bar swaps between Relativetalk (action buttons) and
	 * linera (input row), and the emoji panel and keyboard are kept from showing together.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cicle_friend_info_headimg:
			Intent intent = new Intent(this, MyCircleFriendActivity.class);
			intent.putExtra("userid", userid);
			intent.putExtra("mymodel", "other");
			intent.putExtra("hdimg", hdimgs);
			intent.putExtra("nikename", nikenames);
			startActivity(intent);
			break;
		// Opens the input row in place of the action buttons.
		case R.id.cicle_friend_info_takeimg:
			Relativetalk.setVisibility(View.GONE);
			linera.setVisibility(View.VISIBLE);
			break;
		case R.id.cicle_friend_info_likeimg:
			// While a like request is in flight isdz is false, and a tap only shows a wait
			// message.
			if (isdz) {
				DZan();
			} else
				LogTools.showToast(this, "请稍等，马上就好");
			break;
		case R.id.cicle_friend_info_taketext:
			// Opens a private chat with the author by user id and display name. The flag below is
			// set even when no RongIM instance exists, and onDestroy clears it.
			if (RongIM.getInstance() != null) {
				RongIM.getInstance().startPrivateChat(this, userid, nikenames);
			}
			SealConst.isChatFromCirclePost = true;

			break;
		// Closes the input row: hides the keyboard and emoji panel and shows the action buttons
		// again.
		case R.id.cicle_friend_info_imgs:
			hideKeyBoard();
			framLayout.setVisibility(View.GONE);
			linera.setVisibility(View.GONE);
			Relativetalk.setVisibility(View.VISIBLE);
			break;
		case R.id.cicle_friend_info_editText:
			framLayout.setVisibility(View.GONE);
			break;
		// Closes the keyboard first, then toggles the emoji panel, so the two never overlap.
		case R.id.image_face:
			hideKeyBoard();
			if (framLayout.getVisibility() == View.GONE) {
				framLayout.setVisibility(View.VISIBLE);
			} else {
				framLayout.setVisibility(View.GONE);
			}
			break;
		case R.id.cicle_friend_info_buttons:
			// Whitespace-only input trims to empty and is refused with a toast; nothing is sent.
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
			del();
			break;
		default:
			break;
		}
	}

	/**
	 * SHOW_FORCED asks the input method to show even when the request does not come from a direct
	 * user action on the box.
	 */
	private void showKeyBoard() {
		imm.showSoftInput(takecContent, InputMethodManager.SHOW_FORCED);
	}

	private void hideKeyBoard() {
		imm.hideSoftInputFromWindow(takecContent.getWindowToken(), 0);
	}

	/**
	 * Posts the post id to the delete endpoint while the loading dialog shows. On success it
	 * broadcasts an intent with "del" under the current action and closes the screen. Nothing
	 * happens when offline.
	 */
	private void DeleteId() {
		String url = "http://app.example/index.php?m=mmapi&c=talk&a=del_firneq";
		if (NetworkUtil.isOnline(this)) {
			AsyncHttpClient httpClient = new AsyncHttpClient();
			RequestParams params = new RequestParams();
			params.put("id", Id);
			httpClient.post(this, url, params, new AsyncHttpResponseHandler() {
				@Override
				public void onStart() {
					super.onStart();
					if (seletePlaceDialog != null) {
						seletePlaceDialog.show();
					}
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					seletePlaceDialog.dismiss();
					JSONObject jsonObject1;
					try {
						jsonObject1 = new JSONObject(new String(responseBody));
						// The state field must equal the string "1"; get returns the parsed
						// Object, so a JSON number 1, which parses to an Integer, would not match.
						if (jsonObject1.get("state").equals("1")) {
							Intent intent = new Intent(action);
							intent.putExtra("del", "del");
							LogTools.showToast(CircleFriendInfoActivity.this, "删除成功");
							CircleFriendInfoActivity.this.sendBroadcast(intent);
							// finish runs only after the broadcast, so receivers hear about the
							// deletion even though this screen is gone.
							finish();
						} else {
							LogTools.showToast(CircleFriendInfoActivity.this, "删除失败了，快去检查下网络吧");
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}

				}

				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
					if (seletePlaceDialog.isShowing()) {
						seletePlaceDialog.dismiss();
					}
				}
			});
		}

	}

	/**
	 * Fetches details for a catid "10" post into takeJob, then posts message 1 so setContent
	 * renders them under the hiring header.
	 */
	private void ZPfriend() {
		String url = "http://app.example/index.php?m=mmapi&c=sale&a=get_zpfriend";
		if (NetworkUtil.isOnline(this)) {
			AsyncHttpClient httpClient = new AsyncHttpClient();
			RequestParams params = new RequestParams();
			params.put("id", Id);
			params.put("conid", conid);
			params.put("user_id", userid);
			httpClient.post(this, url, params, new AsyncHttpResponseHandler() {
				@Override
				public void onStart() {
					super.onStart();
					if (seletePlaceDialog != null) {
						seletePlaceDialog.show();
					}
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					seletePlaceDialog.dismiss();
					try {
						JSONObject jsonObject1 = new JSONObject(new String(responseBody));
						if (jsonObject1.get("state").equals("1")) {
							String data = jsonObject1.getString("data");
							JSONArray array = new JSONArray(data);
							JSONObject jsonObjectdata;
							// Each pass overwrites takeJob, so only the last array element is
							// kept; for a three-element array takeJob ends up as element 2. An
							// empty array leaves it null and setContent falls through to the
							// plain-text branch.
							for (int i = 0; i < array.length(); i++) {
								jsonObjectdata = array.getJSONObject(i);
								Gson gson = new Gson();
								takeJob = gson.fromJson(jsonObjectdata.toString(), TakeJob.class);

							}
							// The view update goes through the handler rather than being made
							// here, with message 1 mapped to setContent.
							handler.sendEmptyMessage(1);
						} else {
							LogTools.showToast(CircleFriendInfoActivity.this, "网络访问失败，请重试");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
					if (seletePlaceDialog.isShowing()) {
						seletePlaceDialog.dismiss();
					}
				}
			});
		}

	}

	/**
	 * Fetches details for a catid "11" post into makeJob, which setContent renders under the
	 * job-seeking header; as in ZPfriend, only the last array element is kept.
	 */
	private void QZfriend() {
		String url = "http://app.example/index.php?m=mmapi&c=sale&a=get_ypfriarc";
		if (NetworkUtil.isOnline(this)) {
			AsyncHttpClient httpClient = new AsyncHttpClient();
			RequestParams params = new RequestParams();
			params.put("id", Id);
			params.put("conid", conid);
			params.put("user_id", userid);
			httpClient.post(this, url, params, new AsyncHttpResponseHandler() {
				@Override
				public void onStart() {
					super.onStart();
					if (seletePlaceDialog != null) {
						seletePlaceDialog.show();
					}
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					seletePlaceDialog.dismiss();
					try {
						JSONObject jsonObject1 = new JSONObject(new String(responseBody));

						if (jsonObject1.get("state").equals("1")) {
							String data = jsonObject1.getString("data");
							JSONArray array = new JSONArray(data);
							JSONObject jsonObjectdata;
							for (int i = 0; i < array.length(); i++) {
								jsonObjectdata = array.getJSONObject(i);
								Gson gson = new Gson();
								makeJob = gson.fromJson(jsonObjectdata.toString(), MaKeJob.class);

							}
							handler.sendEmptyMessage(1);
						} else {
							LogTools.showToast(CircleFriendInfoActivity.this, "网络访问失败，请重试");
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}

				}

				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
					if (seletePlaceDialog.isShowing()) {
						seletePlaceDialog.dismiss();
					}
				}
			});
		}

	}

	/**
	 * Fetches vehicle details for any other non-empty catid into carInfo, keeping the last array
	 * element, then triggers setContent through the handler.
	 */
	private void getCarInfo() {
		String url = "http://app.example/index.php?m=mmapi&c=sale&a=get_friendarc";
		if (NetworkUtil.isOnline(this)) {
			AsyncHttpClient httpClient = new AsyncHttpClient();
			RequestParams params = new RequestParams();
			params.put("id", Id);
			params.put("conid", conid);
			params.put("user_id", userid);

			httpClient.post(this, url, params, new AsyncHttpResponseHandler() {
				@Override
				public void onStart() {
					super.onStart();
					if (seletePlaceDialog != null) {
						seletePlaceDialog.show();
					}
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					seletePlaceDialog.dismiss();
					try {

						JSONObject jsonObject1 = new JSONObject(new String(responseBody));

						if (jsonObject1.get("state").equals("1")) {
							String data = jsonObject1.getString("data");
							JSONArray array = new JSONArray(data);
							JSONObject jsonObjectdata;
							for (int i = 0; i < array.length(); i++) {
								jsonObjectdata = array.getJSONObject(i);
								Gson gson = new Gson();
								carInfo = gson.fromJson(jsonObjectdata.toString(), CarInfo.class);
							}
							handler.sendEmptyMessage(1);
						} else {
							LogTools.showToast(CircleFriendInfoActivity.this, "网络访问失败，请重试");
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}

				}

				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
					if (seletePlaceDialog.isShowing()) {
						seletePlaceDialog.dismiss();
					}
				}
			});
		}

	}

	/**
	 * Created as a field, so it is bound to the looper of the thread that constructs the activity.
	 * Message 1 reruns setContent, and other message codes are ignored.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				setContent();
				break;
			}
			super.handleMessage(msg);
		};
	};

	/**
	 * Fetches the plain-text post's comments into comment without showing the loading dialog.
	 * Success routes through the handler to setContent, which takes the comment list from comment.
	 */
	private void GetFriendarc() {
		String url = "http://app.example/index.php?m=mmapi&c=talk&a=get_friendarc";

		if (NetworkUtil.isOnline(this)) {
			AsyncHttpClient httpClient = new AsyncHttpClient();
			RequestParams params = new RequestParams();
			params.put("id", Id);
			params.put("user_id", userid);
			httpClient.post(this, url, params, new AsyncHttpResponseHandler() {
				@Override
				public void onStart() {
					super.onStart();
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					try {

						JSONObject jsonObject1 = new JSONObject(new String(responseBody));

						if (jsonObject1.get("state").equals("1")) {
							String data = jsonObject1.getString("data");
							JSONArray array = new JSONArray(data);
							JSONObject jsonObjectdata;
							for (int i = 0; i < array.length(); i++) {
								jsonObjectdata = array.getJSONObject(i);
								Gson gson = new Gson();
								// As in the other fetches, only the last parsed element survives
								// the loop.
								comment = gson.fromJson(jsonObjectdata.toString(), CircleArcEntity.class);

							}
							handler.sendEmptyMessage(1);
						} else {
							LogTools.showToast(CircleFriendInfoActivity.this, "网络访问失败，请重试");
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
					if (seletePlaceDialog.isShowing()) {
						seletePlaceDialog.dismiss();
					}
				}
			});
		}

	}

	/**
	 * Builds the post body from the first non-null of makeJob, takeJob and carInfo, or else the
	 * plain text. It replaces evalutionList with that source's comments and finishes with
	 * initComment.
	 */
	private void setContent() {
		StringBuffer content = new StringBuffer();
		// The order of checks decides the layout when more than one detail field is set: makeJob
		// wins over takeJob, and both win over carInfo.
		if (makeJob != null) {
			evalutionList = makeJob.getEvalution();
			// Each label is a bold coloured span from Html.fromHtml, and the value follows as
			// plain text padded with spaces. Everything is appended to the view's existing text,
			// never set.
			conTent.append(Html.fromHtml("<font  color=\"#595959\"><strong>-----求职信息-----</strong></font>"));
			conTent.append("\n");
			conTent.append(Html.fromHtml("<font  color=\"#494949\"><strong>姓名:</strong></font>"));
			conTent.append("                      " + makeJob.getName());
			conTent.append("\n");
			if (!TextUtils.isEmpty(makeJob.getSex())) {
				conTent.append(Html.fromHtml("<font  color=\"#494949\"><strong>性别:</strong></font>"));
				conTent.append("                      " + makeJob.getSex());
				conTent.append("\n");
			}
			if (!TextUtils.isEmpty(makeJob.getEducational())) {
				conTent.append(Html.fromHtml("<font  color=\"#494949\"><strong>学历:</strong></font>"));
				conTent.append("                      " + makeJob.getEducational());
				conTent.append("\n");
			}
			conTent.append(Html.fromHtml("<font  color=\"#494949\"><strong>工作职位:</strong></font>"));
			conTent.append("              " + makeJob.getJobtype());
			conTent.append("\n");
			conTent.append(Html.fromHtml("<font  color=\"#494949\"><strong>工作经验:</strong></font>"));
			conTent.append("              " + makeJob.getJobback());
			conTent.append("\n");
			conTent.append(Html.fromHtml("<font  color=\"#494949\"><strong>期望薪资:</strong></font>"));
			conTent.append("              " + makeJob.getSalary() + "/月");
			conTent.append("\n");
			conTent.append(Html.fromHtml("<font  color=\"#494949\"><strong>联系电话:</strong></font>"));
			conTent.append("              ");
			// The phone number goes into a tel: link through encodePhone, so characters such as <
			// or " in it cannot break the anchor markup.
			conTent.append(Html.fromHtml("<a href=\"tel:" + encodePhone(makeJob.getPhone()) + "\">"
					+ encodePhone(makeJob.getPhone()) + "</a>"));
			conTent.append("\n");
			// A null self-description is shown as "无" and an empty one as an empty value, because
			// only null is checked here.
			if (makeJob.getContent() != null) {
				conTent.append(Html.fromHtml("<font  color=\"#494949\"><strong>自我描述:</strong></font>"));
				conTent.append("              " + makeJob.getContent());
			} else {
				conTent.append(Html.fromHtml("<font  color=\"#494949\"><strong>自我描述:</strong></font>"));
				conTent.append("              无");
			}

		} else if (takeJob != null) {
			evalutionList = takeJob.getEvalution();
			conTent.append(Html.fromHtml("<font  color=\"#595959\"><strong>-----招聘信息-----</strong></font>"));
			conTent.append("\n");
			conTent.append(Html.fromHtml("<font  color=\"#494949\"><strong>公司名称:</strong></font>"));
			conTent.append("              " + takeJob.getCompanyname());
			conTent.append("\n");
			conTent.append(Html.fromHtml("<font  color=\"#494949\"><strong>职位:</strong></font>"));
			conTent.append("                      " + takeJob.getJobtype());
			conTent.append("\n");
			conTent.append(Html.fromHtml("<font  color=\"#494949\"><strong>工资/月:</strong></font>"));
			conTent.append("                " + takeJob.getSalary());
			conTent.append("\n");
			// A missing experience requirement is shown as "面议" and a missing education
			// requirement as "无", so both rows always appear.
			if (!TextUtils.isEmpty(takeJob.getWorkback())) {
				conTent.append(Html.fromHtml("<font  color=\"#494949\"><strong>要求经验:</strong></font>"));
				conTent.append("              " + takeJob.getWorkback());
				conTent.append("\n");
			} else {
				conTent.append(Html.fromHtml("<font  color=\"#494949\"><strong>要求经验:</strong></font>"));
				conTent.append("              面议");
				conTent.append("\n");
			}

			if (!TextUtils.isEmpty(takeJob.getEducational())) {
				conTent.append(Html.fromHtml("<font  color=\"#494949\"><strong>要求学历:</strong></font>"));
				conTent.append("              " + takeJob.getEducational());
				conTent.append("\n");
			} else {
				conTent.append(Html.fromHtml("<font  color=\"#494949\"><strong>要求学历:</strong></font>"));
				conTent.append("              无");
				conTent.append("\n");
			}

			if (!TextUtils.isEmpty(takeJob.getPhone())) {
				conTent.append(Html.fromHtml("<font  color=\"#494949\"><strong>联系电话:</strong></font>"));
				conTent.append("              ");
				conTent.append(Html
						.fromHtml("<a href=\"tel:" + encodePhone(takeJob.getPhone()) + "\">"
								+ encodePhone(takeJob.getPhone()) + "</a>"));
				conTent.append("\n");
			}
			if (!TextUtils.isEmpty(takeJob.getContent())) {
				conTent.append(Html.fromHtml("<font  color=\"#494949\"><strong>职位描述:</strong></font>"));
				conTent.append("              " + takeJob.getContent());
				conTent.append("\n");
			}

		} else if (carInfo != null) {
			evalutionList = carInfo.getEvalution();
			conTent.append(Html.fromHtml("<font  color=\"#494949\"><strong>品牌:</strong></font>"));
			conTent.append("                      " + carInfo.getBrand());
			// The version is added to the brand line after three spaces only when it is non-null.
			if (carInfo.getVersion() != null) {
				conTent.append("   " + carInfo.getVersion());
			}
			conTent.append("\n");

			if (!TextUtils.isEmpty(carInfo.getCartype())) {
				conTent.append(Html.fromHtml("<font  color=\"#494949\"><strong>车辆类型:</strong></font>"));
				conTent.append("              " + carInfo.getCartype());
				conTent.append("\n");
			}
			// The price is hidden when empty or exactly "0"; otherwise "0000/元" is appended to the
			// raw string, so "12" shows as "120000/元".
			if (!TextUtils.isEmpty(carInfo.getPrice()) && !carInfo.getPrice().equals("0")) {
				conTent.append(Html.fromHtml("<font  color=\"#494949\"><strong>价格:</strong></font>"));
				conTent.append("                      " + carInfo.getPrice() + "0000/元");
				conTent.append("\n");
			}
			if (!TextUtils.isEmpty(carInfo.getWorktime())) {
				conTent.append(Html.fromHtml("<font  color=\"#494949\"><strong>使用小时:</strong></font>"));
				conTent.append("              " + carInfo.getWorktime() + "小时");
				conTent.append("\n");
			}
			if (!TextUtils.isEmpty(carInfo.getMadetime())) {
				conTent.append(Html.fromHtml("<font  color=\"#494949\"><strong>生产日期:</strong></font>"));
				conTent.append("              " + carInfo.getMadetime());
				conTent.append("\n");

			}
			if (!TextUtils.isEmpty(carInfo.getContacts())) {
				content.append("联系人:                  " + carInfo.getContacts() + "\n");
				conTent.append(Html.fromHtml("<font  color=\"#494949\"><strong>联系人:</strong></font>"));
				conTent.append("                  " + carInfo.getContacts());
				conTent.append("\n");
			}
			if (!TextUtils.isEmpty(carInfo.getPhone())) {
				conTent.append(Html.fromHtml("<font  color=\"#494949\"><strong>联系电话:</strong></font>"));
				conTent.append("              ");
				conTent.append(Html.fromHtml("<a href=\"tel:" + encodePhone(carInfo.getPhone()) + "\">"
						+ encodePhone(carInfo.getPhone()) + "</a>"));
				conTent.append("\n");
			}
			if (!TextUtils.isEmpty(carInfo.getDescription())) {
				conTent.append(Html.fromHtml("<font  color=\"#494949\"><strong>车辆描述:</strong></font>"));
				conTent.append("              " + carInfo.getDescription().trim());
				conTent.append("\n");
			}

		} else {
			// Plain-text path: the comment list comes from the fetched comment when present,
			// otherwise the list from the intent stays.
			if (comment != null)
				evalutionList = comment.getEvalution();
			// An empty body hides the text view; otherwise EmojiUtil renders the text with its
			// emoji into the view.
			if (TextUtils.isEmpty(contents))
				conTent.setVisibility(View.GONE);
			else
				try {
					EmojiUtil.handlerEmojiTexts(conTent, contents, this);
				} catch (IOException e) {
					e.printStackTrace();
				}
		}
		// Runs for every branch so the comment list and counters follow the evalutionList just
		// chosen.
		initComment();
	}

	/**
	 * Posts the comment with the post id, isForm and the viewer's username. On success it adds a
	 * local entry at the top, updates the count and broadcasts an intent carrying "evalu". Nothing
	 * happens when offline.
	 */
	private void Evalution() {
		String url = "http://app.example/index.php?m=mmapi&c=talk&a=evalution";
		if (NetworkUtil.isOnline(this)) {
			AsyncHttpClient httpClient = new AsyncHttpClient();
			// Sets a 5000 ms timeout on this request.
			httpClient.setTimeout(5000);
			RequestParams params = new RequestParams();
			params.put("id", Id);
			params.put("is_from", isForm);
			params.put("user_id", username);
			// The content parameter is read before initEdit clears the box; swapping these two
			// lines would send an empty comment.
			params.put("content", takecContent.getText().toString().trim());
			// The input is cleared as soon as the request is built, before any reply, so after a
			// failure the typed text is gone and only a toast remains.
			initEdit();
			httpClient.post(this, url, params, new AsyncHttpResponseHandler() {
				@Override
				public void onStart() {
					super.onStart();
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					JSONObject jsonObject1;
					try {
						jsonObject1 = new JSONObject(new String(responseBody));
						if (jsonObject1.get("state").equals("1")) {
							// The server reply carries no comment data, so the new entry is built
							// locally from content2, the stored nickname and avatar, and the
							// current time.
							Evalution ev = new Evalution();
							ev.setContent(content2);
							ev.setHdimg(hdimg);
							// getTime gives only the time of day, so new local entries carry no
							// date.
							ev.setEvatime(getTime());
							ev.setNickname(niken);
							ev.setUser_id(username);
							// Only a non-negative count is incremented; for example 3 becomes 4
							// and the header label reads "热门留言(4)".
							if (count >= 0)
								count++;
							if (evalutionList == null)
								evalutionList = new ArrayList<Evalution>();
							// The new comment goes to index 0, so it appears first in the list.
							evalutionList.add(0, ev);

							initComment();
							LogTools.showToast(CircleFriendInfoActivity.this, "评论成功");
							Intent intent = new Intent(action);
							intent.putExtra("evalu", "evalu");
							CircleFriendInfoActivity.this.sendBroadcast(intent);
						} else {
							LogTools.showToast(CircleFriendInfoActivity.this, "评论失败，快看看网络");

						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
					LogTools.showToast(CircleFriendInfoActivity.this, "评论失败，快看看网络");
				}
			});
		}
	}

	/**
	 * String.valueOf turns a null phone into the text "null" before TextUtils.htmlEncode escapes
	 * HTML special characters, so this never returns null.
	 */
	private static String encodePhone(String phone) {
		return TextUtils.htmlEncode(String.valueOf(phone));
	}

	/**
	 * Formats the current time with the MEDIUM time style in the Chinese locale, giving the time
	 * of day without a date.
	 */
	private String getTime() {
		return SimpleDateFormat.getTimeInstance(SimpleDateFormat.MEDIUM, Locale.CHINESE).format(new Date());
	}

	/**
	 * Chooses the like or unlike endpoint from dz, and on success flips dz between 1 and 2,
	 * redraws and broadcasts the new dz. isdz blocks new taps while the request runs; nothing
	 * happens when offline.
	 */
	private void DZan() {
		String url;
		// dz == 2 表示未点赞，此时点赞；否则取消点赞
		if (dz == 2) {
			url = "http://app.example/index.php?m=mmapi&c=talk&a=dianzan";
		} else {
			url = "http://app.example/index.php?m=mmapi&c=talk&a=deldianzan";
		}

		if (NetworkUtil.isOnline(this)) {
			AsyncHttpClient httpClient = new AsyncHttpClient();
			RequestParams params = new RequestParams();
			params.put("id", Id);
			params.put("user_id", username);
			httpClient.post(this, url, params, new AsyncHttpResponseHandler() {
				@Override
				public void onStart() {
					super.onStart();
					// The tap guard closes here, when the request starts, and both success and
					// failure open it again.
					isdz = false;
					if (seletePlaceDialog != null) {
						seletePlaceDialog.show();
					}
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					seletePlaceDialog.dismiss();
					try {
						JSONObject jsonObject1 = new JSONObject(new String(responseBody));
						if (jsonObject1.get("state").equals("1")) {
							// Flips the state the request just changed: 2 becomes 1 after liking,
							// and any other value becomes 2 after unliking.
							if (dz == 2) {
								dz = 1;
								LogTools.showToast(CircleFriendInfoActivity.this, "得到一枚赞，好鸡冻!");
							} else {
								dz = 2;
								LogTools.showToast(CircleFriendInfoActivity.this, "居然不爱我了，受伤!");
							}
							initComment();
							Intent intent = new Intent(action);
							// Sends the new dz value under "dz" so receivers get the resulting
							// state rather than just a notice.
							intent.putExtra("dz", dz);
							CircleFriendInfoActivity.this.sendBroadcast(intent);
						} else {
							LogTools.showToast(CircleFriendInfoActivity.this, "删除失败了，快去检查下网络吧");
						}
						// Reset on every success path, including a non-"1" state and a JSON parse
						// error, so the like button never stays locked after a reply.
						isdz = true;
					} catch (JSONException e) {
						isdz = true;
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
					isdz = true;
					if (seletePlaceDialog.isShowing()) {
						seletePlaceDialog.dismiss();
					}
				}
			});
		}

	}

	/**
	 * Asks for confirmation before deleting; only the positive button leads to DeleteId, and the
	 * negative one just cancels the dialog.
	 */
	private void del() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("提示"); // 设置标题
		builder.setMessage("你确定要删除吗？"); // 设置内容
		builder.setIcon(R.drawable.out_logo); // 设置图标，图片id即可

		DialogInterface.OnClickListener dialog = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which == AlertDialog.BUTTON_POSITIVE) { // 如果是用户点击确定

					DeleteId();

				} else if (which == AlertDialog.BUTTON_NEGATIVE) { // 如果用户点击取消
					dialog.cancel(); // 则关闭对话框
				}

			}
		};
		builder.setPositiveButton("确定", dialog); // 设置确定按钮
		builder.setNegativeButton("取消", dialog); // 设置取消按钮
		AlertDialog alertDialog = builder.create();
		alertDialog.show();

	}

	/**
	 * Dismisses the loading dialog if it is still showing so it does not outlive the activity's
	 * window, and clears the chat flag that the chat option set.
	 */
	@Override
	protected void onDestroy() {
		if (seletePlaceDialog.isShowing()) {
			seletePlaceDialog.dismiss();
		}
		SealConst.isChatFromCirclePost = false;
		super.onDestroy();
	}

	/**
	 * Sends a single key-down DEL event to the comment box, so it deletes the way a soft-keyboard
	 * backspace would, including emoji text EmojiUtil inserted.
	 */
	@Override
	public void onEmojiDelete() {

		KeyEvent event = new KeyEvent(0, 0, 0, KeyEvent.KEYCODE_DEL, 0, 0, 0, 0,
				KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE);
		takecContent.dispatchKeyEvent(event);

	}

	/**
	 * Inserts the picked emoji's content into the comment box through EmojiUtil; a null pick is
	 * ignored.
	 */
	@Override
	public void onEmojiClick(Emoji emoji) {
		if (emoji != null) {
			try {
				EmojiUtil.handlerEmojiText(takecContent, emoji.getContent(), this);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

	}

}

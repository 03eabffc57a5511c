/*
 * Shows one user's friend-circle posts in a paged pull-to-refresh list, under a header with
 * avatar, name and a background image that only the owner can replace by camera or gallery, crop
 * and upload. Pages are fetched by POST using the shared counter pagenum. Each accepted page is
 * parsed by jsonDate into listAllData and written to a per-user, per-page cache file. readJsondate
 * shows that cache first at startup, or when offline during load-more, before asking the network.
 * Load-more raises pagenum, and most rejected or failed pages step it back so the next attempt
 * asks for the same page again. A broadcast reports a deleted post, and the handler removes the
 * post that was last opened.
 */
package com.norlania.mechanicsbao.ui.find;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.norlania.mechanicsbao.R;
import com.norlania.mechanicsbao.base.BaseActivity;
import com.norlania.mechanicsbao.base.MechanicsApplication;
import com.norlania.mechanicsbao.config.ConfigUrl;
import com.norlania.mechanicsbao.contacts.ContactUserInfoActivity;
import com.norlania.mechanicsbao.entity.CircleFriendEntity;
import com.norlania.mechanicsbao.entity.DataFriend;
import com.norlania.mechanicsbao.entity.Myinfo;
import com.norlania.mechanicsbao.net.NetworkUtil;
import com.norlania.mechanicsbao.tools.BitMapBase64;
import com.norlania.mechanicsbao.tools.BitmapUtil;
import com.norlania.mechanicsbao.tools.FileTools;
import com.norlania.mechanicsbao.tools.LoadingImg;
import com.norlania.mechanicsbao.tools.LogTools;
import com.norlania.mechanicsbao.tools.SharedPreferencesConfig;
import com.norlania.mechanicsbao.tools.Utils;
import com.norlania.mechanicsbao.ui.index.adapter.CircleFriendAdapter;
import com.norlania.mechanicsbao.ui.index.adapter.MyCircleFriendItemAdapter;
import com.norlania.mechanicsbao.view.MyProgerssDialog;
import com.norlania.mechanicsbao.view.RoundImageView;
import com.norlania.mechanicsbao.view.SelectPicPopupWindow;
import com.norlania.mechanicsbao.view.XListView;
import com.king.photo.util.MyToast;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyCircleFriendActivity extends BaseActivity implements
		XListView.IXListViewListener {
	/**
	 * Registered once in onCreate and unregistered in onDestroy.
	 */
	private UpdateFriendBroadcastReceiver broadcastReceiver;
	private ImageView mReplaceBackground;
	private RoundImageView circleFriendImg; // 个人头像
	private TextView headTextName;
	private ProgressBar headProGressBar;
	private AsyncHttpClient httpClient;
	private Dialog seletePlaceDialog;
	private TextView tvHeadLeftext;
	private XListView buyList;
	/**
	 * Posts of every loaded page, in page order; list row positions are this index plus two header
	 * rows.
	 */
	private ArrayList<DataFriend> listAllData = new ArrayList<DataFriend>(); // 获取话题列表
	/**
	 * Posts of each page keyed by the page number as a string; cleared together with listAllData
	 * when page 1 is reloaded.
	 */
	private HashMap<String, ArrayList<DataFriend>> map = new HashMap<String, ArrayList<DataFriend>>();
	private CircleFriendAdapter circleFriendAdapter = null;
	private MyCircleFriendItemAdapter adapter;
	/**
	 * One-based page index sent as pagenow and used in the cache file name.
	 */
	private int pagenum = 1;
	private boolean isCache = false;
	private boolean isRefsh = false;
	private String filename;
	private CircleFriendEntity cireFriendEntity = null;
	private String user_id; // 我的id
	/**
	 * User whose circle is shown; compared with the stored username to decide whether the viewer
	 * owns this circle.
	 */
	private String name; // 获取该朋友圈的userid
	/**
	 * Index in listAllData of the post last opened from the list; the delete handler removes this
	 * index.
	 */
	private int postion;
	private String hdimg;
	private String nikename;
	private SelectPicPopupWindow selectPicPopupWindow;
	private MyProgerssDialog myProgerssDialog2;
	// 拍照
	private static final int IMAGE_REQUEST_CODE = 0;
	/**
	 * Request codes that tell onActivityResult which step returned: gallery pick, camera shot, or
	 * crop.
	 */
	private static final int CAMERA_REQUEST_CODE = 1;
	private static final int CROP_PHOTO_CODE = 2;
	/**
	 * Path of the camera and crop target; stays empty until initFile sets it, and the crop result
	 * is decoded from this same path.
	 */
	private String fileName = "";
	private File tempFile;
	private Bitmap bitmap;
	/**
	 * Client of the latest request, replaced by each page load or upload; onBackPressed and
	 * onDestroy cancel its requests.
	 */
	private AsyncHttpClient client;
	/**
	 * Text of the last parsed response, so cached and network copies with identical content are
	 * not added to the list twice.
	 */
	private String oldString = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_circle_friend);
		MechanicsApplication.getInstance().setTranslucentStatus(this,
				findViewById(R.id.head));
		// initView must run before initData, which writes into the header views; user_id must be
		// read before initData compares it with name.
		initView();
		user_id = SharedPreferencesConfig.getStringConfig3(this, "username");
		initData();
		initFile();// 相机存储地址
		registeBroadcas();// 注册广播
		// Needs name from initData, because the cache file name is built from it.
		readJsondate();
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		ImageView tvHeadLeftimg = (ImageView) findViewById(R.id.head_left);
		tvHeadLeftext = (TextView) findViewById(R.id.head_left_text);
		tvHeadLeftext.setText("我的相册");
		tvHeadLeftext.setVisibility(View.VISIBLE);
		tvHeadLeftimg.setVisibility(View.VISIBLE);
		tvHeadLeftimg.setOnClickListener(this);
		// 连接控件
		buyList = (XListView) findViewById(R.id.circleFriend_listviews);
		View addHeaderView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.head_listview, null);
		mReplaceBackground = (ImageView) addHeaderView
				.findViewById(R.id.rl_click_replace_background);
		headProGressBar = (ProgressBar) addHeaderView
				.findViewById(R.id.head_progressBar);
		circleFriendImg = (RoundImageView) addHeaderView
				.findViewById(R.id.iv_head_img);
		headTextName = (TextView) addHeaderView.findViewById(R.id.head_name);
		mReplaceBackground.setOnClickListener(this);
		buyList.addHeaderView(addHeaderView);
		buyList.setPullLoadEnable(true);
		circleFriendImg.setOnClickListener(this);
		buyList.setXListViewListener(this);
		setAdapters(listAllData);
		buyList.setGoneMheaderViewContent();// 设置列表顶部布局隐藏
		buyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 列表前有两个头部视图，点击头部或底部时忽略
				if (position < 2 || position - 2 >= listAllData.size()) {
					return;
				}
				postion = position - 2;
				Intent intent = new Intent(MyCircleFriendActivity.this,
						CircleFriendInfoActivity.class);
				intent.putExtra("info",
						(Serializable) listAllData.get(position - 2));
				intent.putExtra("catid", listAllData.get(position - 2)
						.getCatid());
				intent.putExtra("hdimg", hdimg);
				intent.putExtra("nikename", nikename);
				intent.putExtra("model", "mycircle");
				startActivity(intent);
			}
		});
		ArrayList<Object> lists = Utils.getMask2(this,
				R.layout.de_ui_dialog_loading);
		// The loading dialog is taken from index 1 of the list Utils.getMask2 returns; cancelling
		// it leaves the activity.
		seletePlaceDialog = (Dialog) lists.get(1);
		seletePlaceDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				onBackPressed();
			}
		});
	}

	/**
	 * 获取传入值
	 */
	private void initData() {
		Intent intent = getIntent();
		String mymodle = intent.getStringExtra("mymodel");
		if (mymodle != null) {
			nikename = intent.getStringExtra("nikename");// 获取朋友昵称
			name = intent.getStringExtra("userid");
			hdimg = intent.getStringExtra("hdimg");
			String friendhdimg = intent.getStringExtra("friendhdimg");
			// 填补信息
			intiHeadView(nikename, hdimg, friendhdimg);
		} else {
			nikename = intent.getStringExtra("nikename");// 获取朋友昵称
			name = intent.getStringExtra("userid");
			hdimg = intent.getStringExtra("hdimg");
			// 填补信息
			intiHeadView(nikename, hdimg, null);
		}
		// When viewing someone else's circle, the title shows their nickname, or their user id if
		// no nickname was passed.
		if (!user_id.equals(name)) {
			if (nikename == null) {
				tvHeadLeftext.setText(name);
			} else {
				tvHeadLeftext.setText(nikename);
			}
		}

	}

	private void intiHeadView(String nikename, String hdimg, String friendhdimg) {
		// 填补信息
		headTextName.setText(nikename);
		if (!TextUtils.isEmpty(hdimg)) {
			// A value 6 to 49 characters long is treated as a server-relative path and gets the
			// host prefixed; longer or shorter values are passed to the loader unchanged.
			if (hdimg.length() < 50 && hdimg.length() > 5) {
				ConfigUrl.loadingImg.displayImage(("http://mechanics.example" + hdimg),
						circleFriendImg, LoadingImg.optionZP);
			} else {
				ConfigUrl.loadingImg.displayImage(hdimg, circleFriendImg,
						LoadingImg.optionZP);
			}
		}

		// The background is loaded only when the caller passed friendhdimg, which happens only on
		// the mymodel branch.
		if (!TextUtils.isEmpty(friendhdimg)) {
			ConfigUrl.loadingImg.displayImage(("http://mechanics.example" + friendhdimg),
					mReplaceBackground, LoadingImg.option3);
		}
	}

	/**
	 * 显示背景
	 * 
	 * @param str
	 */
	private void updateFriendhdimg(String str) {
		if (!TextUtils.isEmpty(str)) {
			ConfigUrl.loadingImg.displayImage(("http://mechanics.example" + str),
					mReplaceBackground, LoadingImg.option3);
		}
	}

	/**
	 * Finishes through super first, then dismisses the upload progress dialog, cancels requests in
	 * flight and plays the fade-out animation.
	 */
	public void onBackPressed() {
		super.onBackPressed();
		if (bitmap != null) {
			bitmap = null;
		}
		if (myProgerssDialog2 != null) {
			myProgerssDialog2.dismissDialog();
		}
		if (client != null) {
			client.cancelRequests(this, true);
		}
		overridePendingTransition(0, R.anim.fade_out);
	}

	/**
	 * 裁剪
	 * 
	 * @param uri
	 */
	public void cropPhoto(Uri uri) {
		// The crop app writes an 800x600 image at a 4:3 ratio into tempFile, and the result
		// returns under CROP_PHOTO_CODE.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("output", Uri.fromFile(tempFile));
		intent.putExtra("crop", true);
		intent.putExtra("aspectX", 4);// 宽高的比例
		intent.putExtra("aspectY", 3);
		intent.putExtra("outputX", 800);// 图片的高和宽
		intent.putExtra("outputY", 600);
		startActivityForResult(intent, CROP_PHOTO_CODE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled results are ignored at every step, so backing out of the camera, gallery or
		// crop changes nothing.
		if (resultCode != RESULT_CANCELED) {
			switch (requestCode) {
			case IMAGE_REQUEST_CODE:
				cropPhoto(data.getData());
				break;
			case CAMERA_REQUEST_CODE:
				// The camera already wrote its photo to tempFile, so that file is cropped in
				// place.
				cropPhoto(Uri.fromFile(tempFile));
				break;
			case CROP_PHOTO_CODE:
				try {
					BitmapFactory.Options opts = new BitmapFactory.Options();
					opts.inSampleSize = 1;
					// Decodes at full size, since inSampleSize 1 keeps every pixel, from fileName,
					// the path the crop wrote to; a null decode uploads nothing.
					bitmap = BitmapFactory.decodeFile(fileName, opts);
					if (bitmap != null) {
						uploadImage(bitmap);
					}
				} catch (Exception e) {
					MyToast.showToast(this, "头像修改不成功，换个姿势试试吧");

				}
				break;

			default:
				break;
			}
		}
	}

	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.head_left:
			onBackPressed();
			break;
		case R.id.rl_click_replace_background:
			// Only the owner of the circle gets the picker; a tap on someone else's background
			// does nothing.
			if (name.equals(SharedPreferencesConfig
					.getStringConfig3(this, "username"))) {
				selectPicPopupWindow = new SelectPicPopupWindow(this,
						itemsOnClick);
				selectPicPopupWindow
						.showAsDropDown(mReplaceBackground, 1, 80);
			}
			break;
		case R.id.iv_head_img:
			// 跳转用户的head
			Intent intent = new Intent(this, ContactUserInfoActivity.class);
			intent.putExtra("userid", name);
			intent.putExtra("model", "mycirclefriend");
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		default:
			break;
		}
	}

	private View.OnClickListener itemsOnClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			selectPicPopupWindow.dismiss();
			switch (v.getId()) {
			case R.id.btn_take_photo: {// 相机
				// The camera needs the file from initFile and mounted external storage; without
				// either, a toast is shown instead.
				if (tempFile != null && android.os.Environment.getExternalStorageState().equals(
						android.os.Environment.MEDIA_MOUNTED)) {
					Intent intents = new Intent(
							MediaStore.ACTION_IMAGE_CAPTURE);
					intents.putExtra(MediaStore.EXTRA_OUTPUT,
							Uri.fromFile(tempFile));
					startActivityForResult(intents, CAMERA_REQUEST_CODE);
				} else {
					MyToast.showToast(MyCircleFriendActivity.this, "请确认已经插入SD卡");
				}
			}
				break;
			case R.id.btn_pick_photo: {// 相册
				// Without a target file the gallery is not opened either; the same toast as for
				// the camera is shown.
				if (tempFile == null) {
					MyToast.showToast(MyCircleFriendActivity.this, "请确认已经插入SD卡");
					break;
				}
				Intent intent = new Intent(Intent.ACTION_PICK);
				intent.setDataAndType(MediaStore.Images.Media.INTERNAL_CONTENT_URI, "image/*");
				intent.putExtra(MediaStore.EXTRA_OUTPUT,Uri.fromFile(tempFile));
				startActivityForResult(intent, IMAGE_REQUEST_CODE);//获取图库
			}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 初始化存储相机拍摄的图片地址
	 */
	private void initFile() {
		// Runs only while fileName is still empty and BitmapUtil reports at least 1 free; if
		// storage is not mounted, tempFile stays null and the camera and gallery buttons show a
		// toast.
		if (fileName.equals("")
				&& 1 <= BitmapUtil.freeSpaceOnSd()) {
			if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
				String fileFolder = Utils.getFileRoot(MyCircleFriendActivity.this);
				fileName = fileFolder + File.separator + "friendhdimg.jpg";
				tempFile = new File(fileName);
			} else {
				MyToast.showToast(this, "请插入SD卡");
			}
		}
	}

	/**
	 * 上传朋友圈背景图片
	 */
	private void uploadImage(Bitmap bitmaps) {
		if (NetworkUtil.isOnline(this)) {
			myProgerssDialog2 = new MyProgerssDialog(
					MyCircleFriendActivity.this);
			myProgerssDialog2.SetMessage("");
			try {
				// The bitmap is sent Base64-encoded as friendqimg together with the stored
				// username; any exception while building the request dismisses the dialog and
				// shows a toast.
				String photo = BitMapBase64.bitmapToBase64(bitmaps);
				RequestParams params = new RequestParams();
				params.put("friendqimg", photo);
				params.put("username",
						SharedPreferencesConfig.getStringConfig(this,
								"username"));
				client = new AsyncHttpClient();
				client.post(this, "http://mechanics.example/index.php?m=mmapi&c=member&a=get_friendqimg", params,
						new AsyncHttpResponseHandler() {
							public void onSuccess(int statusCode,
									Header[] headers, byte[] responseBody) {
								myProgerssDialog2.dismissDialog();
								try {
									JSONObject jsonObject = new JSONObject(
											(new String(responseBody)));
									// On state 1 the returned image path is saved under
									// friendhdimg and shown at once as the background.
									if (jsonObject.getInt("state") == 1) {
										SharedPreferencesConfig
												.saveStringConfig(
														MyCircleFriendActivity.this,
														"friendhdimg",
														jsonObject.getString("friendqimg"));
										updateFriendhdimg(jsonObject
												.getString("friendqimg"));
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}

							public void onFailure(int statusCode,
									Header[] headers, byte[] responseBody,
									Throwable error) {
								myProgerssDialog2.dismissDialog();
							}

							@Override
							public void onStart() {
								super.onStart();
								// The progress dialog appears when the request starts and is
								// dismissed on success or failure.
								myProgerssDialog2.showDialog();
							}
						});
			} catch (Exception e2) {
				myProgerssDialog2.dismissDialog();
				MyToast.showToast(this, "修改失败，请检查网络");
			}
		} else {
			MyToast.showToast(this, "请检查网络");
		}
	}

	@Override
	protected void onDestroy() {
		if (seletePlaceDialog != null && seletePlaceDialog.isShowing()) {
			seletePlaceDialog.dismiss();
		}
		if (client != null) {
			client.cancelRequests(MyCircleFriendActivity.this, true);
		}
		if (broadcastReceiver != null) {
			unregisterReceiver(broadcastReceiver);
		}
		super.onDestroy();
	}

	@Override
	public void onRefresh() {
		// Going back to page 1 makes jsonDate replace the list rather than append to it.
		pagenum = 1;
		headProGressBar.setVisibility(View.VISIBLE);
		GetAllDate();
		// onLoad runs right away, so the refresh and load-more indicators stop before the request
		// answers.
		onLoad();
	}

	@Override
	public void onLoadMore() {
		// The page is raised before the request; offline, the cached copy of that page is read
		// instead.
		pagenum++;
		if (NetworkUtil.isOnline(this)) {
			GetAllDate();
		} else {
			readJsondate();
		}
		onLoad();
	}

	private void onLoad() {
		buyList.stopRefresh(true);
		buyList.stopLoadMore();
		buyList.setRefreshTime(getTime());
	}

	/**
	 * 获取当前的时间
	 */
	private String getTime() {
		// Medium-length time of day in the Chinese locale, shown as the last refresh time.
		DateFormat mSimpleDateFormat = SimpleDateFormat
				.getTimeInstance(SimpleDateFormat.MEDIUM, Locale.CHINESE);
		return mSimpleDateFormat.format(new Date());
	}

	/**
	 * 从互联网请求话题数据
	 */
	private void GetAllDate() {
		if (NetworkUtil.isOnline(this)) {
			client = new AsyncHttpClient();
			// Connection attempts give up after 5000 ms, which then goes to onFailure.
			client.setConnectTimeout(5000);
			RequestParams params = new RequestParams();
			params.put("username", name);
			params.put("pagenow", pagenum);
			client.post(this, "http://mechanics.example/index.php?m=mmapi&c=talk&a=get_myfriendq", params,
					new AsyncHttpResponseHandler() {
						@Override
						public void onStart() {
							super.onStart();
							if (pagenum == 1) {
								headProGressBar.setVisibility(View.VISIBLE);
							}
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] responseBody) {
							String resc = null;
							InputStream sbsc = new ByteArrayInputStream(
									responseBody);
							try {
								// FileTools turns the body into text; if that yields null, the
								// bytes are decoded with the platform default charset.
								resc = FileTools.inputStream2String(sbsc);
							} catch (IOException e) {
								LogTools.showlog("MyCircleFriend-467解析错误");
								e.printStackTrace();
							}
							if (resc == null) {
								LogTools.showlog("MyCircleFriend-472解析错误");
								resc = new String(responseBody);
							}
							if (pagenum == 1) {
								headProGressBar.setVisibility(View.GONE);
							}
							if (seletePlaceDialog != null)
								seletePlaceDialog.dismiss();
							try {
								// state must be the JSON string "1"; get returns the stored value,
								// so a numeric 1 would not be equal to it.
								if (new JSONObject(resc).get("state").equals(
										"1")) {
									jsonDate(resc);
									// The raw bytes are cached under the current page number, the
									// same name readJsondate looks for.
									saveFile(responseBody);
								} else {
									// A state other than "1" steps a later page back and shows the
									// footer text; page 1 stays at 1.
									if (pagenum > 1) {
										pagenum = pagenum - 1;
									}
									buyList.setFootText("-----------.-----------");
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] responseBody, Throwable error) {
							// On page 1 only the header progress is hidden; a later page is
							// stepped back so the next load-more asks for it again.
							if (pagenum == 1) {
								headProGressBar.setVisibility(View.GONE);
							} else {
								pagenum = pagenum - 1;
							}
							if (seletePlaceDialog != null)
								seletePlaceDialog.dismiss();
						}
					});
		} else {
			headProGressBar.setVisibility(View.GONE);
		}
	}

	/**
	 * 读取本地json文件
	 */
	private void readJsondate() {
		// Example: user abc on page 2 reads abcmycirclefriend2.txt.
		filename = name + "mycirclefriend" + pagenum + ".txt";
		String strs = FileTools.readString(filename, this);
		if (strs != null) {
			// The cached page is shown at once, then the network is still asked for the same page.
			jsonDate(strs);
			GetAllDate();
		} else {
			// With no cache for a later page, the page is stepped back before the request.
			if (pagenum > 1) {
				pagenum = pagenum - 1;
			}
			GetAllDate();
		}
	}

	/**
	 * 解析数据
	 */
	private void jsonDate(String resc) {
		// The identical-text check comes first, so a repeated response returns here without
		// touching pagenum.
		if (oldString.equals(resc)) {
			return;
		} else {
			oldString = resc;
		}
		// Text of 13 characters or fewer is treated as empty: a later page is stepped back and the
		// loading dialog dismissed.
		if (!resc.equals("") && resc.length() > 13) {
			try {
				JSONObject jsonObject1 = new JSONObject(resc);
				if (jsonObject1.get("state").equals("1")) {
					String data = jsonObject1.getString("data");
					String myinfo = jsonObject1.getString("myinfo");
					ArrayList<DataFriend> listCacheData = new ArrayList<DataFriend>();
					Myinfo myInfo = null;
					JSONArray array = new JSONArray(data);
					JSONArray array1 = new JSONArray(myinfo);
					// Each element of data becomes one DataFriend through Gson; for myinfo, only
					// the last element is kept.
					for (int i = 0; i < array.length(); i++) {
						JSONObject jsonObjectdata = array.getJSONObject(i);
						Gson gson = new Gson();
						DataFriend dataFriend = gson.fromJson(
								jsonObjectdata.toString(), DataFriend.class);
						listCacheData.add(dataFriend);
					}
					for (int i = 0; i < array1.length(); i++) {
						JSONObject jsonObject = array1.getJSONObject(i);
						Gson gson = new Gson();
						myInfo = gson.fromJson(jsonObject.toString(),
								Myinfo.class);
					}
					// Page 1 replaces everything loaded before; other pages append. Example: 10
					// posts on page 1 and 8 on page 2 give 18 rows.
					if (!listAllData.isEmpty() && pagenum == 1) {
						listAllData.clear();
						map.clear();
					}
					map.put(String.valueOf(pagenum), listCacheData);
					listAllData.addAll(map.get(String.valueOf(pagenum)));
					// The background is replaced only when the returned path is longer than 5
					// characters.
					if (myInfo != null && myInfo.getFriendqimg() != null
							&& myInfo.getFriendqimg().length() > 5) {
						updateFriendhdimg(myInfo.getFriendqimg());
					}
					setAdapters(listAllData);
				} else {
					if (pagenum > 1) {
						pagenum = pagenum - 1;
					}
				}
			} catch (JSONException e) {
				if (seletePlaceDialog != null) {
					seletePlaceDialog.dismiss();
				}
				// Malformed JSON is handled like a rejected page: a later page is stepped back and
				// the loading dialog closed.
				if (pagenum > 1) {
					pagenum = pagenum - 1;
				}
				e.printStackTrace();
			}
		} else {
			if (pagenum > 1) {
				pagenum = pagenum - 1;
			}
			if (seletePlaceDialog != null) {
				seletePlaceDialog.dismiss();
			}
		}
	}

	/**
	 * 设置或者刷新Adapter
	 */
	private void setAdapters(ArrayList<DataFriend> listCacheDatas) {
		// The adapter is created once; later calls hand it the same list through setUpdate.
		if (adapter == null) {
			adapter = new MyCircleFriendItemAdapter(this, listCacheDatas);
			buyList.setAdapter(adapter);
		} else {
			adapter.setUpdate(listCacheDatas);
		}
	}

	/**
	 * 写入緩存
	 */
	private void saveFile(byte[] responseBodys) {
		// Built the same way as in readJsondate, so page n written here is what a later read of
		// page n finds.
		filename = name + "mycirclefriend" + pagenum + ".txt";
		FileTools.saveFile1(filename, this, responseBodys);
	}

	/**
	 * 注册广播
	 */
	private void registeBroadcas() {
		// The null check keeps the receiver from being registered twice.
		if (broadcastReceiver == null) {
			IntentFilter filter = new IntentFilter();
			filter.addAction("action.myupdate");
			broadcastReceiver = new UpdateFriendBroadcastReceiver();
			registerReceiver(broadcastReceiver, filter);
		}
	}

	/**
	 * 广播接收
	 */
	private class UpdateFriendBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String del = intent.getStringExtra("del");
			// Only a non-empty del extra counts as a deletion; it is passed to the handler as
			// message 1.
			if (!TextUtils.isEmpty(del)) {
				hand.sendEmptyMessage(1);
			}
		}

	}

	/**
	 * Created during construction of the activity, so its messages run on the main thread, where
	 * the list and adapter are changed.
	 */
	Handler hand = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:// 删除

				// Removes the post at postion, the one last opened in the detail screen, then
				// refreshes the adapter with the shorter list.
				listAllData.remove(postion);
				setAdapters(listAllData);
				break;
			default:
				break;
			}
		}
	};
}

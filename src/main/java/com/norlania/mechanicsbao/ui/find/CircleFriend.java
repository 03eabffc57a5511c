/*
 * Shows a paged feed of friends' posts in an XListView whose header holds the user's avatar, name,
 * background image and a new-comment counter. On create it reads the cached page-1 response for
 * the logged-in user; if one exists it is drawn and getAllNextDate then fetches fresh data,
 * otherwise handler message 0 runs getAllDate. Each page response is parsed by JsonToStringArr,
 * merged into listSellData by JsonToFriendData and written back to that page's cache file. A
 * broadcast receiver and mHandler patch the entry at postion for deletions, new comments and like
 * changes. Tapping the header background leads through camera or gallery, a 4:3 crop into tempFile
 * and a Base64 upload whose returned path is saved and redrawn.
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
import com.norlania.mechanicsbao.entity.CircleEntity;
import com.norlania.mechanicsbao.entity.Myinfo;
import com.norlania.mechanicsbao.net.NetworkUtil;
import com.norlania.mechanicsbao.tools.BitMapBase64;
import com.norlania.mechanicsbao.tools.BitmapUtil;
import com.norlania.mechanicsbao.tools.FileTools;
import com.norlania.mechanicsbao.tools.LoadingImg;
import com.norlania.mechanicsbao.tools.LogTools;
import com.norlania.mechanicsbao.tools.SharedPreferencesConfig;
import com.norlania.mechanicsbao.tools.Utils;
import com.norlania.mechanicsbao.ui.index.adapter.CircleFriendItemAdapter;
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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CircleFriend extends BaseActivity implements XListView.IXListViewListener {
	private XListView buyList;
	private TextView headTextName, comment;
	private RoundImageView circleFriendImg;
	/**
	 * The one list shared with the adapter; every load path clears or appends to it, and handler
	 * messages index into it with postion.
	 */
	private ArrayList<CircleEntity> listSellData = new ArrayList<CircleEntity>();
	private ArrayList<CircleEntity> listCacheData = new ArrayList<CircleEntity>();
	private CircleFriendItemAdapter circleFriendAdapter = null;
	/**
	 * 1-based page counter; onLoadMore advances it, and failed or empty later pages roll it back
	 * by one so the next pull retries the same page.
	 */
	private int pagenum = 1;
	private boolean isCache = false;
	private String name;
	private ProgressBar headProGressBar;
	private ImageView mReplaceBackground;
	/**
	 * 拍照的requestCode
	 */
	private static final int CAMERA_REQUEST_CODE = 1;
	/**
	 * 相册
	 */
	private static final int IMAGE_REQUEST_CODE = 0;
	/**
	 * 裁剪的requestCode
	 */
	private static final int CROP_PHOTO_CODE = 2;
	private Dialog seletePlaceDialog;
	private UpdateFriendBroadcastReceiver broadcastReceiver;
	private String strs;
	/**
	 * Like state from the last action.update broadcast: 1 adds a like, any other non-zero value
	 * removes one (handler case 3), 0 means no like change.
	 */
	private int dz = 0;
	/**
	 * Index into listSellData of the post last opened, with the leading list rows already
	 * subtracted; handler messages 1 to 3 act on this entry.
	 */
	private int postion;
	private String nikename, hdimg, friendhdimg;
	private AsyncHttpClient httpClient;
	private Bitmap bitmap;
	MyProgerssDialog myProgerssDialog2;
	private AsyncHttpClient client;
	private SelectPicPopupWindow selectPicPopupWindow;
	/**
	 * Target of both camera capture and crop output; stays null when initFile's space or mount
	 * check fails, which the photo menu checks before use.
	 */
	private File tempFile;
	/**
	 * Empty means initFile has not set a path yet; after a crop the image is decoded from this
	 * same path.
	 */
	private String fileName = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_circle_friend);
		MechanicsApplication.getInstance().setTranslucentStatus(this,
				findViewById(R.id.head));
		// Read before init and the cache read because the cache file names and every request use
		// the username.
		name = SharedPreferencesConfig.getStringConfig3(this, "username");
		// Views and adapter must exist before ReadCacheFriendData, which can call JsonToFriendData
		// and SetAdapter straight away.
		init();
		initFile();
		ReadCacheFriendData(pagenum);
	}

	private void init() {
		final ImageView tvHeadLeft = (ImageView) findViewById(R.id.head_left);
		ImageView tvHeadRightImg = (ImageView) findViewById(R.id.head_right_image);
		tvHeadRightImg.setBackgroundResource(R.drawable.camera_friend);
		tvHeadRightImg.setVisibility(View.VISIBLE);
		tvHeadRightImg.setOnClickListener(this);
		final TextView tvHeadCen = (TextView) findViewById(R.id.head_cent);
		tvHeadCen.setText("朋友圈");
		tvHeadLeft.setVisibility(View.VISIBLE);
		tvHeadLeft.setOnClickListener(this);
		buyList = (XListView) findViewById(R.id.circleFriend_listview);
		// The header is inflated on its own, so its child views are looked up on it rather than on
		// the activity layout.
		View addHeaderView = ((LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.head_listview, null);
		mReplaceBackground = (ImageView) addHeaderView
				.findViewById(R.id.rl_click_replace_background);
		circleFriendImg = (RoundImageView) addHeaderView
				.findViewById(R.id.iv_head_img);
		headTextName = (TextView) addHeaderView.findViewById(R.id.head_name);
		comment = (TextView) addHeaderView.findViewById(R.id.head_list_pinglun);
		headProGressBar = (ProgressBar) addHeaderView
				.findViewById(R.id.head_progressBar);
		intiHeadView();
		// Creates and attaches the adapter on the still-empty list; later loads only hand it the
		// list again.
		SetAdapter(listSellData);
		mReplaceBackground.setOnClickListener(this);
		// Added as a non-selectable header so taps on it are not delivered as item clicks.
		buyList.addHeaderView(addHeaderView, null, false);
		buyList.setGoneMheaderViewContent();
		buyList.setXListViewListener(this);
		buyList.setFootText("------------.------------");
		circleFriendImg.setOnClickListener(this);
		comment.setOnClickListener(this);
		buyList.setPullLoadEnable(true);
		buyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (position >= 0) {
					// The list counts two rows ahead of the first post, so position 2 maps to
					// listSellData index 0, position 5 to index 3.
					postion = position - 2;
					Intent i = new Intent(CircleFriend.this,
							CircleFriendInfoActivity.class);
					i.putExtra("info", (Serializable) listSellData.get(position - 2));
					i.putExtra("catid", listSellData.get(position - 2)
							.getCatid());
					i.putExtra("model", "circle");
					startActivity(i);
				}
			}
		});
		final ArrayList<Object> lists = Utils.getMask2(this,
				R.layout.de_ui_dialog_loading);
		// Index 1 of the list returned by getMask2 is the loading dialog; JsonToFriendData
		// dismisses it, and cancelling it by hand leaves the screen.
		seletePlaceDialog = (Dialog) lists.get(1);
		seletePlaceDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				CircleFriend.this.onBackPressed();
			}
		});
		// Registered once here and unregistered in onDestroy.
		registeBroadcas();
	}

	@Override
	protected void onResume() {
		// The counter appears only while the notification flag is set; a missing stored count is
		// shown as 1.
		if (SharedPreferencesConfig.getBoolConfig2(this,
				"DEFAULT_NOTIFACATION")) {
			String count = SharedPreferencesConfig.getStringConfig3(this,
					"commnetNumber");
			if (TextUtils.isEmpty(count)) {
				count = "1";
			}
			comment.setText(count + " 条新评论");
			comment.setVisibility(View.VISIBLE);
		} else {
			comment.setVisibility(View.INVISIBLE);
		}
		super.onResume();
	}

	private void intiHeadView() {
		nikename = SharedPreferencesConfig.getStringConfig3(this, "nickname");
		hdimg = SharedPreferencesConfig.getStringConfig3(this, "hdimg");
		friendhdimg = SharedPreferencesConfig.getStringConfig3(this,
				"friendhdimg");
		if (TextUtils.isEmpty(nikename)) {
			nikename = SharedPreferencesConfig.getStringConfig3(this, "username");
		}
		if (!TextUtils.isEmpty(hdimg)) {
			// An avatar value 2 to 49 characters long is taken as a server-relative path and
			// prefixed with the base address; any other length is passed to the loader unchanged.
			if (hdimg.length() < 50 && hdimg.length() > 1) {
				ConfigUrl.loadingImg.displayImage("http://api.example" + hdimg,
						circleFriendImg, LoadingImg.optionZP);
			} else {
				ConfigUrl.loadingImg.displayImage(hdimg, circleFriendImg,
						LoadingImg.optionZP);
			}
		}
		headTextName.setText(nikename);
		// The background value is always treated as a relative path.
		if (!TextUtils.isEmpty(friendhdimg)) {
			ConfigUrl.loadingImg.displayImage("http://api.example" + friendhdimg,
					mReplaceBackground, LoadingImg.option3);
		}
	}

	@Override
	public void onClick(View v) {
		// The base class handles the click first, then this switch routes header buttons.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.head_left:
			onBackPressed();
			break;
		case R.id.head_right_image:
			Intent intent = new Intent(CircleFriend.this,
					PublicFriendsItemActivity.class);
			startActivity(intent);
			break;
		case R.id.rl_click_replace_background:
			// The popup's two buttons are handled by itemsOnClick.
			selectPicPopupWindow = new SelectPicPopupWindow(this, itemsOnClick);
			selectPicPopupWindow.showAsDropDown(mReplaceBackground, 1, 80);
			break;
		case R.id.iv_head_img:
			// Opens the user's own posts, passing the profile values loaded by intiHeadView.
			Intent i = new Intent(this, MyCircleFriendActivity.class);
			i.putExtra("userid", name);
			i.putExtra("mymodel", "mymodel");
			i.putExtra("hdimg", hdimg);
			i.putExtra("nikename", nikename);
			i.putExtra("friendhdimg", friendhdimg);
			startActivity(i);
			break;
		case R.id.head_list_pinglun:
			Intent intents = new Intent(this, CommentActivity.class);
			startActivity(intents);
			// Clearing the flag and stored count keeps onResume from showing the counter again.
			SharedPreferencesConfig.saveBoolConfig2(this,
					"DEFAULT_NOTIFACATION", false);
			SharedPreferencesConfig.cleanOtherShared(this,
					"commnetNumber");
			comment.setVisibility(View.INVISIBLE);
			break;
		}
	}

	private void initFile() {
		// Runs only while fileName is still empty and freeSpaceOnSd reports at least 1; if either
		// this or the mount check fails, tempFile stays null.
		if (fileName.equals("") && 1 <= BitmapUtil.freeSpaceOnSd()) {
			if (Environment.MEDIA_MOUNTED.equals(Environment
					.getExternalStorageState())) {
				fileName = Utils.getFileRoot(this) + File.separator
						+ "friendhdimg.jpg";
				tempFile = new File(fileName);
			} else {
				MyToast.showToast(this, "请插入SD卡");
			}
		}
	}

	@Override
	protected void onDestroy() {
		if (seletePlaceDialog != null && seletePlaceDialog.isShowing()) {
			seletePlaceDialog.dismiss();
		}
		if (httpClient != null) {
			// Cancels requests tied to this context from the most recent list client; each request
			// creates a new client.
			httpClient.cancelRequests(this, true);
		}
		if (broadcastReceiver != null)
			unregisterReceiver(broadcastReceiver);

		super.onDestroy();
	}

	@Override
	public void onRefresh() {
		// Resetting to page 1 makes JsonToFriendData clear the list before adding the fresh page.
		pagenum = 1;
		getAllDate();
	}

	@Override
	public void onLoadMore() {
		pagenum++;
		// Online, the next page is requested; offline, ReadCacheFriendData tries that page's file,
		// and when none exists pagenum goes back, e.g. from 3 to 2.
		if (NetworkUtil.isOnline(this))
			getAllDate();
		else {
			isCache = ReadCacheFriendData(pagenum);
			if (!isCache)
				pagenum = pagenum - 1;
			onLoad();
		}
	}

	/**
	 * 上拉加载 刷新
	 */
	private void onLoad() {
		// Stops both the pull-down and load-more animations, since either gesture may have started
		// this load.
		buyList.stopRefresh(true);
		buyList.stopLoadMore();
	}

	/**
	 * 设置最后更新的的时间
	 * 
	 * @return
	 */
	private String getTime() {
		// Formats the current time in medium style for the Chinese locale.
		return SimpleDateFormat.getTimeInstance(SimpleDateFormat.MEDIUM,
				Locale.CHINESE).format(new Date());
	}

	/**
	 * 请求朋友圈数据
	 */
	private void getAllDate() {
		// Foreground loader: stops the list animations, keeps load-more enabled and rolls pagenum
		// back when a later page fails; offline it only stops the animations.
		if (NetworkUtil.isOnline(this)) {
			httpClient = new AsyncHttpClient();
			RequestParams params = new RequestParams();
			params.put("username", name);
			params.put("pagenow", pagenum);
			httpClient.post(this, "http://api.example/index.php?m=mmapi&c=talk&a=get_friendsq", params,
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
							// The body is decoded through FileTools first; if that throws, it
							// falls back to the platform default charset.
							InputStream sbsc = new ByteArrayInputStream(
									responseBody);
							try {
								resc = FileTools.inputStream2String(sbsc);
							} catch (IOException e1) {
								LogTools.showlog("IndexMaiChe解析错误");
								e1.printStackTrace();
							}
							if (resc == null) {
								LogTools.showlog("IndexMaiChe解析错误");
								resc = new String(responseBody);
							}
							if (pagenum == 1) {
								headProGressBar.setVisibility(View.GONE);
							}
							onLoad();
							// A body of 13 characters or fewer is treated as no data.
							if (!resc.equals("") && resc.length() > 13) {
								JSONObject state;
								try {
									state = new JSONObject(resc);
									// The state must be the string "1"; other values leave the
									// list as it is.
									if (state.get("state").equals("1")) {
										buyList.setPullLoadEnable(true);
										JsonToFriendData(resc);
										// Raw bytes are cached under username + "cirelefriend" +
										// page + ".txt", the name ReadCacheFriendData reads for
										// offline paging.
										String filename = name
												+ "cirelefriend" + pagenum
												+ ".txt";
										FileTools.saveFile1(filename,
												CircleFriend.this, responseBody);
									} else {
										// A rejected later page undoes the increment from
										// onLoadMore, e.g. pagenum 4 back to 3.
										if (pagenum > 1)
											pagenum = pagenum - 1;
									}
								} catch (JSONException e) {
									if (pagenum > 1)
										pagenum = pagenum - 1;
									if (pagenum == 1) {
										headProGressBar.setVisibility(View.GONE);
									}
									e.printStackTrace();
								}
							} else {
								// Too-short body: roll back, stop animations and show a toast.
								if (pagenum > 1)
									pagenum = pagenum - 1;
								onLoad();
								MyToast.showToast(CircleFriend.this, "快去添加更多好友吧");
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] responseBody, Throwable error) {
							// A network failure stops the animations but leaves pagenum advanced.
							onLoad();
							if (pagenum == 1) {
								headProGressBar.setVisibility(View.GONE);
							}
						}
					});

		} else {
			onLoad();
		}
	}

	/**
	 * 请求朋友圈数据
	 */
	private void getAllNextDate() {
		// Background refresh started after a cache hit: same request, but it never stops list
		// animations or rolls pagenum back.
		if (NetworkUtil.isOnline(this)) {
			httpClient = new AsyncHttpClient();
			RequestParams params = new RequestParams();
			params.put("username", name);
			params.put("pagenow", pagenum);
			httpClient.post(this, "http://api.example/index.php?m=mmapi&c=talk&a=get_friendsq", params,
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
								resc = FileTools.inputStream2String(sbsc);
							} catch (IOException e1) {
								LogTools.showlog("IndexMaiChe解析错误");
								e1.printStackTrace();
							}
							if (resc == null) {
								LogTools.showlog("IndexMaiChe解析错误");
								resc = new String(responseBody);
							}
							if (pagenum == 1) {
								headProGressBar.setVisibility(View.GONE);
							}
							JSONObject state;
							// Here a body needs more than 18 characters, against 13 in getAllDate.
							if (!resc.equals("") && resc.length() > 18) {
								try {
									state = new JSONObject(resc);
									if (state.get("state").equals("1")) {

										// Overwrites the cache with the fresh response for this
										// page.
										JsonToFriendData(resc);
										String filename = name
												+ "cirelefriend" + pagenum
												+ ".txt";
										FileTools.saveFile1(filename,
												CircleFriend.this, responseBody);
									}
								} catch (JSONException e) {
									e.printStackTrace();
									if (pagenum == 1) {
										headProGressBar.setVisibility(View.GONE);
									}
								}
							} else {
								MyToast.showToast(CircleFriend.this, "快去添加更多好友吧");
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] responseBody, Throwable error) {
							if (pagenum == 1) {
								headProGressBar.setVisibility(View.GONE);
							}
						}
					});
		}
	}

	/**
	 * 读取朋友圈缓存
	 * 
	 * @return
	 */
	private boolean ReadCacheFriendData(int pagenum) {
		boolean flag = false;
		// Uses its parameter for the file name, while JsonToFriendData reads the pagenum field to
		// decide whether to clear the list.
		strs = null;
		String filename = name + "cirelefriend" + pagenum + ".txt";
		strs = FileTools.readString(filename, this);
		// A cache hit is drawn at once and refreshed over the network; a miss posts message 0 so
		// getAllDate runs from the handler.
		if (strs != null && !strs.equals("")) {
			JsonToFriendData(strs);
			getAllNextDate();
			flag = true;
		} else {
			mHandler.sendEmptyMessage(0);
		}
		return flag;
	}

	/**
	 * 注册广播
	 */
	private void registeBroadcas() {
		// The null check prevents registering the receiver twice.
		if (broadcastReceiver == null) {
			IntentFilter filter = new IntentFilter();
			filter.addAction("action.update");
			filter.addAction("com.example.commentnotify");
			broadcastReceiver = new UpdateFriendBroadcastReceiver();
			registerReceiver(broadcastReceiver, filter);
		}
	}

	private void JsonToFriendData(String str) {
		// Page 1 replaces the list, later pages append; a null parse leaves it unchanged and skips
		// the adapter update.
		if (pagenum == 1) {
			listSellData.clear();
		}
		ArrayList<CircleEntity> parsed = JsonToStringArr(str);
		if (parsed != null)
			listSellData.addAll(parsed);
		if (!listSellData.isEmpty())
			SetAdapter(listSellData);
		// Dismissed after every parse, whether or not it yielded posts.
		if (seletePlaceDialog != null) {
			seletePlaceDialog.dismiss();
		}
	}

	/**
	 * 解析数据
	 * 
	 * @param str
	 */

	private ArrayList<CircleEntity> JsonToStringArr(String str) {
		// Expects an object with state "1" and two arrays, "data" holding posts and "myinfo"
		// holding profile entries; any failure returns null.
		if (!str.equals("") && str.length() > 13) {
			try {
				JSONObject jsonObject = new JSONObject(str);
				if (jsonObject.get("state").equals("1")) {
					String data = jsonObject.getString("data");
					String myinfo = jsonObject.getString("myinfo");
					ArrayList<CircleEntity> listData = new ArrayList<CircleEntity>();
					if (pagenum == 1) {
						listData.clear();
					}
					CircleEntity cireFriendEntity = null;
					Myinfo myInfo = null;
					JSONArray array = new JSONArray(data);
					JSONArray array1 = new JSONArray(myinfo);
					for (int i = 0; i < array.length(); i++) {
						JSONObject jsonObjectdata = array.getJSONObject(i);
						Gson gson = new Gson();
						String hdimg = jsonObjectdata
								.getString("hdimg");
						// An hdimg longer than 200 characters is blanked before Gson maps the
						// object to CircleEntity.
						if (hdimg.length() > 200) {
							jsonObjectdata.put("hdimg", "");
						}
						cireFriendEntity = gson.fromJson(
								jsonObjectdata.toString(), CircleEntity.class);
						listData.add(cireFriendEntity);
					}
					// Each entry overwrites myInfo, so only the last myinfo element is used.
					for (int i = 0; i < array1.length(); i++) {
						JSONObject jsonObject2 = array1.getJSONObject(i);
						Gson gson = new Gson();
						myInfo = gson.fromJson(jsonObject2.toString(),
								Myinfo.class);
					}
					// The header background is redrawn only when friendqimg is longer than 5
					// characters.
					if (myInfo != null && myInfo.getFriendqimg() != null
							&& myInfo.getFriendqimg().length() > 5) {
						updateFriendhdimg(myInfo.getFriendqimg());
					}
					return listData;
				}
			} catch (JSONException e) {
				// A malformed response also dismisses the loading dialog before null is returned.
				if (seletePlaceDialog != null) {
					seletePlaceDialog.dismiss();
				}
				e.printStackTrace();
			}
		} else {
			if (seletePlaceDialog != null) {
				seletePlaceDialog.dismiss();
			}
		}
		return null;
	}

	private void updateFriendhdimg(String str) {
		if (!TextUtils.isEmpty(str)) {
			ConfigUrl.loadingImg.displayImage("http://api.example" + str,
					mReplaceBackground, LoadingImg.option3);
		}
	}

	@Override
	public void onBackPressed() {
		// Drops the cropped bitmap, closes the upload dialog and cancels a pending upload before
		// leaving.
		if (bitmap != null) {
			bitmap = null;
		}
		if (myProgerssDialog2 != null) {
			myProgerssDialog2.dismissDialog();
		}
		if (client != null) {
			client.cancelRequests(this, true);
		}
		super.onBackPressed();
	}

	/**
	 * handler
	 */
	Handler mHandler = new Handler() {
		// Runs on the main thread; message 0 comes from ReadCacheFriendData and 1 to 3 from the
		// receiver, and each case re-sets the adapter so the list redraws.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				getAllDate();
				break;
			case 1:
				// Removes the post that was opened in the detail screen.
				listSellData.remove(postion);
				SetAdapter(listSellData);
				break;

			case 2:
				// One more comment on the opened post.
				listSellData.get(postion).setCount(
						listSellData.get(postion).getCount() + 1);
				SetAdapter(listSellData);
				break;
			case 3:
				// The like count is stored as a string: "4" becomes "5" when dz is 1, "3"
				// otherwise; dz is then stored on the entity as well.
				if (dz == 1) {
					int a = Integer.valueOf(listSellData.get(postion).getDzs())
							.intValue() + 1;
					listSellData.get(postion).setDzs(String.valueOf(a));
				} else {
					int a = Integer.valueOf(listSellData.get(postion).getDzs())
							.intValue() - 1;
					listSellData.get(postion).setDzs(String.valueOf(a));
				}
				listSellData.get(postion).setDz(dz);
				SetAdapter(listSellData);
				break;
			}
		}
	};

	/**
	 * 裁剪图片
	 * 
	 * @param uri
	 */
	public void cropPhoto(Uri uri) {
		// Requests a 4:3 crop scaled to 800 by 600, written into tempFile, and returns under
		// CROP_PHOTO_CODE.
		Intent intent = new Intent("com.android.camera.action.CROP");
		// 按照指定的路径存储截下来的照片
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("output", Uri.fromFile(tempFile));
		intent.putExtra("crop", true);
		// aspectX aspectY是宽高的比例
		intent.putExtra("aspectX", 4);
		intent.putExtra("aspectY", 3);
		// outputX,outputY 是剪裁图片的宽高
		intent.putExtra("outputX", 800);
		intent.putExtra("outputY", 600);
		startActivityForResult(intent, CROP_PHOTO_CODE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled results are ignored; the gallery passes its picked URI to the crop, the camera
		// passes the captured file.
		if (resultCode != RESULT_CANCELED) {
			switch (requestCode) {
			case IMAGE_REQUEST_CODE:
				cropPhoto(data.getData());
				break;
			case CAMERA_REQUEST_CODE:
				cropPhoto(Uri.fromFile(tempFile));
				break;
			case CROP_PHOTO_CODE:
				/**
				 * 拿到裁剪后的图片并上传
				 */
				try {
					BitmapFactory.Options options = new BitmapFactory.Options();
					// A sample size of 1 decodes at full resolution from fileName, the same path
					// as tempFile.
					options.inSampleSize = 1;
					bitmap = BitmapFactory.decodeFile(fileName, options);
					if (bitmap != null) {
						// Uploads only when decoding produced a bitmap; a decode exception shows a
						// toast instead.
						uploadImage(bitmap);
					}
				} catch (Exception e) {
					MyToast.showToast(this, "头像修改不成功，换个姿势试试吧");
				}
				break;
			}
		}
	}

	/**
	 * Sends the Base64 image with the username; on state 1 the returned path is saved as
	 * friendhdimg and intiHeadView redraws the header from it.
	 */
	private void uploadImage(Bitmap bitmap) {
		if (NetworkUtil.isOnline(this)) {
			myProgerssDialog2 = new MyProgerssDialog(this);
			// The dialog is built here but shown only when the request starts.
			myProgerssDialog2.SetMessage("");
			try {
				String photo = BitMapBase64.bitmapToBase64(bitmap);
				RequestParams params = new RequestParams();
				params.put("friendqimg", photo);
				params.put("username", SharedPreferencesConfig
						.getStringConfig(this, "username"));
				client = new AsyncHttpClient();
				client.post(this, "http://api.example/index.php?m=mmapi&c=member&a=get_friendqimg", params,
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
								JSONObject jsonObject;
								try {
									jsonObject = new JSONObject(
											new String(responseBody));
									if (jsonObject
											.getInt("state") == 1) {
										SharedPreferencesConfig.saveStringConfig(
												CircleFriend.this,
												"friendhdimg",
												jsonObject.getString("friendqimg"));
										intiHeadView();
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}

							@Override
							public void onFailure(int statusCode, Header[] headers,
									byte[] responseBody, Throwable error) {
								myProgerssDialog2.dismissDialog();
							}
						});

			} catch (Exception e) {
				// An exception while encoding or setting up the request closes the dialog and
				// shows a toast.
				myProgerssDialog2.dismissDialog();
				MyToast.showToast(this, "修改失败，请检查网络");
			}
		} else {

			MyToast.showToast(this, "请检查网络");
		}

	}

	/**
	 * 动态监听点击事件
	 */
	private View.OnClickListener itemsOnClick = new View.OnClickListener() {
		public void onClick(View v) {
			// The popup closes before either choice runs.
			selectPicPopupWindow.dismiss();
			switch (v.getId()) {
			// 拍照
			case R.id.btn_take_photo:
				// 判断是否有SD卡
				if (tempFile != null && Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					Intent intents = new Intent(
							MediaStore.ACTION_IMAGE_CAPTURE);
					intents.putExtra(MediaStore.EXTRA_OUTPUT,
							Uri.fromFile(tempFile));
					startActivityForResult(intents, CAMERA_REQUEST_CODE);
				} else {
					MyToast.showToast(CircleFriend.this, "请确认已经插入SD卡");
				}
				break;
			// 相册选择图片
			case R.id.btn_pick_photo:
				if (tempFile == null) {
					MyToast.showToast(CircleFriend.this, "请确认已经插入SD卡");
					break;
				}
				// Picks from internal media; the result arrives under IMAGE_REQUEST_CODE and goes
				// to cropPhoto.
				Intent intent = new Intent(Intent.ACTION_PICK, null);
				intent.setDataAndType(
						MediaStore.Images.Media.INTERNAL_CONTENT_URI,
						"image/*");
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
				startActivityForResult(intent, IMAGE_REQUEST_CODE);
				break;
			default:
				break;
			}

		}

	};

	/**
	 * 设置适配
	 */
	private void SetAdapter(ArrayList<CircleEntity> entity) {
		// Works on the listSellData field whatever list is passed; the first call creates and
		// attaches the adapter, later calls hand it the list through setListSellData.
		if (circleFriendAdapter == null) {
			circleFriendAdapter = new CircleFriendItemAdapter(this,
					listSellData);
			buyList.setAdapter(circleFriendAdapter);
		} else {
			circleFriendAdapter.setListSellData(listSellData);
		}
	}

	private class UpdateFriendBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A comment notification reads the stored count with no default, unlike onResume.
			if (intent.getAction().equals("com.example.commentnotify")) {
				String count = SharedPreferencesConfig.getStringConfig3(
						CircleFriend.this, "commnetNumber");
				comment.setText(count + "条新评论");
				comment.setVisibility(View.VISIBLE);
			} else if (intent.getAction().equals("action.update")) {
				String del = intent.getStringExtra("del");
				String ev = intent.getStringExtra("evalu");
				dz = intent.getIntExtra("dz", 0);
				// Only the first matching case acts: deletion, then new comment, then a non-zero
				// like change.
				if (!TextUtils.isEmpty(del)) {
					mHandler.sendEmptyMessage(1);
				} else if (!TextUtils.isEmpty(ev)) {
					mHandler.sendEmptyMessage(2);
				} else if (dz != 0) {
					mHandler.sendEmptyMessage(3);
				}
			}
		}
	}
}

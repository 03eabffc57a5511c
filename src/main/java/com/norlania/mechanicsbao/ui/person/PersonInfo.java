/*
 * Lets the user view and edit a profile and replace the avatar. onCreate posts the stored username
 * to load the profile into the fields, and the submit button sends the edited fields back once the
 * sex reads "男" or "女". Tapping the avatar opens a popup to shoot or pick a picture;
 * onActivityResult passes either result to a 320×320 square crop written to a fixed file, then
 * reads that file, shows it rounded and uploads it. A successful upload stores the Base64 image in
 * preferences and broadcasts it with action "action.updateUI".
 */
package com.norlania.mechanicsbao.ui.person;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.norlania.mechanicsbao.R;
import com.norlania.mechanicsbao.base.BaseActivity;
import com.norlania.mechanicsbao.net.NetworkUtil;
import com.norlania.mechanicsbao.tools.CheckSDcard;
import com.norlania.mechanicsbao.tools.LogTools;
import com.norlania.mechanicsbao.tools.SharedPreferencesConfig;
import com.norlania.mechanicsbao.tools.Utils;
import com.norlania.mechanicsbao.view.CircleImageView;
import com.norlania.mechanicsbao.view.MyProgerssDialog;
import com.norlania.mechanicsbao.view.SelectPicPopupWindow;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.Base64;
import com.loopj.android.http.RequestParams;

import java.io.ByteArrayOutputStream;
import java.io.File;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 这里解决头像 图片上传 头像的上传
 *
 */
public class PersonInfo extends BaseActivity {
	/* 头像文件 */
	private static final String IMAGE_NAME = "headimg.jpg";
	/**
	 * Request codes that let onActivityResult tell an album pick (0), a camera shot (1) and a crop
	 * (2) apart.
	 */
	private static final int IMAGE_REQUEST_CODE = 0;
	private static final int CAMERA_REQUEST_CODE = 1;
	private static final int RESULT_REQUEST_CODE = 2;
	private TextView tvHeadrigth;
	private TextView tvHeadCent;
	private ImageView tvHeadLeft;
	private Button btnSubButton;
	private ImageView ivLoginHead;
	private EditText edNick;
	private EditText edPhone;
	private EditText edAddres;
	private EditText edHoby;
	private EditText edCity;
	private EditText edSex;
	/**
	 * Holds the Base64 text of the last upload so the response handler can save and broadcast that
	 * same string.
	 */
	private String strPhone;

	MyProgerssDialog myProgerssDialog;
	MyProgerssDialog myProgerssDialog2;

	private MyProgerssDialog dialog2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_personinfo);
		dialog2 = new MyProgerssDialog(PersonInfo.this);
		inintView();
		inintWebDate();
	}

	private void inintView() {
		btnSubButton = (Button) findViewById(R.id.surechange);
		btnSubButton.setOnClickListener(this);
		tvHeadLeft = (ImageView) findViewById(R.id.head_left);
		tvHeadCent = (TextView) findViewById(R.id.head_cent);
		tvHeadrigth = (TextView) findViewById(R.id.head_right);
		tvHeadCent.setOnClickListener(this);
		tvHeadLeft.setOnClickListener(this);
		tvHeadrigth.setOnClickListener(this);
        tvHeadLeft.setVisibility(View.VISIBLE);
        tvHeadrigth.setVisibility(View.INVISIBLE);
		tvHeadCent.setText("个人信息");
		edNick = (EditText) findViewById(R.id.person_info_name);
		edPhone = (EditText) findViewById(R.id.person_info_phone);
		edAddres = (EditText) findViewById(R.id.person_info_addres);
		edCity = (EditText) findViewById(R.id.person_info_city);
		edSex = (EditText) findViewById(R.id.person_info_sex);
		edHoby = (EditText) findViewById(R.id.person_info_hobery);
		ivLoginHead = (ImageView) findViewById(R.id.person_info_head_image);
		ivLoginHead.setOnClickListener(this);
		// Runs when the field loses focus: anything but "女" or "男", including empty text, is
		// cleared with a toast; the submit handler in onClick repeats the same test.
		edSex.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					if (!edSex.getText().toString().equals("女")
							&& !edSex.getText().toString().equals("男")) {
						Toast.makeText(PersonInfo.this, "性别只能选择男或者女",
								Toast.LENGTH_LONG).show();
						edSex.setText("");
					}
				}
			}
		});
	}

	/**
	 * 提交修改后的个人信息
	 */
	private void changeDate() {
		// When offline, nothing is sent and no message is shown.
		if (NetworkUtil.isOnline(this)) {
			AsyncHttpClient httpClient = new AsyncHttpClient();
			RequestParams params = new RequestParams();
			params.put("nickname", edNick.getText().toString());
			params.put("address", edAddres.getText().toString());
			params.put("sex", edSex.getText().toString());
			params.put("sign", edHoby.getText().toString());
			// Only nickname, address, sex and sign are sent; the phone field is display only, and
			// the account is identified by the username in preferences.
			params.put("username",
					SharedPreferencesConfig.getStringConfig(this, "username"));
			LogTools.showlog(edNick.getText().toString()
					+ edAddres.getText().toString()
					+ edSex.getText().toString()
					+ edHoby.getText().toString());
			httpClient.post("http://api.example/index.php?m=mmapi&c=member&a=upd_info", params, new AsyncHttpResponseHandler() {

				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					LogTools.showlog(new String(responseBody));
					// An empty body shows no toast, and a body that is not JSON only prints the
					// stack trace, so the user sees neither outcome in those cases.
					if (!new String(responseBody).equals("")) {
						try {
							JSONObject object = new JSONObject(
									new String(responseBody));
							// A state of 1 means saved; any other value shows the failure toast,
							// as does a transport failure.
							if (object.getInt("state") == 1) {
								LogTools.showToast(PersonInfo.this, "修改成功！");
							} else {
								LogTools.showToast(PersonInfo.this, "修改失败！");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
						Throwable error) {
					LogTools.showToast(PersonInfo.this, "修改失败！");
				}
			});
		}
	}

	/**
	 * 获取的数据库的个人信息
	 */
	private void inintWebDate() {
		if (NetworkUtil.isOnline(this)) {
			// A new dialog is made per call; it is shown in onStart and dismissed in both
			// outcomes.
			myProgerssDialog = new MyProgerssDialog(this);
			myProgerssDialog.SetMessage("加载个人数据中...");

			AsyncHttpClient sendClient = new AsyncHttpClient();
			RequestParams params = new RequestParams();
			LogTools.showlog("->"
					+ SharedPreferencesConfig.getStringConfig(this, "username"));
			params.put("username",
					SharedPreferencesConfig.getStringConfig(this, "username"));
			sendClient.post("http://api.example/index.php?m=mmapi&c=member&a=userinfo", params,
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
							LogTools.showlog("-->>" + new String(responseBody));
							// getString throws on a missing key, so one absent field leaves every
							// field after it unfilled and skips the avatar.
							try {
								JSONObject jsonObject = new JSONObject(
										new String(responseBody));
								edNick.setText("" + jsonObject.getString("nickname"));
								edPhone.setText(""
										+ jsonObject.getString("username"));
								edAddres.setText(""
										+ jsonObject.getString("address"));
								edSex.setText("" + jsonObject.getString("sex"));
								edHoby.setText("" + jsonObject.getString("sign"));
								// The avatar is replaced only when hdimg converts to a bitmap;
								// otherwise the layout's image stays.
								if(jsonObject.getString("hdimg")!=null&&Utils.stringBitmap(jsonObject.getString("hdimg"))!=null){
									Bitmap circlePhoto=CircleImageView.toRoundBitmap(Utils.stringBitmap(jsonObject.getString("hdimg")));
									ivLoginHead.setImageDrawable(new BitmapDrawable(circlePhoto));
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] responseBody, Throwable error) {
							myProgerssDialog.dismissDialog();
						}
					});
		} else {
			LogTools.showlog("没有网络！");
		}
	}

	/**
	 * 使得相机和相册正确跳转
	 * 
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled camera, album or crop ends here without reaching super.onActivityResult.
		if (resultCode == RESULT_CANCELED) {
			return;
		}
		switch (requestCode) {
		case IMAGE_REQUEST_CODE:
			// The album returns the picked image's Uri in data, and it goes straight to the crop
			// step.
			startPhotoZoom(data.getData());
			break;
		case CAMERA_REQUEST_CODE:
			// The camera was told to write IMAGE_NAME on external storage when a card was present,
			// so this reads that same file; without a card nothing is cropped.
			if (CheckSDcard.SDcardisExist()) {
				File tempFile = new File(
						Environment.getExternalStorageDirectory(), IMAGE_NAME);
				startPhotoZoom(Uri.fromFile(tempFile));
			} else {
				Toast.makeText(PersonInfo.this, "未找到存储卡，无法存储照片！",
						Toast.LENGTH_LONG).show();
			}

			break;
		case RESULT_REQUEST_CODE:
			if (data != null) {
				getImageToView(data);
			}
			break;
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.person_info_head_image:
			// A new popup on every tap, kept in a field so itemsOnClick can dismiss it.
			selectPicPopupWindow = new SelectPicPopupWindow(PersonInfo.this,
					itemsOnClick);
			selectPicPopupWindow.showAsDropDown(ivLoginHead, 1, 80);
			break;
		case R.id.surechange:
			LogTools.showlog("xiugai");
			if (edSex.getText().toString().equals("女")
					|| edSex.getText().toString().equals("男")) {
				changeDate();
			} else {
				Toast.makeText(this, "性别必须为男或者女", Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.head_left:
			onBackPressed();
			break;
		}
	}

	/**
	 * 图片上传
	 */
	private void uploadImage(Bitmap b) {
		if (NetworkUtil.isOnline(this)) {
			myProgerssDialog2 = new MyProgerssDialog(this);
			myProgerssDialog2.SetMessage("头像上传中...");
			try {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				// Quality 20 of 100 trades image quality for a smaller Base64 payload.
				b.compress(Bitmap.CompressFormat.JPEG, 20, out);
				out.flush();
				out.close();
				// 生成base64
				byte[] encode = Base64.encode(out.toByteArray(),
						Base64.DEFAULT);
				String phonebyte = new String(encode);
				LogTools.showlog("图片" + phonebyte);
				strPhone = phonebyte;
				RequestParams params = new RequestParams();
				params.put("headimg", phonebyte);
				params.put("username", SharedPreferencesConfig.getStringConfig(
						PersonInfo.this, "username"));
				String URL = "http://api.example/index.php?m=mmapi&c=member&a=get_hd";
				AsyncHttpClient client = new AsyncHttpClient();
				client.post(URL, params, new AsyncHttpResponseHandler() {
					@Override
					public void onStart() {
						super.onStart();
						myProgerssDialog2.showDialog();
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						myProgerssDialog2.dismissDialog();
						LogTools.showlog("uploadImage"+new String(responseBody));
						boolean saved = false;
						try {
							// A body that is not JSON leaves saved false, so nothing is stored or
							// broadcast.
							saved = new JSONObject(new String(responseBody)).getInt("state") == 1;
						} catch (JSONException e) {
							e.printStackTrace();
						}
						if (saved) {
							// The same string is written to preferences under "hdimg" and sent in
							// the broadcast's "image" extra.
							SharedPreferencesConfig.saveStringConfig(PersonInfo.this, "hdimg",strPhone);
							Intent intent2 = new Intent();
							intent2.setAction("action.updateUI");
							intent2.putExtra("image",
									strPhone);
							sendBroadcast(intent2);
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
							Throwable error) {
						myProgerssDialog2.dismissDialog();
					}
				});
			} catch (Exception e) {
				// Errors while compressing, encoding or starting the post are only printed, and no
				// dialog is shown.
				e.printStackTrace();
			}
		}
	}

	private OnClickListener itemsOnClick = new OnClickListener() {

		public void onClick(View v) {
			// The popup is dismissed first, whichever button was hit.
			selectPicPopupWindow.dismiss();
			switch (v.getId()) {
			case R.id.btn_take_photo:
				Intent openCameraIntent = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				if (CheckSDcard.SDcardisExist()) {
					// Without a card the camera gets no output path, yet the CAMERA_REQUEST_CODE
					// branch only reads from the file on the card.
					openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri
							.fromFile(new File(Environment
									.getExternalStorageDirectory(), IMAGE_NAME)));
				}
				startActivityForResult(openCameraIntent, CAMERA_REQUEST_CODE);
				break;
			case R.id.btn_pick_photo:
				Intent openAlbumIntent = new Intent();
				openAlbumIntent.setType("image/*");
				openAlbumIntent.setAction(Intent.ACTION_GET_CONTENT);
				startActivityForResult(openAlbumIntent, IMAGE_REQUEST_CODE);
				break;
			default:
				break;
			}
		}

	};
	SelectPicPopupWindow selectPicPopupWindow;
	/**
	 * Fixed crop destination: startPhotoZoom sets the same path again and getHeadImageFromLoc
	 * reads it, so each crop overwrites the previous one.
	 */
	File tempFile = new File("/sdcard/image/" + ".jpg");

	public void startPhotoZoom(Uri uri) {

		// Asks a crop activity for a 1:1 crop scaled to 320×320, returned in the result data and
		// written as JPEG to tempFile; the result comes back under RESULT_REQUEST_CODE.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 320);
		intent.putExtra("outputY", 320);
		intent.putExtra("return-data", true);
		tempFile = new File("/sdcard/image/" + ".jpg");
		File temp = new File("/sdcard/image/");
		if (!temp.exists()) {
			// mkdir creates only the last folder, so this needs /sdcard to exist already.
			temp.mkdir();
		}
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
		intent.putExtra("outputFormat", "JPEG");
		startActivityForResult(intent, RESULT_REQUEST_CODE);
	}

	private void getImageToView(Intent data) {
		Bundle extras = data.getExtras();
		// Only a result with extras continues; the image itself is read from tempFile, not from
		// the extras.
		if (extras != null) {
			getHeadImageFromLoc();
		}

	}

	/**
	 * 本地取图片
	 */
	public void getHeadImageFromLoc() {

		File temp = new File("/sdcard/image/");
		// A missing folder means no crop was written, so the default icon is shown and nothing is
		// uploaded.
		if (!temp.exists()) {
			ivLoginHead.setImageResource(R.drawable.ic_launcher);
		} else {
			Drawable locImg = Drawable.createFromPath(tempFile
					.getAbsolutePath());
			// Null when the file is absent or cannot be decoded; the view and the server then stay
			// unchanged.
			if (locImg == null) {
				return;
			}
			BitmapDrawable bd = (BitmapDrawable) locImg;
			// The rounded copy is only for display; the square bitmap is what gets uploaded.
			Bitmap circlePhoto=CircleImageView.toRoundBitmap(bd.getBitmap());
			LogTools.showlog(""+circlePhoto);
			ivLoginHead.setImageDrawable(new BitmapDrawable(circlePhoto));
			uploadImage(bd.getBitmap());
		}
	}
}

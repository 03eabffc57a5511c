/*
 * Runs the settings screen: clearing the cache, an about page, a version row, logging out and
 * going back. All clicks pass through one listener that switches on the view id. The cache and
 * logout rows open confirmation dialogs built by Utils.getMask, and the dialog is stored in the
 * shared seletePlaceDialog field so that its buttons can dismiss it. getNewVersion posts to a
 * server and compares the returned title with the app's version code, then offers a download if
 * they differ. The download runs on a background thread, stores the result in the file field, and
 * signals the handler hd, which opens the file on the main thread. isUpdate starts from the
 * application's flag and is cleared when the user declines an update.
 */
package com.norlania.mechanicsbao.ui.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norlania.mechanicsbao.R;
import com.norlania.mechanicsbao.base.MechanicsApplication;
import com.norlania.mechanicsbao.db.CaCheDBManager;
import com.norlania.mechanicsbao.net.NetworkUtil;
import com.norlania.mechanicsbao.tools.DateCleanrManager;
import com.norlania.mechanicsbao.tools.LoginCheck;
import com.norlania.mechanicsbao.tools.SharedPreferencesConfig;
import com.norlania.mechanicsbao.tools.UpDate;
import com.norlania.mechanicsbao.tools.Utils;
import com.norlania.mechanicsbao.ui.person.AboutUs;
import com.norlania.mechanicsbao.view.CircleImageView;
import com.king.photo.util.MyToast;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import io.rong.imlib.RongIMClient;

import java.io.File;
import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SetingActivity extends Activity {
	private LinearLayout aboutUs;
	private LinearLayout versionUpdate;
	private CircleImageView imHeadImage;
	private String urlString;
	private ImageView imageView;
	private LinearLayout cache;
	private LinearLayout exit;
	/**
	 * Gates getNewVersion. onCreate overwrites it from the application, the version row sets it to
	 * true, and cancelling the update dialog sets it to false.
	 */
	private boolean isUpdate = true;
	/**
	 * Written by the download thread and read by hd after that thread posts its message.
	 */
	private File file;
	private String strmessg;
	
	protected Context getActivity() {
		return null;
	}

	/**
	 * Holds whichever mask dialog was opened most recently, and the buttons of both dialogs
	 * dismiss through this field.
	 */
	private Dialog seletePlaceDialog = null;
	private OnClickListener listener = new OnClickListener() {

		private void MyQrcoDe() {
			strmessg = null;
			// The cast requires the head image to hold a BitmapDrawable; any other drawable type
			// throws ClassCastException here.
			Bitmap bit = ((BitmapDrawable) imHeadImage.getDrawable()).getBitmap();

			ArrayList<Object> lists = Utils.getMask(SetingActivity.this.getActivity(), R.layout.my_qrcode);
			View dialogView = (View) lists.get(0);
			seletePlaceDialog = (Dialog) lists.get(1);

			CircleImageView userimage = (CircleImageView) dialogView.findViewById(R.id.qrcode_userimage);
			ImageView view = (ImageView) dialogView.findViewById(R.id.qrcode_image);
			TextView qrCodeUserName = (TextView) dialogView.findViewById(R.id.qrcode_username);
			TextView qrCodeNikeName = (TextView) dialogView.findViewById(R.id.qrcode_nikename);

			userimage.setImageBitmap(bit);
			strmessg = SharedPreferencesConfig.getStringConfig(getActivity(), "username");
			qrCodeNikeName.setText("" + SharedPreferencesConfig.getStringConfig(getActivity(), "nickname"));
			qrCodeUserName.setText(strmessg);
			String imageName = Utils.getFileRoot(getActivity()) + File.separator + "qr_code" + ".jpg";
		}

		public void getexit() {

			ArrayList<Object> lists = Utils.getMask(SetingActivity.this, R.layout.seting_undefined);
			View dialogView = (View) lists.get(0);
			seletePlaceDialog = (Dialog) lists.get(1);

			// add listener
			
			TextView lipsAffirm = (TextView) dialogView.findViewById(R.id.lips_affirm);
			// Confirming clears login state in stages (LoginCheck, the RongIM session, the cache
			// database, the stored login result and cached files) before it starts the login
			// screen and closes the dialog and this activity.
			lipsAffirm.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					LoginCheck.outLogin(SetingActivity.this);
					RongIMClient.getInstance().logout();
					CaCheDBManager.getInstance(SetingActivity.this).deleteData();
					SharedPreferencesConfig.cleanLoginResultToSP(SetingActivity.this);
					DateCleanrManager.clearAllCache(SetingActivity.this);
					startActivity(new Intent(SetingActivity.this, LoginActivity.class));
					overridePendingTransition(R.anim.activity_translate_in, R.anim.activity_translate_out);
					MechanicsApplication.getInstance().exit();
					seletePlaceDialog.dismiss();
					finish();
				}
			});
			TextView lipsCancel = (TextView) dialogView.findViewById(R.id.lips_undefined);
			lipsCancel.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					seletePlaceDialog.dismiss();
				}
			});

		}

		public void getSeletePlaceMask() {

			ArrayList<Object> lists = Utils.getMask(SetingActivity.this, R.layout.clearcachedialog);
			View dialogView = (View) lists.get(0);
			seletePlaceDialog = (Dialog) lists.get(1);

			// add listener
			TextView lipsSure = (TextView) dialogView.findViewById(R.id.lips_sure);
			lipsSure.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// The success toast shows only when clearAllCache returns true, but the dialog
					// closes either way.
					boolean isClear = DateCleanrManager.clearAllCache(SetingActivity.this);
					if (isClear)
						MyToast.showToast(SetingActivity.this, "清理缓存成功");
					seletePlaceDialog.dismiss();
				}
			});
			TextView lipsCancel = (TextView) dialogView.findViewById(R.id.lips_cancel);
			lipsCancel.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					seletePlaceDialog.dismiss();
				}
			});

		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.cache:
				getSeletePlaceMask();
				break;
			case R.id.aboutus:
				startActivity(new Intent(SetingActivity.this, AboutUs.class));
				break;
			case R.id.versionUpdate:
				// Setting this flag lets a later getNewVersion call run again. No request is made
				// here, so the toast always says the app is the latest version.
				isUpdate = true;
				Toast.makeText(SetingActivity.this, "这是最新版本", Toast.LENGTH_LONG).show();
				break;
			case R.id.exit:
				getexit();
				break;
			case R.id.head_left:
				// Makes the header's back icon behave like the system back key.
				onBackPressed();
				break;
			default:
				break;
			}
		}

		private Context getActivity() {
			return null;
		}

	};
	/**
	 * Created as a field on the main thread, so handleMessage runs there. The message content is
	 * ignored, and the file opens only when the download returned a non-null file.
	 */
	Handler hd = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (file != null) {
				new UpDate().openFile(file, SetingActivity.this);
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_seting);
		// Takes the starting update flag from the application object, which overrides the field's
		// default of true.
		isUpdate = MechanicsApplication.getInstance().isUpdate;
		MechanicsApplication.getInstance().setTranslucentStatus(this, findViewById(R.id.head));
		init();
	}

	private void init() {
		TextView tvheadTextView = (TextView) findViewById(R.id.head_cent);
		imageView = (ImageView) findViewById(R.id.head_left);
		imageView.setOnClickListener(listener);
		imageView.setVisibility(View.VISIBLE);
		tvheadTextView.setText("设置");

		cache = (LinearLayout) findViewById(R.id.cache);
		cache.setOnClickListener(listener);

		aboutUs = (LinearLayout) findViewById(R.id.aboutus);
		aboutUs.setOnClickListener(listener);

		versionUpdate = (LinearLayout) findViewById(R.id.versionUpdate);
		versionUpdate.setOnClickListener(listener);

		exit = (LinearLayout) findViewById(R.id.exit);
		exit.setOnClickListener(listener);

	}

	public void getNewVersion() {
		// Skips the check when the user has declined an update or the device is offline.
		if (isUpdate && NetworkUtil.isOnline(SetingActivity.this)) {
			AsyncHttpClient versionHttp = new AsyncHttpClient();
			// The timeout is 3000 ms.
			versionHttp.setTimeout(3000);
			versionHttp.post("https://app-server.example/index.php?m=mmapi&c=index&a=getversion", new AsyncHttpResponseHandler() {
				@Override
				public void onStart() {
					super.onStart();
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					// An empty body is ignored. A JSONException is caught and dropped, so a
					// malformed response leaves the screen unchanged.
					if (!new String(responseBody).equals("")) {
						try {
							JSONObject jsonObject = new JSONObject(new String(responseBody));
							if (jsonObject.getInt("state") == 100 && !jsonObject.getString("data").equals(null)) {
								JSONArray jArray = jsonObject.getJSONArray("data");
								if (jArray != null) {
									// Only the first element of the data array is used. Its
									// download URL is saved to preferences before the versions are
									// compared.
									JSONObject jObject = jArray.getJSONObject(0);
									SharedPreferencesConfig.saveStringConfig(SetingActivity.this, "url", "https://app-server.example" + jObject.getString("fileup"));
									// Any difference triggers the prompt, whether the server's
									// version is newer or older: a title of "12" against a version
									// code of "11" shows it, and "11" against "12" shows it too.
									if (!jObject.getString("title").equals(MechanicsApplication.getInstance().getVersionCode(SetingActivity.this))) {
										makeAlert(SetingActivity.this, jObject.getString("description"), "https://app-server.example" + jObject.getString("fileup"));
									}
								}
							}
						} catch (JSONException e) {
						}
					}

				}

				// A failed request is ignored, with no message to the user.
				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

				}
			});
		}
	}

	public void makeAlert(Context context, String version, String url) {
		// Stored in a field so that the download thread started from the positive button can read
		// it.
		urlString = url;
		new AlertDialog.Builder(context).setTitle("系统提示").setMessage(version)
				.setPositiveButton("后台更新", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Toast.makeText(SetingActivity.this, "新版本正在下载请稍候！", Toast.LENGTH_SHORT).show();
						// The download runs off the main thread. Its result reaches the UI through
						// the file field and the empty message sent to hd.
						new Thread(new Runnable() {
							@Override
							public void run() {
								file = new UpDate().downLoadFile(urlString, SetingActivity.this);
								Message mgMessage = new Message();
								hd.sendMessage(mgMessage);
							}
						}).start();
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// Declining makes getNewVersion skip its request until the version row
						// sets isUpdate back to true.
						isUpdate = false;
					}
				}).show();
	}
}

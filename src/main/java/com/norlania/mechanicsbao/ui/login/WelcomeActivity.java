/*
 * Launch screen that checks for a newer app version and animates a grid of image pairs while it
 * waits. The version request either offers an update dialog or, when versions match or the request
 * fails, uses LoginCheck to jump straight to IndexActivity for a logged-in user; otherwise the
 * user stays here and picks a button. A background thread posts a message every 2 seconds to
 * handler, which resets all images and swaps one random pair with a fade. Accepting the update
 * downloads on another thread into the file field, then hands off to hd on the main thread to open
 * it.
 */
package com.norlania.mechanicsbao.ui.login;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.norlania.mechanicsbao.R;
import com.norlania.mechanicsbao.base.BaseActivity;
import com.norlania.mechanicsbao.base.MechanicsApplication;
import com.norlania.mechanicsbao.net.NetworkUtil;
import com.norlania.mechanicsbao.tools.LoginCheck;
import com.norlania.mechanicsbao.tools.SharedPreferencesConfig;
import com.norlania.mechanicsbao.tools.UpDate;
import com.norlania.mechanicsbao.ui.index.IndexActivity;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class WelcomeActivity extends BaseActivity {
	private Button btnindex;
	private Button btnregister;
	/**
	 * Result of the update download, written by the download thread and read by hd once its
	 * message arrives.
	 */
	private File file;
	String urlString;
	/**
	 * Index of the pair swapped by the latest handler message.
	 */
	private int i;
	/**
	 * listViews holds the odd-numbered images img1..img47, shown by default, and listViews2 the
	 * even-numbered img2..img48; each has 24 entries and index k pairs img(2k+1) with img(2k+2).
	 */
	private List<View> listViews = new ArrayList<View>();
	private List<View> listViews2 = new ArrayList<View>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The version request is asynchronous, so starting it before setContentView does not hold
		// up the layout.
		getNewVersion();
		setContentView(R.layout.welcome);
		btnindex = (Button) findViewById(R.id.btn_welcome_index);
		btnindex.setOnClickListener(this);
		btnregister = (Button) findViewById(R.id.btn_welcome_register);
		btnregister.setOnClickListener(this);
		listViews.add((ImageView) findViewById(R.id.img1));
		listViews2.add((ImageView) findViewById(R.id.img2));
		listViews.add((ImageView) findViewById(R.id.img3));
		listViews2.add((ImageView) findViewById(R.id.img4));
		listViews.add((ImageView) findViewById(R.id.img5));
		listViews2.add((ImageView) findViewById(R.id.img6));
		listViews.add((ImageView) findViewById(R.id.img7));
		listViews2.add((ImageView) findViewById(R.id.img8));
		listViews.add((ImageView) findViewById(R.id.img9));
		listViews2.add((ImageView) findViewById(R.id.img10));
		listViews.add((ImageView) findViewById(R.id.img11));
		listViews2.add((ImageView) findViewById(R.id.img12));
		listViews.add((ImageView) findViewById(R.id.img13));
		listViews2.add((ImageView) findViewById(R.id.img14));
		listViews.add((ImageView) findViewById(R.id.img15));
		listViews2.add((ImageView) findViewById(R.id.img16));
		listViews.add((ImageView) findViewById(R.id.img17));
		listViews2.add((ImageView) findViewById(R.id.img18));
		listViews.add((ImageView) findViewById(R.id.img19));
		listViews2.add((ImageView) findViewById(R.id.img20));
		listViews.add((ImageView) findViewById(R.id.img21));
		listViews2.add((ImageView) findViewById(R.id.img22));
		listViews.add((ImageView) findViewById(R.id.img23));
		listViews2.add((ImageView) findViewById(R.id.img24));
		listViews.add((ImageView) findViewById(R.id.img25));
		listViews2.add((ImageView) findViewById(R.id.img26));
		listViews.add((ImageView) findViewById(R.id.img27));
		listViews2.add((ImageView) findViewById(R.id.img28));
		listViews.add((ImageView) findViewById(R.id.img29));
		listViews2.add((ImageView) findViewById(R.id.img30));
		listViews.add((ImageView) findViewById(R.id.img31));
		listViews2.add((ImageView) findViewById(R.id.img32));
		listViews.add((ImageView) findViewById(R.id.img33));
		listViews2.add((ImageView) findViewById(R.id.img34));
		listViews.add((ImageView) findViewById(R.id.img35));
		listViews2.add((ImageView) findViewById(R.id.img36));
		listViews.add((ImageView) findViewById(R.id.img37));
		listViews2.add((ImageView) findViewById(R.id.img38));
		listViews.add((ImageView) findViewById(R.id.img39));
		listViews2.add((ImageView) findViewById(R.id.img40));
		listViews.add((ImageView) findViewById(R.id.img41));
		listViews2.add((ImageView) findViewById(R.id.img42));
		listViews.add((ImageView) findViewById(R.id.img43));
		listViews2.add((ImageView) findViewById(R.id.img44));
		listViews.add((ImageView) findViewById(R.id.img45));
		listViews2.add((ImageView) findViewById(R.id.img46));
		listViews.add((ImageView) findViewById(R.id.img47));
		listViews2.add((ImageView) findViewById(R.id.img48));
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					// Loops until the activity is finishing, sending one empty message every 2
					// seconds; an interrupt ends the loop through the catch.
					while (!isFinishing()) {
						Thread.sleep(2000);
						Message message = new Message();
						handler.sendMessage(message);
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs there
	 * and may change view visibility.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			inintImage();
			// Math.random() is in [0,1), so i is 0..22; e.g. 0.5 gives 11, hiding img23 and fading
			// in img24.
			i = (int) (Math.random() * 23);
			listViews.get(i).setVisibility(View.GONE);
			listViews2.get(i).setVisibility(View.VISIBLE);
			viewRun(listViews2.get(i));
		};
	};

	/**
	 * Restores the default state, first-list images visible and second-list images gone, so at
	 * most one pair is swapped at a time.
	 */
	public void inintImage() {
		for (int z = 0; z < listViews.size(); z++) {
			Log.i("--", "---inint");
			listViews.get(z).setVisibility(View.VISIBLE);
		}
		for (int j = 0; j < listViews2.size(); j++) {
			Log.i("--", "---inint");
			listViews2.get(j).setVisibility(View.GONE);
		}
	}

	public void getNewVersion() {
		// Offline, no request is made, so there is no update prompt or auto-login and the user
		// must use the buttons.
		if (NetworkUtil.isOnline(this)) {
			AsyncHttpClient versionHttp = new AsyncHttpClient();
			String url = "https://appserver.example/index.php?m=mmapi&c=index&a=getversion";
			versionHttp.setTimeout(3000);
			versionHttp.post(url, new AsyncHttpResponseHandler() {

				@Override
				public void onStart() {
					super.onStart();
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						byte[] responseBody) {
					if (!new String(responseBody).equals("")) {
						try {
							JSONObject job = new JSONObject(new String(
									responseBody));
							// The state is turned into text and compared with 100; any other
							// state, an empty body or malformed JSON leaves the user on this
							// screen.
							if ((job.getInt("state") + "")
									.equals("100")) {

								job.getString("data").equals(null);
								JSONObject object = job.getJSONArray("data")
										.getJSONObject(0);
								// The download address is the server host joined with
								// data[0].fileup, saved under url before the version compare.
								SharedPreferencesConfig.saveStringConfig(WelcomeActivity.this,
										"url", "https://appserver.example" + object.getString("fileup"));
								// The server title is compared as text with the installed version
								// code, e.g. title 12 against code 12 matches; any difference,
								// older or newer, opens the update prompt.
								if (!object
										.getString("title")
										.equals(""
												+ MechanicsApplication.getInstance().getVersionCode(
														WelcomeActivity.this))) {
									SharedPreferencesConfig.saveStringConfig(WelcomeActivity.this,
											"url", "https://appserver.example" + object
													.getString("fileup"));
									makeAlert(WelcomeActivity.this, object
											.getString("description"), "https://appserver.example" + object
											.getString("fileup"));
								} else {
									//判断是否登陆、免登陆
									LoginCheck loginCheck = new LoginCheck(
											WelcomeActivity.this);
									// Only a positive LoginCheck skips this screen, which is then
									// finished so back does not return here.
									if (loginCheck.loginCheck() == true) {
										startActivity(new Intent(WelcomeActivity.this,
												IndexActivity.class));
										finish();
									}
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						byte[] responseBody, Throwable error) {
					//判断是否登陆、免登陆
					LoginCheck loginCheck = new LoginCheck(
							WelcomeActivity.this);
					// A failed or timed-out version request falls back to the same auto-login
					// check as a matching version.
					if (loginCheck.loginCheck() == true) {
						startActivity(new Intent(WelcomeActivity.this,
								IndexActivity.class));
						finish();
					}
				}
			});
		}
	}

	public void makeAlert(Context context, String str, String url) {

		// Kept in a field because the download thread started from the dialog reads it later.
		urlString = url;
		new AlertDialog.Builder(context).setTitle("系统提示").setMessage(str)
				.setPositiveButton("确定更新", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						Toast.makeText(WelcomeActivity.this, "新版本正在下载请稍候！",
								Toast.LENGTH_LONG).show();
						// The download runs off the main thread; when it returns, an empty message
						// to hd moves the install step onto the main thread.
						new Thread(new Runnable() {
							@Override
							public void run() {
								file = new UpDate().downLoadFile(urlString,
										WelcomeActivity.this);
								// 下载完成发送给主线程进行文件的安装
								Message mgMessage = new Message();
								hd.sendMessage(mgMessage);
							}
						}).start();
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						//判断是否登录
						LoginCheck loginCheck = new LoginCheck(
								WelcomeActivity.this);
						// Declining the update continues with the same login check as the
						// no-update path.
						if (loginCheck.loginCheck() == true) {
							startActivity(new Intent(WelcomeActivity.this,
									IndexActivity.class));
							finish();
						}
					}
				}).show();
	}

	/**
	 * 渐显动画
	 * 
	 * @param v
	 */
	private void viewRun(View v) {
		// Fades the view from half to full opacity over one second.
		AnimationSet animationSet = new AnimationSet(true);
		// 透明度动画
		AlphaAnimation alphaAnimation = new AlphaAnimation(0.5f, 1.0f);
		alphaAnimation.setDuration(1000);
		animationSet.addAnimation(alphaAnimation);
		v.startAnimation(animationSet);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		// Both buttons finish this screen after starting the next one, so back does not return to
		// the welcome animation.
		case R.id.btn_welcome_index:
			startActivity(new Intent(this, IndexActivity.class));
			finish();
			break;
		case R.id.btn_welcome_register:
			startActivity(new Intent(this, RegisterActivity.class));
			finish();
			break;
			
		}
	}

	/**
	 * A null file means the download produced nothing, so opening is skipped.
	 */
	Handler hd = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// 判断下载是否完成，如果完成，文件不空。
			if (file != null) {
				new UpDate().openFile(file, WelcomeActivity.this);
			}
		}
	};

}

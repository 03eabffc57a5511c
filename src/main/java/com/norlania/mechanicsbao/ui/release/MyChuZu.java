/*
 * An Android screen for filling in and submitting an equipment listing. Brand and model choices
 * come from the server and the type, condition and use choices are built in code, each shown in a
 * drop-down popup. Because every popup list reports taps through one onItemClick, the int field
 * catnua records which list is open so the tap lands in the right field. The model query sends the
 * catid saved when a brand is picked, so the brand must be chosen first. Submit runs check(), then
 * PostNetDate() posts the form with that catid and the saved username.
 */
package com.norlania.mechanicsbao.ui.release;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.city.MyPopWindos;
import com.example.diymen.PopwindosPP;
import com.norlania.mechanicsbao.R;
import com.norlania.mechanicsbao.base.BaseActivity;
import com.norlania.mechanicsbao.net.NetworkUtil;
import com.norlania.mechanicsbao.tools.LogTools;
import com.norlania.mechanicsbao.tools.SharedPreferencesConfig;
import com.norlania.mechanicsbao.view.MyProgerssDialog;
import com.norlania.mechanicsbao.view.SelectBirthday;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyChuZu extends BaseActivity {
	private TextView tvCity, tvHeadCent, tvpp, tvnianfeng, tvleixing;
	private ImageView tvHeadLeft;
	private EditText tvxuqiu, tvxh;
	private Button btnTiJiao;
	private EditText edtime, edjiage, edpeople, edphone;
	private TextView tvHeadrigth;
	// Which popup list is open: 1 brand, 2 model, 3 use, 4 condition, 5 type
	private int catnua = 0;
	SelectBirthday birth;
	private MyPopWindos selectPicPopupWindow;
	/**
	 * Rows for the brand popup, rebuilt from the server reply by getPP(); each map holds "name"
	 * and "catid", and onItemClick indexes it by the tapped position.
	 */
	List<HashMap<String, Object>> listping = new ArrayList<HashMap<String, Object>>();
	List<HashMap<String, Object>> listxing = new ArrayList<HashMap<String, Object>>();

	/**
	 * The condition, use and type lists are rebuilt in code on each tap and carry only a "name"
	 * key.
	 */
	List<HashMap<String, Object>> listchegkuang = new ArrayList<HashMap<String, Object>>();
	List<HashMap<String, Object>> listyongtu = new ArrayList<HashMap<String, Object>>();
	List<HashMap<String, Object>> listleixing = new ArrayList<HashMap<String, Object>>();

	/**
	 * One popup per list; the suffix matches the catnua value that is set when that popup opens,
	 * except popwindosPP for mode 1.
	 */
	PopwindosPP popwindosPP, popwindosPP2, popwindosPP3, popwindosPP4,
			popwindosPP5;
	/**
	 * catid is the chosen brand's id, used as the parent in the model query and sent on submit;
	 * xhcatid is the chosen model's id.
	 */
	private String catid, xhcatid;
	MyProgerssDialog myProgerssDialog, myProgerssDialog2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Android needs window features requested before any content is set, so this call must
		// come before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mychuzu);
		inintView();

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		super.onItemClick(parent, view, position, id);
		LogTools.showlog("list");
		// Taps are handled only when they come from a view with id list, which every PopwindosPP
		// list shares; catnua tells them apart.
		switch (parent.getId()) {
		case R.id.list:
			LogTools.showlog("listdfa");
			switch (catnua) {
			case 1:
				LogTools.showlog("list2");
				popwindosPP.dismiss();
				// Values are stored as Object, so appending "" turns them into strings; for
				// example a row {"catid": 5} gives catid "5", and a missing key gives "null".
				catid = listping.get(position).get("catid") + "";
				tvpp.setText(listping.get(position).get("name") + "");
				break;
			case 2:
				LogTools.showlog("list3");
				xhcatid = listxing.get(position).get("catid") + "";
				tvxh.setText(listxing.get(position).get("name") + "");
				popwindosPP2.dismiss();
				break;
			// Use and condition choices close their popup but store nothing.
			case 3:
				popwindosPP3.dismiss();
				break;
			case 4:
				popwindosPP4.dismiss();
				break;
			case 5:
				popwindosPP5.dismiss();
				tvleixing.setText(listleixing.get(position).get("name") + "");
				break;
			default:
				break;

			}
			// Resetting the mode after each tap keeps a later tap from being read against a list
			// that is no longer open.
			catnua = 0;
			break;

		default:
			break;
		}
	}

	/**
	 * Returns true only if city, type and brand differ from the placeholder "请选择", model, phone
	 * and contact are not empty, and the inherited CheckPhone accepts the number; year, work time
	 * and description are not checked.
	 */
	private boolean check() {
		boolean b = false;
		if (!tvCity.getText().toString().equals("请选择")
				&& !tvleixing.getText().toString().equals("请选择")
				&& !tvxh.getText().toString().equals("")
				&& !tvpp.getText().toString().equals("请选择")) {
			if (!edphone.getText().toString().equals("")
					&& !edpeople.getText().toString().equals("")) {
				if (!CheckPhone(edphone)) {
					// A rejected number is cleared and b stays false, so onClick shows the
					// "incomplete" toast instead of posting.
					edphone.setText("");
				} else {
					b = true;
				}
			}
		}
		return b;
	}

	private void inintView() {
		tvCity = (TextView) findViewById(R.id.tvcity);
		tvCity.setOnClickListener(this);
		tvHeadLeft = (ImageView) findViewById(R.id.head_left);
		tvHeadCent = (TextView) findViewById(R.id.head_cent);
		// The right header item gets a listener but is hidden, so it takes no taps here.
		tvHeadrigth = (TextView) findViewById(R.id.head_right);
		tvHeadCent.setOnClickListener(this);
		tvHeadLeft.setOnClickListener(this);
		tvHeadrigth.setOnClickListener(this);
		tvHeadLeft.setVisibility(View.VISIBLE);
		tvHeadrigth.setVisibility(View.INVISIBLE);
		tvHeadCent.setText("发布求租信息");

		btnTiJiao = (Button) findViewById(R.id.btntijiao);
		btnTiJiao.setOnClickListener(this);
		tvxuqiu = (EditText) findViewById(R.id.edxuqiu);
		tvpp = (TextView) findViewById(R.id.tvpp);
		tvpp.setOnClickListener(this);
		// The model field is an EditText, yet tapping it also fetches the model list for the
		// current brand.
		tvxh = (EditText) findViewById(R.id.tvxh);
		tvxh.setOnClickListener(this);
		tvleixing = (TextView) findViewById(R.id.tvleixin);
		tvleixing.setOnClickListener(this);
		edtime = (EditText) findViewById(R.id.edtimenum);
		tvnianfeng = (TextView) findViewById(R.id.tvnianfeng);
		tvnianfeng.setOnClickListener(this);
		edjiage = (EditText) findViewById(R.id.edjiage);
		edpeople = (EditText) findViewById(R.id.edpeople);
		edphone = (EditText) findViewById(R.id.edphone);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btntijiao:
			if (check()) {
				PostNetDate();
			} else {
				LogTools.showToast(MyChuZu.this, "请把信息提交完整！");
			}
			break;

		case R.id.tvcity:
			selectPicPopupWindow = new MyPopWindos(this, this);
			selectPicPopupWindow.showAsDropDown(tvCity, 1, 80);
			break;
		case R.id.head_left:
			this.onBackPressed();
			break;
		case R.id.btnpopsave:
			// Skips the save button if the city popup was never opened or is already closed, so
			// getcity() is only read from a visible popup.
			if (selectPicPopupWindow == null || !selectPicPopupWindow.isShowing()) break;
			tvCity.setText(selectPicPopupWindow.getcity());
			selectPicPopupWindow.dismiss();
			break;
		case R.id.tvpp:
			catnua = 1;
			getPP();
			LogTools.showlog("/品牌");
			break;
		case R.id.tvxh:
			catnua = 2;
			getXh();
			break;
		case R.id.tvnianfeng:
			LogTools.showlog("nianhfe");
			birth = new SelectBirthday(MyChuZu.this, this);
			birth.showAtLocation(tvnianfeng, Gravity.BOTTOM, 0, 0);
			break;
		case R.id.tvleixin:
			catnua = 5;
			// Clearing first stops repeated taps from adding duplicates; the list then holds
			// exactly seven entries.
			listleixing.clear();
			HashMap<String, Object> ltleixing1 = null;
			ltleixing1 = new HashMap<String, Object>();
			ltleixing1.put("name", "大型挖掘机");
			listleixing.add(ltleixing1);

			HashMap<String, Object> listleixing2 = null;
			listleixing2 = new HashMap<String, Object>();
			listleixing2.put("name", "小型挖掘机");
			listleixing.add(listleixing2);

			HashMap<String, Object> listleixing4 = null;
			listleixing4 = new HashMap<String, Object>();
			listleixing4.put("name", "装载机");
			listleixing.add(listleixing4);

			HashMap<String, Object> listleixing5 = null;
			listleixing5 = new HashMap<String, Object>();
			listleixing5.put("name", "推土机");
			listleixing.add(listleixing5);

			HashMap<String, Object> listleixing6 = null;
			listleixing6 = new HashMap<String, Object>();
			listleixing6.put("name", "起重机");
			listleixing.add(listleixing6);

			HashMap<String, Object> listleixing3 = null;
			listleixing3 = new HashMap<String, Object>();
			listleixing3.put("name", "混凝土设备");
			listleixing.add(listleixing3);

			HashMap<String, Object> listleixing7 = null;
			listleixing7 = new HashMap<String, Object>();
			listleixing7.put("name", "其他");
			listleixing.add(listleixing7);

			popwindosPP5 = new PopwindosPP(this, this, this, listleixing);
			// Every list popup drops down under the brand field at offset (1, 80), whichever field
			// opened it.
			popwindosPP5.showAsDropDown(tvpp, 1, 80);
			break;
		case R.id.submit:
			// Assumes birth was made by a tap on the year field; it copies the picked date into
			// that field.
			tvnianfeng.setText(birth.getTimeDate());
			birth.dismiss();
			break;
		case R.id.tvchekuang:
			catnua = 4;
			// Rebuilt with three entries on each tap, like the type list.
			listchegkuang.clear();
			HashMap<String, Object> list = null;
			list = new HashMap<String, Object>();
			list.put("name", "一般");
			listchegkuang.add(list);

			HashMap<String, Object> listc1 = null;
			listc1 = new HashMap<String, Object>();
			listc1.put("name", "良好");
			listchegkuang.add(listc1);

			HashMap<String, Object> listc2 = null;
			listc2 = new HashMap<String, Object>();
			listc2.put("name", "较好");
			listchegkuang.add(listc2);

			popwindosPP4 = new PopwindosPP(this, this, this, listchegkuang);
			popwindosPP4.showAsDropDown(tvpp, 1, 80);
			LogTools.showlog("/车况");
			break;

		case R.id.tvyongtu:
			catnua = 3;
			listyongtu.clear();
			HashMap<String, Object> list1 = null;
			list1 = new HashMap<String, Object>();
			list1.put("name", "用途不确定");
			listyongtu.add(list1);

			HashMap<String, Object> list11 = null;
			list11 = new HashMap<String, Object>();
			list11.put("name", "租赁设备");
			listyongtu.add(list11);

			HashMap<String, Object> list12 = null;
			list12 = new HashMap<String, Object>();
			list12.put("name", "自用设备");
			listyongtu.add(list12);

			HashMap<String, Object> list13 = null;
			list13 = new HashMap<String, Object>();
			list13.put("name", "矿山设备");
			listyongtu.add(list13);

			popwindosPP3 = new PopwindosPP(this, this, this, listyongtu);
			popwindosPP3.showAsDropDown(tvpp, 1, 80);
			LogTools.showlog("用途");
			break;
		default:
			break;
		}

	}

	private void getPP() {
		// A fresh list for each request stops rows from earlier replies from piling up; when
		// offline no request is sent and catnua stays at 1.
		listping = new ArrayList<HashMap<String, Object>>();
		if (NetworkUtil.isOnline(MyChuZu.this)) {
			AsyncHttpClient httpClient = new AsyncHttpClient();
			RequestParams params = new RequestParams();
			myProgerssDialog2 = new MyProgerssDialog(MyChuZu.this);
			myProgerssDialog2.SetMessage("加载中...");
			myProgerssDialog2.showDialog();
			// The brand query asks the server for the children of the fixed parent catid 14.
			params.put("catid", 14);
			httpClient.post("http://service.example/index.php?m=mmapi&c=index&a=get_cat",
					params, new AsyncHttpResponseHandler() {

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] responseBody) {
							myProgerssDialog2.dismissDialog();
							LogTools.showlog("neiyi" + new String(responseBody)
									+ "");
							// The popup opens even on an empty or malformed reply; if parsing
							// fails partway, the rows read before the failing element are still
							// shown.
							if (!new String(responseBody).equals("")) {
								try {
									JSONArray jsonArray = new JSONArray(
											new String(responseBody));
									// Example: the reply [{"catid":"3","catname":"A"}] adds one
									// row {"name":"A","catid":"3"}.
									for (int i = 0; i < jsonArray.length(); i++) {
										JSONObject jsonObject = jsonArray
												.getJSONObject(i);
										HashMap<String, Object> list = new HashMap<String, Object>();
										list.put("name", jsonObject.get(
												"catname"));
										list.put("catid",
												jsonObject.get("catid"));
										listping.add(list);
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
							popwindosPP = new PopwindosPP(MyChuZu.this, MyChuZu.this,
									MyChuZu.this, listping);
							popwindosPP.showAsDropDown(tvpp, 1, 80);
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] responseBody, Throwable error) {
							LogTools.showlog("失败");
							// On failure the dialog is closed and no popup opens.
							myProgerssDialog2.dismissDialog();
						}
					});
		}
	}

	private void getXh() {
		if (NetworkUtil.isOnline(MyChuZu.this)) {
			listxing = new ArrayList<HashMap<String, Object>>();
			AsyncHttpClient httpClient = new AsyncHttpClient();
			RequestParams params = new RequestParams();
			// Sends the brand id saved by onItemClick; before a brand is chosen this is null.
			params.put("catid", catid);
			httpClient.post("http://service.example/index.php?m=mmapi&c=index&a=get_cat",
					params, new AsyncHttpResponseHandler() {

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] responseBody) {
							LogTools.showlog("neiyi" + new String(responseBody)
									+ "");
							if (!new String(responseBody).equals("")) {
								try {
									JSONArray jsonArray = new JSONArray(
											new String(responseBody));
									for (int i = 0; i < jsonArray.length(); i++) {
										JSONObject jsonObject = jsonArray
												.getJSONObject(i);
										HashMap<String, Object> list = new HashMap<String, Object>();
										list.put("name", jsonObject.get(
												"catname"));
										list.put("catid",
												jsonObject.get("catid"));
										listxing.add(list);
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}

							popwindosPP2 = new PopwindosPP(MyChuZu.this, MyChuZu.this,
									MyChuZu.this, listxing);
							// Like getPP, the popup opens whatever the reply held, but this
							// request shows no progress dialog.
							popwindosPP2.showAsDropDown(tvpp, 1, 80);
						}

						// A failed model request does nothing, so no popup appears.
						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] responseBody, Throwable error) {

						}
					});
		}
	}

	private void PostNetDate() {
		if (NetworkUtil.isOnline(MyChuZu.this)) {
			myProgerssDialog = new MyProgerssDialog(MyChuZu.this);
			myProgerssDialog.SetMessage("加载中...");
			myProgerssDialog.showDialog();
			AsyncHttpClient httpClient = new AsyncHttpClient();
			RequestParams params = new RequestParams();
			// Fields go to the server as the text shown, so the brand, type and year are sent as
			// their display names and the brand id goes separately as catid.
			params.put("brand", tvpp.getText().toString());
			params.put("version", tvxh.getText().toString());
			params.put("worktime", edtime.getText().toString());
			params.put("place", tvCity.getText().toString());
			params.put("madetime", tvnianfeng.getText().toString());
			params.put("contacts", edpeople.getText().toString());
			params.put("phone", edphone.getText().toString());
			params.put("cartype", tvleixing.getText().toString());
			params.put("description", tvxuqiu.getText().toString());
			params.put("catid", catid);
			// The username comes from the value stored in shared preferences under "username".
			params.put("username", SharedPreferencesConfig.getStringConfig(
					MyChuZu.this, "username"));
			LogTools.showlog("--" + params.toString());
			httpClient.post("http://service.example/index.php?m=mmapi&c=sale&a=sell_publish",
					params, new AsyncHttpResponseHandler() {
						@Override
						public void onStart() {
							super.onStart();
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] responseBody) {
							LogTools.showlog("求租信息:" + new String(responseBody)
									+ "");
							myProgerssDialog.dismissDialog();
							try {
								if (!new String(responseBody).equals("")) {
									JSONObject jsonObject = new JSONObject(
											new String(responseBody));
									// Only state 1 counts as success: a toast is shown and the
									// activity closes. Any other state only closes the dialog and
									// leaves the form open. A missing state key throws
									// JSONException, which is caught below.
									if (jsonObject.getInt("state") == 1) {
										LogTools.showToast(MyChuZu.this, "发布成功！,等待审核！");
										MyChuZu.this.finish();
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] responseBody, Throwable error) {
							// A failed post only closes the dialog, so the form stays filled and
							// can be sent again.
							myProgerssDialog.dismissDialog();
						}

					});
		}
	}
}

/*
 * Shows and submits a form for posting a request to buy a machine. Brand comes from a popup list
 * parsed from the bundled buyCar.json, type from a fixed popup list, and place from
 * LocationActivity, which returns a PoiInfo. Contact fields are typed in. Submitting runs check()
 * and then PostNetDate(), which posts the fields, the place's address and coordinates, and the
 * stored username. The shared field catnua records which popup is open, so onItemClick knows which
 * list a tapped position indexes.
 */
package com.norlania.mechanicsbao.ui.release;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mapapi.search.core.PoiInfo;
import com.example.city.MyPopWindos;
import com.example.diymen.PopwindosPP;
import com.norlania.mechanicsbao.R;
import com.norlania.mechanicsbao.base.BaseActivity;
import com.norlania.mechanicsbao.base.MechanicsApplication;
import com.norlania.mechanicsbao.net.NetworkUtil;
import com.norlania.mechanicsbao.tools.LogTools;
import com.norlania.mechanicsbao.tools.SharedPreferencesConfig;
import com.norlania.mechanicsbao.tools.Utils;
import com.norlania.mechanicsbao.view.MyProgerssDialog;
import com.norlania.mechanicsbao.view.SelectBirthday;
import com.king.photo.util.MyToast;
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

public class ReleaseBuyCar extends BaseActivity{
	private TextView tvHeadrigth;
	private TextView tvleixing;
	private EditText edjiage;
	private Button btnTijiao;
	private EditText tvxh;
	private ImageView tvHeadLeft;
	private TextView tvnianfeng;
	private TextView tvHeadCent;
	private TextView tvpp;
	private EditText edpeople;
	private EditText edphone;
	private EditText edtime;
	private EditText edXuqiu;
	private PoiInfo po;
	/**
	 * Popup selector: 1 brand, 2 model, 3 and 4 close only their popup, 5 type, 0 none. onClick
	 * sets it before a popup opens, and onItemClick resets it to 0 after any pick.
	 */
	private int catnua = 0;
    private static final int TAKE_CITY = 2;
	/**
	 * Category id sent as catid on submit and by getXh. It starts at "59" and is replaced by the
	 * "id" value of the picked brand.
	 */
	private String catid="59";
	private View parent;
	MyProgerssDialog myProgerssDialog2;
	private TextView tvCity;
	private MyPopWindos selectPicPopupWindow;   
	SelectBirthday birth;
	/**
	 * Model entries, recreated empty by getXh when online and filled from its response.
	 */
	List<HashMap<String, Object>> listxing = new ArrayList<HashMap<String,Object>>();
	PopwindosPP popwindosPP,popwindosPP2,popwindosPP3,popwindosPP4,popwindosPP5;
	/**
	 * Stays null until the brand field is tapped or getPP runs. Each entry is read in onItemClick
	 * by its "id" and "name" keys.
	 */
	List<HashMap<String, Object>> listCarType;

	List<HashMap<String, Object>> listchegkuang = new ArrayList<HashMap<String,Object>>();
	List<HashMap<String, Object>> listyongtu = new ArrayList<HashMap<String,Object>>();
	/**
	 * The seven fixed type names, rebuilt on every tap of the type field.
	 */
	List<HashMap<String, Object>> listleixing = new ArrayList<HashMap<String,Object>>();
	MyProgerssDialog myProgerssDialog;
	/**
	 * Cached text of the brand asset, so later brand taps reuse listCarType instead of rereading
	 * the file.
	 */
	private String res;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_release_maicar);
		parent = findViewById(R.id.release_main);
		MechanicsApplication.getInstance().setTranslucentStatus(
				ReleaseBuyCar.this, findViewById(R.id.head));
		inintView();
		myProgerssDialog2 = new MyProgerssDialog(ReleaseBuyCar.this);
	}
	/**
	 * Returns false if brand, type, place or phone is empty, then if CheckPhone rejects the phone,
	 * then if the contact name is empty. The phone field is cleared only when the first four are
	 * filled and the number is rejected; for example, all filled with phone "123" rejected gives
	 * an empty phone and false.
	 */
	private boolean check() {
		if (TextUtils.isEmpty(tvpp.getText().toString())//品牌
				|| tvleixing.getText().toString().equals("")//机械类型
				|| TextUtils.isEmpty(tvCity.getText().toString())//地点
				|| TextUtils.isEmpty(edphone.getText().toString())//联系方式
				) {
			return false;
		} else if (!CheckPhone(edphone)) {
			edphone.setText("");
			return false;
		}else if (edpeople.getText().toString().equals("")){
			return false;
		}
		return true;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		super.onItemClick(parent, view, position, id);
		// Only taps from a list view with id list are handled; position indexes whichever list
		// catnua names.
		switch (parent.getId()) {
		case R.id.list:
			switch (catnua) {
			case 1:
				popwindosPP.dismiss();
				// The brand's id becomes catid for the submit request, and the name is shown in
				// the brand field.
				catid = listCarType.get(position).get("id") + "";
				tvpp.setText(listCarType.get(position).get("name") + "");
				break;
			case 2:
				tvxh.setText(listxing.get(position).get("name") + "");
				popwindosPP2.dismiss();
				break;
			case 3:
				popwindosPP3.dismiss();
				break;
			case 4:
				popwindosPP4.dismiss();
				break;
			case 5:
				popwindosPP5.dismiss();
				tvleixing.setText(listleixing.get(position).get("name")+"");
				break;
			}
			// Reset so a later tap is not read against the previous popup's list.
			catnua = 0;
			break;

		default:
			break;
		}
	}

	/**
	 * Loads brand categories under catid 13 and shows them in a popup 1 px right and 80 px below
	 * the brand field. The loading dialog is dismissed on both success and failure.
	 */
	private void getPP() {
		// Replaced before the online check, so when offline the list is left empty and no request
		// is made.
		listCarType = new ArrayList<HashMap<String,Object>>();
		if (!NetworkUtil.isOnline(this)) {
			return;
		}
		myProgerssDialog2.SetMessage("加载中...");
		myProgerssDialog2.showDialog();
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("catid", 13);
		client.post("http://server.example/index.php?m=mmapi&c=index&a=get_cat", params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						myProgerssDialog2.dismissDialog();
						// An empty body skips parsing, but the popup is still shown with whatever
						// entries were added. A JSON error part way keeps the entries parsed
						// before it.
						if (!(new String(responseBody)).equals("")) {
							try {
								JSONArray jsonArray = new JSONArray(new String(
										responseBody));
								Log.d("dd", new String(responseBody));
								for (int i = 0; i < jsonArray.length(); i++) {
									JSONObject jsonChild = jsonArray
											.getJSONObject(i);
									HashMap<String, Object> map = new HashMap<String, Object>();
									map.put("name", jsonChild.get("catname"));
									map.put("catid", jsonChild.get("catid"));
									listCarType.add(map);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						popwindosPP = new PopwindosPP(ReleaseBuyCar.this,
								ReleaseBuyCar.this, ReleaseBuyCar.this,
								listCarType, false);
						popwindosPP.showAsDropDown(tvpp,
								1, 80);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
							Throwable error) {
						LogTools.showlog("失败");
						myProgerssDialog2.dismissDialog();
					}
				});
	}

	/**
	 * Loads child categories of the current catid into listxing and shows them in a popup centred
	 * horizontally. A failed request shows nothing and leaves listxing empty.
	 */
	private void getXh() {
		if (!NetworkUtil.isOnline(this)) {
			return;
		}
		
			listxing = new ArrayList<HashMap<String,Object>>();
		
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("catid", catid);
		client.post("http://server.example/index.php?m=mmapi&c=index&a=get_cat", params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						LogTools.showlog("neiyi"+new String(responseBody));
						if (!(new String(responseBody)).equals("")) {
							try {
								JSONArray jsonArray = new JSONArray(new String(
										responseBody));
								for (int i = 0; i < jsonArray.length(); i++) {
									JSONObject jsonChild = jsonArray
											.getJSONObject(i);
									HashMap<String, Object> map = new HashMap<String, Object>();
									map.put("name", jsonChild.get("catname"));
									map.put("catid", jsonChild.get("catid"));
									listxing.add(map);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						popwindosPP2 = new PopwindosPP(ReleaseBuyCar.this,
								ReleaseBuyCar.this, ReleaseBuyCar.this, listxing,
								false);
						// The anchor is a fresh inflation of the activity layout, not the view on
						// screen.
						popwindosPP2.showAtLocation(
								getLayoutInflater().inflate(R.layout.activity_release_maicar, null), Gravity.CENTER_HORIZONTAL, 0, 0);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
							Throwable error) {
					}
				});
	}


	/**
	 * Binds the views and registers this activity as the click listener for the header buttons,
	 * submit, brand, place and type. The right header text is hidden.
	 */
	private void inintView() {
		tvHeadLeft = (ImageView) findViewById(R.id.head_left);// 左边按钮
		tvHeadCent = (TextView) findViewById(R.id.head_cent);// 中间文字
		tvHeadrigth = (TextView) findViewById(R.id.head_right);// 右边文字
		tvHeadCent.setOnClickListener(this);
		tvHeadLeft.setOnClickListener(this);
		tvHeadrigth.setOnClickListener(this);
		tvHeadLeft.setVisibility(View.VISIBLE);
		tvHeadrigth.setVisibility(View.INVISIBLE);
		tvHeadCent.setText("发布买车");
		btnTijiao = (Button) findViewById(R.id.btntijiao);
		btnTijiao.setOnClickListener(this);
		tvpp = (TextView) findViewById(R.id.tvpp);
		tvpp.setOnClickListener(this);
		tvxh = (EditText) findViewById(R.id.tvxh);
		tvCity = (TextView) findViewById(R.id.tvcity);
		tvCity.setOnClickListener(this);
		edpeople = (EditText) findViewById(R.id.edpeople);
		edphone = (EditText) findViewById(R.id.edphone);
		edXuqiu = (EditText) findViewById(R.id.ed_xuqiu);
		tvleixing = (TextView) findViewById(R.id.tvleixing);
		tvleixing.setOnClickListener(this);
	}

	/**
	 * Sends the form to the publish endpoint. po must have been set by onActivityResult, since its
	 * address and location are read directly.
	 */
	private void PostNetDate() {

		if (!NetworkUtil.isOnline(this)) {
			return;
		}
		// A new dialog is made on each submit and shown from onStart, when the request begins.
		myProgerssDialog = new MyProgerssDialog(ReleaseBuyCar.this);
		myProgerssDialog.SetMessage("加载中...");
		// 连接接口
		String brand = tvpp.getText().toString();
		// An empty brand is sent as "其他".
		if (brand == null || brand.equals("")) {
			brand = "其他";
		}
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("brand", brand);
		params.put("version", tvxh.getText().toString());
		params.put("cartype", tvleixing.getText().toString());
		params.put("contacts", edpeople.getText().toString());
		params.put("phone", edphone.getText().toString());
		params.put("description", edXuqiu.getText().toString());
		params.put("catid", catid);
		params.put("place", po.address);
		params.put("long", po.location.longitude);
		params.put("lat", po.location.latitude);
		// The username saved in shared preferences identifies the poster.
		params.put("username", SharedPreferencesConfig
				.getStringConfig(this, "username"));
		params.put("cartype",tvleixing.getText().toString());
		client.post("http://server.example/index.php?m=mmapi&c=sale&a=sell_publish", params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onStart() {
						super.onStart();
						myProgerssDialog.showDialog();
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						LogTools.showlog("--" + new String(responseBody));
						myProgerssDialog.dismissDialog();
						if (!new String(responseBody).equals("")) {
							try {
								JSONObject json = new JSONObject(new String(
										responseBody));
								// Only state 1 counts as published: it toasts and closes the
								// screen. Any other state shows no message, and a JSON error is
								// only printed.
								if (json.getInt("state") == 1) {
									LogTools.showToast(ReleaseBuyCar.this,
											"发布成功！");
									ReleaseBuyCar.this.finish();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						} else {
							LogTools.showToast(ReleaseBuyCar.this, "发布失败，请重新发布！");
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
							Throwable error) {
						// Transport failure: asks the user to check the network and hides the
						// dialog.
						MyToast.showToast(ReleaseBuyCar.this,
								"发布失败，请检查网络");
						myProgerssDialog.dismissDialog();
					}
				});
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.tvpp:
			catnua = 1;
			// On the first tap res is null, so the asset is read and parsed. Because res is tested
			// first, listCarType is not dereferenced before it is first assigned. Later taps
			// reread only if the parsed list came out empty.
			if (res==null||listCarType.isEmpty()) {
				res = Utils.readJsonBrand(ReleaseBuyCar.this, "buyCar.json");
				Log.d("dd", res);
				listCarType = Utils.readJson(res);	
			}
			// A new popup is built on each tap, 1 px right and 80 px below the brand field.
			popwindosPP = new PopwindosPP(ReleaseBuyCar.this,
					ReleaseBuyCar.this, ReleaseBuyCar.this,
					listCarType, false);
			popwindosPP.showAsDropDown(tvpp, 1,
					80);
			break;
		case R.id.tvxh:
			catnua = 2;
			break;
		case R.id.tvcity:
			Intent it = new Intent(this, LocationActivity.class);
			// The picked place returns through onActivityResult under TAKE_CITY.
			startActivityForResult(it, TAKE_CITY);
			break;
		case R.id.btntijiao:
			// Only a form that passes check() is posted; otherwise the user is told it is
			// incomplete.
			if (check()) {
				PostNetDate();
			} else {
				LogTools.showToast(ReleaseBuyCar.this, "信息未填写完整");
			}
			break;
		case R.id.tvleixing:
			catnua = 5;
			{
				// 重新填充，避免重复点击时条目重复
				listleixing.clear();

				HashMap<String, Object> map1 = new HashMap<String, Object>();
				map1.put("name", "大型挖掘机");
				listleixing.add(map1);
				
				HashMap<String, Object> map2 = new HashMap<String, Object>();
				map2.put("name", "小型挖掘机");
				listleixing.add(map2);
				
				HashMap<String, Object> map3 = new HashMap<String, Object>();
				map3.put("name", "装载机");
				listleixing.add(map3);
				
				HashMap<String, Object> map4 = new HashMap<String, Object>();
				map4.put("name", "推土机");
				listleixing.add(map4);
				
				HashMap<String, Object> map5 = new HashMap<String, Object>();
				map5.put("name", "起重机");
				listleixing.add(map5);
				
				HashMap<String, Object> map6 = new HashMap<String, Object>();
				map6.put("name", "混凝土设备");
				listleixing.add(map6);
				
				HashMap<String, Object> map7 = new HashMap<String, Object>();
				map7.put("name", "其他");
				listleixing.add(map7);

				popwindosPP5 = new PopwindosPP(ReleaseBuyCar.this,
						ReleaseBuyCar.this, ReleaseBuyCar.this, listleixing,
						false);
				// Shown at the bottom of the layout's root view.
				popwindosPP5.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
			}
			break;
		case R.id.tvnianfeng:
			LogTools.showlog("nianhfe");
			// Creates the year picker that the submit case later reads, so birth exists only after
			// this case has run.
			birth = new SelectBirthday(ReleaseBuyCar.this, this);
			birth.showAtLocation(tvnianfeng, Gravity.BOTTOM, 0, 0);
			break;
		case R.id.head_left:
			onBackPressed();
			break;
		case R.id.submit:
			// Copies the picker's date into the year field and closes the picker.
			tvnianfeng.setText(birth.getTimeDate());
			birth.dismiss();
			break;
		}
	}

	/**
	 * Accepts a place only for TAKE_CITY with result code 101 and non-null data, read from the
	 * "poinfo" extra. Other results leave po and the place field unchanged.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case TAKE_CITY:
			if (data != null) {
				if (resultCode == 101) {
					po = data.getParcelableExtra("poinfo");
					if (po != null) {
						tvCity.setText(po.address);
					}
				}
			}
			break;
		}
	}

	/**
	 * Hides the submit dialog if one was created, then closes the screen.
	 */
	@Override
	public void onBackPressed() {
		if (myProgerssDialog != null) {
			myProgerssDialog.dismissDialog();
		}
		ReleaseBuyCar.this.finish();
		super.onBackPressed();
	}

}

/*
 * Shows a paged list of vehicles for sale in one category and lets the user narrow it by brand,
 * price, province and sort order, or by a keyword. Four header labels open one shared dropdown;
 * price and sort choices are built in place, while brand and province choices are fetched from the
 * server. Picking a choice writes it into its header label, and those label texts are what every
 * listing request sends as filters. Each listed row goes into listDate for the adapter and, at the
 * same index, its raw JSON into dateList for the detail screen. getAllDate fetches further pages
 * as the list scrolls, getSxAllDate restarts at page 1 after a filter change, and SosoDate runs a
 * one-shot keyword search.
 */
package com.norlania.mechanicsbao.ui.index;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.norlania.mechanicsbao.R;
import com.norlania.mechanicsbao.base.BaseActivity;
import com.norlania.mechanicsbao.net.NetworkUtil;
import com.norlania.mechanicsbao.tools.LogTools;
import com.norlania.mechanicsbao.ui.index.adapter.IndexMaiCheAdapter;
import com.norlania.mechanicsbao.ui.index.info.IndexCarInfo;
import com.norlania.mechanicsbao.view.AutoListView;
import com.norlania.mechanicsbao.view.MyProgerssDialog;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IndexMaiChe extends BaseActivity implements
		AutoListView.OnRefreshListener, AutoListView.OnLoadListener {

	/**
	 * Category id from the launching bundle. It is sent as catid with every listing and brand
	 * request and handed to the adapter and the detail screen; the values "13" and "14" hide the
	 * price filter.
	 */
	private String type;
	public AutoListView buyList;

	/**
	 * Raw JSON text of each listed vehicle, kept index-aligned with listDate so that a tapped row
	 * can hand its full record to the detail screen.
	 */
	private List<String> dateList = new ArrayList<String>();
	private TextView tvHeadCent, headTvPingPai, headTvJiaGe, headTvShengShi,
			headTvPaiXu, tvHeadrigth;
	private ImageView tvHeadLeft;

	/**
	 * Dropdown shared by all four filter headers; its items always come from list2.
	 */
	public ListView tyeList;

	LinearLayout linJg;

	MyProgerssDialog myProgerssDialog,myProgerssDialog2;

	/**
	 * One toggle per filter header, alternating between 0 and 1: a click at 0 opens and fills the
	 * dropdown, and a click at 1 hides it.
	 */
	int pp = 0, jg = 0, sf = 0, px = 0;
	/**
	 * Which header last opened the dropdown (1 brand, 2 price, 3 province, 4 sort), so that a
	 * picked item is written to the right label.
	 */
	int flag = 0;

	private EditText edSos;// 搜索关键字
	private ImageView btnsosoButton;
	private HashMap<String, String> hanMap;
	private List<HashMap<String, String>> list;

	/**
	 * Row maps shown by indeAdapter; getAllDate appends to it, getSxAllDate clears it in place and
	 * SosoDate replaces it with a new list.
	 */
	List<HashMap<String, String>> listDate = new ArrayList<HashMap<String, String>>();
	List<HashMap<String, String>> listpp = new ArrayList<HashMap<String, String>>();
	List<HashMap<String, String>> listjg = new ArrayList<HashMap<String, String>>();
	List<HashMap<String, String>> listsf = new ArrayList<HashMap<String, String>>();
	List<HashMap<String, String>> listpx = new ArrayList<HashMap<String, String>>();

	private LinearLayout linSoSo, linNetJZ;
	// 图片加载优化
	DisplayImageOptions options;

	private String[] intentData;
	private int carnum = 0, carallnum = 0;
	/**
	 * True while the search bar is hidden; the head_right click flips it together with linSoSo's
	 * visibility.
	 */
	boolean souss = true;

	/**
	 * Stays null until the first listing response or search creates it; failures and searches
	 * replace it with a new instance.
	 */
	IndexMaiCheAdapter indeAdapter = null;

	/**
	 * Last page requested by paging; onLoad raises it before each request, and a failed page
	 * request lowers it again.
	 */
	int pagenum = 1;

	/**
	 * Cleared when a response holds fewer than 10 rows, and by a search. Once false, the next
	 * onLoad disables loading instead of requesting.
	 */
	boolean load = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去标题栏
		setContentView(R.layout.activity_buycar);

		// The launching intent must carry a bundle under "data"; if "tyeid" is missing, type stays
		// null and the equals check in inintView throws.
		type = this.getIntent().getBundleExtra("data").getString("tyeid");
		

		// Image options shared with the adapter: fallback drawables for empty or failed URLs, disk
		// caching, RGB_565 to use two bytes per pixel, and a 300 ms fade-in. They are built before
		// inintDate because its request callbacks pass options to the adapter.
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.ic_empty)
				.showImageOnFail(R.drawable.ic_error).resetViewBeforeLoading(true)
				.cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true)
				.displayer(new FadeInBitmapDisplayer(300)).build();

		// inintView must run before inintDate, because getAllDate reads the header labels and
		// linNetJZ that inintView looks up.
		inintView();
		inintDate();
		linset();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.pingpai:// 显示品牌
			flag = 1;
			if (pp == 1) {
				pp = 0;
				tyeList.setVisibility(View.GONE);
			} else {
				pp++;
				tyeList.setVisibility(View.VISIBLE);
				menu("品牌");
			}
			break;
		case R.id.jiage:// 显示价格
			flag = 2;
			if (jg == 1) {
				jg = 0;
				tyeList.setVisibility(View.GONE);
			} else {
				jg++;
				tyeList.setVisibility(View.VISIBLE);
				menu("价格");
			}
			break;
		case R.id.shengshi:// 显示省份
			flag = 3;
			if (sf == 1) {
				sf = 0;
				tyeList.setVisibility(View.GONE);
			} else {
				sf++;
				tyeList.setVisibility(View.VISIBLE);
				menu("省份");
			}
			break;
		case R.id.paishi:// 显示排序
			flag = 4;
			if (px == 1) {
				px = 0;
				tyeList.setVisibility(View.GONE);
			} else {
				px++;
				tyeList.setVisibility(View.VISIBLE);
				menu("排序");
			}
			break;
		case R.id.btsoushuo:// 点击搜索
			SosoDate();
			break;
		case R.id.head_left:// 点击返回
			this.onBackPressed();
			break;
		case R.id.head_right:// 搜索
			if (souss) {
				souss = false;
				linSoSo.setVisibility(View.VISIBLE);
			} else {
				souss = true;
				linSoSo.setVisibility(View.GONE);
			}
			break;

		default:
			break;
		}
	}

	private void inintView() {
		linJg = (LinearLayout) findViewById(R.id.lin_jg);
		// 分类13和14隐藏 lin_jg
		if(type.equals("13") || type.equals("14")){
			linJg.setVisibility(View.GONE);
		}
		
		linNetJZ = (LinearLayout) findViewById(R.id.netjiazai);

		tvHeadLeft = (ImageView) findViewById(R.id.head_left);
		tvHeadCent = (TextView) findViewById(R.id.head_cent);
		tvHeadrigth = (TextView) findViewById(R.id.head_right);
		// head_cent also gets this activity as its click listener, but onClick has no case for it,
		// so a tap there falls through to default.
		tvHeadCent.setOnClickListener(this);
		tvHeadLeft.setOnClickListener(this);
		tvHeadrigth.setOnClickListener(this);
		tvHeadLeft.setVisibility(View.VISIBLE);
		tvHeadrigth.setVisibility(View.VISIBLE);
		tvHeadrigth.setText("搜索");

		linSoSo = (LinearLayout) findViewById(R.id.linsoso);
		edSos = (EditText) findViewById(R.id.edkeyword);
		btnsosoButton = (ImageView) findViewById(R.id.btsoushuo);
		btnsosoButton.setOnClickListener(this);

		tvHeadCent
				.setText(getIntent().getBundleExtra("data").getString("content"));

		headTvJiaGe = (TextView) findViewById(R.id.jiage);
		headTvPaiXu = (TextView) findViewById(R.id.paishi);
		headTvPingPai = (TextView) findViewById(R.id.pingpai);
		headTvShengShi = (TextView) findViewById(R.id.shengshi);

		headTvJiaGe.setOnClickListener(this);
		headTvPaiXu.setOnClickListener(this);
		headTvPingPai.setOnClickListener(this);
		headTvShengShi.setOnClickListener(this);

		// Only the load-more callback is registered here, so paging is driven entirely by onLoad.
		buyList = (AutoListView) findViewById(R.id.listview);
		/* 加载更多 */
		buyList.setOnLoadListener(this);

		tyeList = (ListView) findViewById(R.id.listtye);

	}

	List<HashMap<String, String>> list2;

	private void linset() {
		// Picking a choice hides the dropdown, copies the choice's name into the header selected
		// by flag, then reloads from page 1 through getSxAllDate, which reads all four labels as
		// filters.
		tyeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				tyeList.setVisibility(View.GONE);
				switch (flag) {
				case 1:
					// list2 can still be empty while brand or province choices have not arrived;
					// the size check keeps get(position) from running in that case.
					if (list2.size() > 0) {
						headTvPingPai.setText("" + list2.get(position).get("name"));
					}
					break;
				case 2:
					if (list2.size() > 0) {
						headTvJiaGe.setText("" + list2.get(position).get("name"));
					}
					break;
				case 3:
					if (list2.size() > 0) {
						headTvShengShi.setText("" + list2.get(position).get("name"));
					}
					break;
				case 4:
					if (list2.size() > 0) {
						headTvPaiXu.setText("" + list2.get(position).get("name"));
					}
					break;

				default:
					break;
				}
				getSxAllDate();
			}
		});
	}

	/**
	 * Rebuilds the choices for one header. Price and sort lists are fixed and shown at once;
	 * province and brand lists are filled by a request, and the dropdown gets no new adapter until
	 * that request answers.
	 */
	private void menu(String str) {
		tyeList.removeAllViewsInLayout();

		// A fresh list on each call, so choices from another header never mix in; the request
		// handlers add to whatever list2 holds at the moment they answer.
		list2 = new ArrayList<HashMap<String, String>>();
		if (str.equals("价格")) {
			HashMap<String, String> map = new HashMap<String, String>();
			// The first entry is an ordinary choice; when picked, its label text is sent as the
			// filter value just like any other.
			map.put("name", "不限");
			list2.add(map);
			HashMap<String, String> map1 = new HashMap<String, String>();
			map1.put("name", "10万以下");
			list2.add(map1);
			HashMap<String, String> map3 = new HashMap<String, String>();
			map3.put("name", "10-15万");
			list2.add(map3);
			HashMap<String, String> map4 = new HashMap<String, String>();
			map4.put("name", "15-35万");
			list2.add(map4);
			HashMap<String, String> map2 = new HashMap<String, String>();
			map2.put("name", "35万以上");
			list2.add(map2);
			SimpleAdapter simpleAdapter = new SimpleAdapter(this, list2,
					R.layout.list_index_item, new String[] { "name" },
					new int[] { R.id.name });
			tyeList.setAdapter(simpleAdapter);
		}
		if (str.equals("排序")) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("name", "默认");
			list2.add(map);
			HashMap<String, String> map1 = new HashMap<String, String>();
			map1.put("name", "价格");
			list2.add(map1);
			HashMap<String, String> map2 = new HashMap<String, String>();
			map2.put("name", "小时数");
			list2.add(map2);
			HashMap<String, String> map3 = new HashMap<String, String>();
			map3.put("name", "发布时间");
			list2.add(map3);
			SimpleAdapter simpleAdapter = new SimpleAdapter(this, list2,
					R.layout.list_index_item, new String[] { "name" },
					new int[] { R.id.name });
			tyeList.setAdapter(simpleAdapter);
		}
		if (str.equals("省份")) {
			getsf();
		}
		if (str.equals("品牌")) {
			getpp();
		}
	}

	// 品牌
	private void getpp() {
		// When offline, nothing is requested and no dialog appears, so the brand dropdown gets no
		// new choices.
		if (!NetworkUtil.isOnline(IndexMaiChe.this)) {
			return;
		}
		myProgerssDialog2 = new MyProgerssDialog(IndexMaiChe.this);
		myProgerssDialog2.SetMessage("加载中...");
		myProgerssDialog2.showDialog();
		AsyncHttpClient httpClient = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		// catid repeats the category id, so the brand choices match this category.
		params.put("catid", this.getIntent().getBundleExtra("data")
				.getString("tyeid"));
		httpClient.post("http://app-server.example/index.php?m=mmapi&c=index&a=get_cat", params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						myProgerssDialog2.dismissDialog();
						LogTools.showlog("数据：" + new String(responseBody));
						// An empty body leaves the dropdown unchanged. A JSONException stops
						// parsing, but the entries read before it are still shown, because the
						// adapter is set after the catch.
						if (!new String(responseBody).equals("")) {
							try {
								JSONArray jsonArray = new JSONArray(new String(
										responseBody));
								for (int i = 0; i < jsonArray.length(); i++) {
									JSONObject jsonObject = jsonArray
											.getJSONObject(i);
									HashMap<String, String> map = new HashMap<String, String>();
									// Each brand object supplies its "catname" field as the label.
									map.put("name",
											jsonObject.getString("catname"));
									list2.add(map);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
							SimpleAdapter simpleAdapter = new SimpleAdapter(
									IndexMaiChe.this, list2,
									R.layout.list_index_item,
									new String[] { "name" }, new int[] { R.id.name });
							tyeList.setAdapter(simpleAdapter);
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
							Throwable error) {
						// On failure only the dialog is dismissed; list2 stays empty and no
						// adapter is set.
						myProgerssDialog2.dismissDialog();
					}
				});

	}

	// 省份
	private void getsf() {
		if (!NetworkUtil.isOnline(this)) {
			return;
		}
		// Provinces are requested with no parameters, and each object's "name" becomes a choice.
		// Empty bodies, parse errors and failures behave as they do for brands.
		AsyncHttpClient httpClient = new AsyncHttpClient();
		myProgerssDialog = new MyProgerssDialog(this);
		myProgerssDialog.SetMessage("加载中...");
		myProgerssDialog.showDialog();
		httpClient.post("http://app-server.example/index.php?m=mmapi&c=member&a=getpro",
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						myProgerssDialog.dismissDialog();
						LogTools.showlog("数据：" + new String(responseBody));
						if (!new String(responseBody).equals("")) {
							try {
								JSONArray jsonArray = new JSONArray(new String(
										responseBody));
								for (int i = 0; i < jsonArray.length(); i++) {
									JSONObject jsonObject = jsonArray
											.getJSONObject(i);
									HashMap<String, String> map = new HashMap<String, String>();
									map.put("name", jsonObject.getString("name"));
									list2.add(map);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
							SimpleAdapter simpleAdapter = new SimpleAdapter(
									IndexMaiChe.this, list2,
									R.layout.list_index_item,
									new String[] { "name" }, new int[] { R.id.name });
							tyeList.setAdapter(simpleAdapter);
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
							Throwable error) {
						myProgerssDialog.dismissDialog();
					}
				});
	}

	private void inintDate() {
		/* 初始化信息 */
		getAllDate(1);
		buyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent inIntent = new Intent(IndexMaiChe.this,
						IndexCarInfo.class);
				inIntent.putExtra("date", dateList.get(position));
				inIntent.putExtra("type", type);
				startActivity(inIntent);
			}
		});
	}

	/**
	 * Fetches one page of listings using the current filter labels and appends its rows. The
	 * parameter shadows the field pagenum; only onFailure writes the field, setting it one below
	 * the page that failed.
	 */
	private void getAllDate(int pagenum) {
		if (!NetworkUtil.isOnline(this)) {
			return;
		}
		// Only the first page shows the loading panel linNetJZ.
		if (pagenum == 1) {
			linNetJZ.setVisibility(View.VISIBLE);
		}

		AsyncHttpClient httpClient = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("catid", type);
		params.put("pagenow", pagenum);
		params.put("cartype", this.getIntent().getBundleExtra("data")
				.getString("content"));
		// Filters are the label texts themselves, so before any choice is made, the labels'
		// initial text from the layout is sent.
		params.put("brand", headTvPingPai.getText().toString());
		params.put("order", headTvPaiXu.getText().toString());// 排序
		params.put("price", headTvJiaGe.getText().toString());// 价格
		params.put("address", headTvShengShi.getText().toString());// 地区
		LogTools.showlog(params.toString());

		httpClient.post("http://app-server.example/index.php?m=mmapi&c=sale&a=get_pub", params,
				new AsyncHttpResponseHandler() {
					public void onStart() {
						super.onStart();
					};

					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						LogTools.showlog("主页内容：" + new String(responseBody));
						linNetJZ.setVisibility(View.GONE);

						try {
							if (!new String(responseBody).equals("")) {
								JSONArray jsonArray = new JSONArray(new String(
										responseBody));

								// Ten rows is treated as a full page. With exactly 10 rows, load
								// stays true and one more page is requested; if that page comes
								// back as an empty array, its length 0 sets load to false.
								if (jsonArray.length() < 10) {
									load = false;
									buyList.onLoadComplete();
								}

								for (int i = 0; i < jsonArray.length(); i++) {
									JSONObject jsonObject = jsonArray
											.getJSONObject(i);

									HashMap<String, String> map = new HashMap<String, String>();

									// Keys of the row map: biaoti joins brand and version with no
									// separator, worktime gets the 小时数 prefix, and jiage gets the
									// 万元 suffix. For example, price "12.5" gives "12.5万元". A
									// missing key makes getString throw, which ends the loop; rows
									// already added stay in both lists, but the adapter is not
									// notified.
									map.put("biaoti",
											jsonObject.getString("brand")
													+ jsonObject
															.getString("version"));
									map.put("inputtime",
											jsonObject.getString("inputtime"));

									map.put("worktime", "小时数"
											+ jsonObject.getString("worktime"));

									map.put("address",
											jsonObject.getString("place"));

									map.put("jiage",
											jsonObject.getString("price")
													+ "万元");
									LogTools.showlog("ddyian22:"
											+ map.toString());

									// A vehicle without pictures ("picture" missing or empty)
									// keeps no "image" key, like a first image of "0".
									if (jsonObject.optJSONArray("picture") != null
											&& jsonObject.optJSONArray("picture").length() > 0) {
										LogTools.showlog("ddyian:"
												+ map.toString());
										JSONArray jArray = jsonObject
												.getJSONArray("picture");

										if (!jArray.getJSONObject(0)
												.getString("image")
												.equals("0")) {
											// The first picture's path is appended to the server
											// root to form the image URL; later pictures are not
											// read.
											map.put("image",
													"http://app-server.example/"
															+ jArray.getJSONObject(
																	0)
																	.getString(
																			"image"));
										}

									}
									LogTools.showlog("ddyian33:"
											+ map.toString());
									// dateList and listDate are filled together once the row has
									// parsed, so index i in both refers to the same row. The item
									// click relies on this to pass the raw JSON of the tapped row.
									dateList.add(jsonObject.toString());// dateList
									listDate.add(map);
								}
								buyList.onLoadComplete();
								buyList.setResultSize(listDate.size());
								/* 适配数据 */
								if (indeAdapter == null) {
									indeAdapter = new IndexMaiCheAdapter(
											IndexMaiChe.this,
											listDate, options, type);
									buyList.setAdapter(indeAdapter);
								} else {
									indeAdapter.notifyDataSetChanged();
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					// On failure a new adapter is set over the current listDate and becomes
					// indeAdapter. The page number goes back, so the next load asks for this page.
					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
							Throwable error) {
						// Example: onLoad raised the field to 3 and page 3 failed, so the field
						// drops back to 2 and the next onLoad asks for page 3 again.
						IndexMaiChe.this.pagenum = pagenum - 1;
						buyList.onLoadComplete();
						buyList.setResultSize(listDate.size());
						/* 适配数据 */
						buyList.setAdapter(indeAdapter = new IndexMaiCheAdapter(
								IndexMaiChe.this, listDate, options, type));

						linNetJZ.setVisibility(View.GONE);
						LogTools.showToast(IndexMaiChe.this, "请求失败！");
					}
				});

	}

	// 刷新顺序数据
	private void getSxAllDate() {
		// When offline, nothing is cleared and the old rows stay, even though the header label
		// already shows the new choice.
		if (!NetworkUtil.isOnline(this)) {
			return;
		}
		// The lists are cleared in place rather than replaced, so an existing indeAdapter still
		// shares listDate and sees the new rows on notifyDataSetChanged. Paging starts again at 1.
		carallnum = 0;
		listDate.clear();
		dateList.clear();
		pagenum = 1;
		load = true;
		buyList.setLoadEnable(true);

		AsyncHttpClient httpClient = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("catid", type);
		params.put("pagenow", pagenum);
		params.put("cartype", this.getIntent().getBundleExtra("data")
				.getString("content"));
		params.put("brand", headTvPingPai.getText().toString());
		params.put("order", headTvPaiXu.getText().toString());// 排序
		params.put("price", headTvJiaGe.getText().toString());// 价格
		params.put("address", headTvShengShi.getText().toString());// 地区
		LogTools.showlog(params.toString());

		httpClient.post("http://app-server.example/index.php?m=mmapi&c=sale&a=get_pub", params,
				new AsyncHttpResponseHandler() {
					public void onStart() {
						super.onStart();
					};

					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						LogTools.showlog("主页内容：" + new String(responseBody));
						// This request never shows the loading panel; it only hides it when the
						// reply arrives.
						linNetJZ.setVisibility(View.GONE);

						try {
							if (!new String(responseBody).equals("")) {
								JSONArray jsonArray = new JSONArray(new String(
										responseBody));
								// Unlike getAllDate, a short page does not call onLoadComplete
								// inside this check; the call after the loop covers it.
								if (jsonArray.length() < 10) {
									load = false;
								}
								for (int i = 0; i < jsonArray.length(); i++) {
									JSONObject jsonObject = jsonArray
											.getJSONObject(i);

									HashMap<String, String> map = new HashMap<String, String>();

									map.put("biaoti",
											jsonObject.getString("brand")
													+ jsonObject
															.getString("version"));
									map.put("inputtime",
											jsonObject.getString("inputtime"));

									map.put("worktime", "小时数"
											+ jsonObject.getString("worktime"));

									map.put("address",
											jsonObject.getString("place"));

									map.put("jiage",
											jsonObject.getString("price")
													+ "万元");
									LogTools.showlog("ddyian22:"
											+ map.toString());

									if (jsonObject.optJSONArray("picture") != null
											&& jsonObject.optJSONArray("picture").length() > 0) {
										LogTools.showlog("ddyian:"
												+ map.toString());
										JSONArray jArray = jsonObject
												.getJSONArray("picture");

										if (!jArray.getJSONObject(0)
												.getString("image")
												.equals("0")) {
											map.put("image",
													"http://app-server.example/"
															+ jArray.getJSONObject(
																	0)
																	.getString(
																			"image"));
										}

									}
									LogTools.showlog("ddyian33:"
											+ map.toString());
									dateList.add(jsonObject.toString());// dateList
									listDate.add(map);
								}
								buyList.onLoadComplete();
								buyList.setResultSize(listDate.size());

								/* 适配数据 */
								if (indeAdapter == null) {
									indeAdapter = new IndexMaiCheAdapter(
											IndexMaiChe.this, listDate,
											options, type);
									buyList.setAdapter(indeAdapter);
								} else {
									indeAdapter.notifyDataSetChanged();
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
							Throwable error) {
						buyList.onLoadComplete();
						buyList.setResultSize(listDate.size());
						/* 适配数据 */
						buyList.setAdapter(indeAdapter = new IndexMaiCheAdapter(
								IndexMaiChe.this, listDate, options, type));

						// The rows were cleared before the request, so a failure leaves the list
						// empty apart from the failure toast.
						linNetJZ.setVisibility(View.GONE);
						LogTools.showToast(IndexMaiChe.this, "请求失败！");
					}
				});

	}

	/**
	 * Runs a keyword search with the current filter labels and replaces the listed rows with every
	 * match at once.
	 */
	private void SosoDate() {
		if (!NetworkUtil.isOnline(this)) {
			return;
		}
		dateList.clear();
		// listDate becomes a new object here, so an adapter built earlier no longer shares it.
		// That is why a fresh adapter is set over it at once, which becomes indeAdapter.
		listDate = null;
		listDate = new ArrayList<HashMap<String, String>>();
		buyList.setAdapter(indeAdapter = new IndexMaiCheAdapter(this, listDate, options, type));
		buyList.removeAllViewsInLayout();
		linNetJZ.setVisibility(View.VISIBLE);
		AsyncHttpClient httpClient = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		// No pagenow is sent with a search.
		params.put("catid", type);
		params.put("cartype", this.getIntent().getBundleExtra("data")
				.getString("content"));
		params.put("brand", headTvPingPai.getText().toString());
		params.put("order", headTvPaiXu.getText().toString());// 排序
		params.put("price", headTvJiaGe.getText().toString());// 价格
		params.put("address", headTvShengShi.getText().toString());// 地区

		// The keyword is trimmed, and an empty field is still sent as an empty keyword.
		params.put("keyword", edSos.getText().toString().trim() + "");
		LogTools.showlog(params.toString());
		httpClient.post("http://app-server.example/index.php?m=mmapi&c=sale&a=get_pub", params,
				new AsyncHttpResponseHandler() {
					public void onStart() {
						super.onStart();
						linNetJZ.setVisibility(View.VISIBLE);
					};

					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						LogTools.showlog("主页内容：" + new String(responseBody));
						linNetJZ.setVisibility(View.GONE);

						try {
							if (!new String(responseBody).equals("")) {
								JSONArray jsonArray = new JSONArray(new String(
										responseBody));
								// Every match comes in this one reply, so no page follows.
								load = false;
								for (int i = 0; i < jsonArray.length(); i++) {
									JSONObject jsonObject = jsonArray
											.getJSONObject(i);

									HashMap<String, String> map = new HashMap<String, String>();

									map.put("biaoti",
											jsonObject.getString("brand")
													+ jsonObject
															.getString("version"));
									map.put("inputtime",
											jsonObject.getString("inputtime"));
									map.put("worktime", "小时数"
											+ jsonObject.getString("worktime"));
									map.put("address",
											jsonObject.getString("place"));
									// Search rows also carry lucheng, which is inputtime and
									// worktime joined by "--"; rows from getAllDate and
									// getSxAllDate lack this key.
									map.put("lucheng", jsonObject
											.getString("inputtime")
											+ "--"
											+ jsonObject.getString("worktime"));

									map.put("jiage",
											jsonObject.getString("price")
													+ "万元");
									LogTools.showlog("ddyian22:"
											+ map.toString());

									if (jsonObject.optJSONArray("picture") != null
											&& jsonObject.optJSONArray("picture").length() > 0) {
										LogTools.showlog("ddyian:"
												+ map.toString());
										JSONArray jArray = jsonObject
												.getJSONArray("picture");

										if (!jArray.getJSONObject(0)
												.getString("image")
												.equals("0")) {
											map.put("image",
													"http://app-server.example/"
															+ jArray.getJSONObject(
																	0)
																	.getString(
																			"image"));
										}

									}
									LogTools.showlog("ddyian33:"
											+ map.toString());
									dateList.add(jsonObject.toString());// dateList
									listDate.add(map);
								}
								LogTools.showlog("o" + listDate.toString());
								buyList.setAdapter(indeAdapter = new IndexMaiCheAdapter(
										IndexMaiChe.this, listDate, options,
										type));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
							Throwable error) {
						// The rows were cleared before the request, so on failure the list stays
						// empty.
						linNetJZ.setVisibility(View.GONE);
						LogTools.showToast(IndexMaiChe.this, "请求失败！");
					}
				});

	}

	
	@Override
	public void onLoad() {
		// pagenum rises even when no request follows. Example: page 1 gave 10 rows, so onLoad
		// raises pagenum to 2 and calls getAllDate(2). If that page holds 4 rows, load becomes
		// false, and the next onLoad, now with pagenum 3, only closes the load state. getSxAllDate
		// later resets it to 1.
		pagenum++;
		if (load) {
			getAllDate(pagenum);
			Log.i("car", "+1");
		}
		else {
			Log.i("car", "+2");
			// Loading is disabled here until getSxAllDate turns it back on.
			buyList.setLoadEnable(false);
			buyList.onLoadComplete();
			buyList.setResultSize(listDate.size());
			indeAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onRefresh() {
		
	}

}

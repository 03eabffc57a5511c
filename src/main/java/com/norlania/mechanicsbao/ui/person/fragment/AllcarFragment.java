/*
 * Shows a list of car entries fetched from the server for the stored username, choosing one of
 * three loaders from the "ss" fragment argument. Each loader parses a JSON array into
 * IndexMaiCheEntity objects, fills arrayid with one server id per row and hands the rows to a
 * single reused IndexMaiCheAdapter. A tap passes the chosen entity to IndexCarInfo through the
 * static ImagePerson slot. A long press records the position in listitme, and deleDate later posts
 * arrayid at that position to an endpoint picked by the sc flag.
 */
package com.norlania.mechanicsbao.ui.person.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.norlania.mechanicsbao.R;
import com.norlania.mechanicsbao.base.BaseFragment;
import com.norlania.mechanicsbao.entity.ImagePerson;
import com.norlania.mechanicsbao.entity.IndexMaiCheEntity;
import com.norlania.mechanicsbao.net.NetworkUtil;
import com.norlania.mechanicsbao.tools.FileTools;
import com.norlania.mechanicsbao.tools.LogTools;
import com.norlania.mechanicsbao.tools.PopwindosDialog;
import com.norlania.mechanicsbao.tools.SharedPreferencesConfig;
import com.norlania.mechanicsbao.ui.index.adapter.IndexMaiCheAdapter;
import com.norlania.mechanicsbao.ui.index.info.IndexCarInfo;
import com.norlania.mechanicsbao.view.MyProgerssDialog;
import com.king.photo.util.MyToast;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AllcarFragment extends BaseFragment {
	private ListView listQiuZu;
	private View homeView;
	/**
	 * Static, assigned in onCreateView and used for the toasts in FaBuloaddate's callback.
	 */
	private static Context context;
	public PopwindosDialog popDialog;
	/**
	 * Set only by the ShouCang path; deleDate reads it to choose the "colid" parameter and the
	 * member endpoint over "id" and the sale endpoint.
	 */
	private boolean sc = false;
	public StringBuffer LastStrResult = null;
	private IndexMaiCheAdapter indeAdapter = null;
	/**
	 * Rows read by the click and delete handlers; a load replaces it only when it returns at least
	 * one row.
	 */
	ArrayList<IndexMaiCheEntity> listIndexContractZone = new ArrayList<IndexMaiCheEntity>();
	MyProgerssDialog myProgerssDialog4;
	/**
	 * Position saved at long press and read later by deleDate once the dialog item is chosen.
	 */
	private int listitme;
	/**
	 * Server ids kept index-aligned with the list rows, filled from "id" or "colid" depending on
	 * the loader.
	 */
	private int[] arrayid;

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		homeView = inflater.inflate(R.layout.fragment_woyaoqiuzu, null);
		context = getActivity();
		ininView();
		popDialog = new PopwindosDialog(getActivity());
		// The arguments must carry "ss"; the three checks are independent, so a value matching
		// none starts no load and the list stays empty.
		Bundle b = getArguments();
		if (b.getString("ss").equals("我是发布")) {
			LogTools.showlog("--fragment_woyaoqiuzu--" + "我是发布");
			FaBuloaddate();

		}
		if (b.getString("ss").equals("我是收藏")) {
			LogTools.showlog("--fragment_woyaoqiuzu--" + "我是收藏");
			sc = true;
			ShouCangloaddate();

		}
		if (b.getString("ss").equals("我是审核")) {
			LogTools.showlog("--fragment_woyaoqiuzu--" + "我是审核");

			ShengKeloaddate();

		}
		return homeView;
	}

	@Override
	public void onDestroyView() {
		// Dismissing here keeps the loading popup from outliving the view it is anchored to.
		popDialog.dismsiPop();
		super.onDestroyView();
	}

	@Override
	public void onResume() {
		// The hint is shown only while the "isFrists" flag is still true, so it appears once and
		// then stays off.
		boolean isFirst = SharedPreferencesConfig.getBoolConfig(getActivity(),
				"isFrists", true);
		if (isFirst) {
			MyToast.showToast(getActivity(), "长按信息删除");
			SharedPreferencesConfig.saveBoolConfig(getActivity(), "isFrists",
					false);
		}
		super.onResume();
	}

	/**
	 * Empty because loading is started directly from onCreateView.
	 */
	@Override
	protected void lazyLoad() {

	}

	public void ininView() {

		listQiuZu = (ListView) homeView.findViewById(R.id.listview_qiuzu);

		listQiuZu.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// The entity goes through the static ImagePerson field rather than the bundle;
				// only the type code 32 travels as an extra.
				Intent intent = new Intent(getActivity(), IndexCarInfo.class);
				Bundle bundle = new Bundle();
				if (null != ImagePerson.indexMaiCheEntity) {
					ImagePerson.indexMaiCheEntity = null;

				}
				ImagePerson.indexMaiCheEntity = listIndexContractZone
						.get(position);

				bundle.putInt("type", 32);
				intent.putExtras(bundle);
				startActivity(intent);

			}
		});

		listQiuZu
				.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

					@Override
					public boolean onItemLongClick(AdapterView<?> parent,
							View view, int position, long id) {
						// Stored before the dialog opens because the dialog callback has no other
						// way to know which row was pressed.
						listitme = position;
						new AlertDialog.Builder(getActivity())
								.setTitle("是否要删除？")
								.setItems(R.array.dele,
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												// The 'which' argument contains
												// the
												// index position of the
												// selected
												// item
												switch (which) {
												// Only the first entry of R.array.dele deletes; any
												// other choice just closes the dialog.
												case 0:
													deleDate();
													break;

												default:
													break;
												}
											}
										}).create().show();

						return true;
					}
				});

	}

	private void deleDate() {
		// When offline, nothing is sent and no message is shown.
		if (NetworkUtil.isOnline(getActivity())) {

			myProgerssDialog4 = new MyProgerssDialog(getActivity());
			myProgerssDialog4.SetMessage("删除中...");
			AsyncHttpClient deleClient = new AsyncHttpClient();
			RequestParams params = new RequestParams();
			String sturlString;
			if (sc) {
				params.put("colid", arrayid[listitme]);
				sturlString = "http://shop.example/index.php?m=mmapi&c=member&a=del_sol";
			} else {
				params.put("id", arrayid[listitme]);
				sturlString = "http://shop.example/index.php?m=mmapi&c=sale&a=del_pub";
			}
			deleClient.post(sturlString, params,
					new AsyncHttpResponseHandler() {
						@Override
						public void onStart() {
							super.onStart();
							myProgerssDialog4.showDialog();
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] data) {
							myProgerssDialog4.dismissDialog();
							// An empty body is ignored without a toast; the progress dialog is
							// already closed.
							if (!new String(data).equals("")) {
								try {
									JSONObject json = new JSONObject(new String(
											data));
									// On state 1 the row is removed and later ids shift down one
									// slot, e.g. arrayid [5,8,9] with listitme 0 becomes [8,9,9],
									// so positions 0 and 1 again match the list.
									if (json.getInt("state") == 1) {

										LogTools.showToast(getActivity(),
												"删除成功！");
										listIndexContractZone.remove(listitme);
										// keep the ids aligned with the list positions
										System.arraycopy(arrayid, listitme + 1, arrayid, listitme, arrayid.length - listitme - 1);
										indeAdapter.notifyDataSetChanged();
									} else {
										LogTools.showToast(getActivity(),
												"删除失败 请重试");
									}
								} catch (JSONException e) {
									e.printStackTrace();
									// A body that is not a JSON object is reported like a failed
									// delete.
									LogTools.showToast(getActivity(), "删除失败 请重试");
								}

							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] data, Throwable e) {
							myProgerssDialog4.dismissDialog();
							LogTools.showToast(getActivity(), "删除失败 请重试");
						}
					});

		}
	}

	private void FaBuloaddate() {
		// The popup is shown from onStart and dismissed on both success and failure.
		if (NetworkUtil.isOnline(getActivity())) {
			AsyncHttpClient httpClient = new AsyncHttpClient();
			RequestParams params = new RequestParams();
			params.put("catid", 12);
			params.put("username",
					SharedPreferencesConfig.getStringConfig(getActivity(),
							"username"));
			httpClient.post(
					"http://shop.example/index.php?m=mmapi&c=sale&a=get_allfbmm",
					params, new AsyncHttpResponseHandler() {
						@Override
						public void onStart() {
							super.onStart();
							popDialog.popShow(listQiuZu);

						}

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] data) {
							popDialog.dismsiPop();
							String resc = null;
							InputStream sbsc = new ByteArrayInputStream(data);
							try {
								// Decoding goes through FileTools first; if that yields null, the
								// raw bytes are decoded with the platform default charset.
								resc = FileTools.inputStream2String(sbsc);
							} catch (IOException e) {
								LogTools.showlog("IndexMaiChe解析错误");
							}
							if (resc == null) {

								LogTools.showlog("IndexMaiChe解析错误");
								resc = new String(data);
							}
							// Bodies of 13 characters or fewer count as no data and only produce a
							// toast.
							if (!resc.equals("") && resc.length() > 13) {
								try {
									ArrayList<IndexMaiCheEntity> listSellData = new ArrayList<IndexMaiCheEntity>();
									JSONArray array1 = new JSONArray(resc);
									// Rebuilt at the array's length so index i matches row i in
									// listSellData.
									arrayid = new int[array1.length()];
									for (int i = 0; i < array1.length(); i++) {
										JSONObject jsonObject1 = array1
												.getJSONObject(i);
										Gson gsons = new Gson();
										arrayid[i] = jsonObject1.getInt("id");
										// hdimg is read as a string and removed before Gson maps
										// the object, then set back through the setter; a missing
										// hdimg key makes getString throw, sending the whole load
										// to the catch block.
										String hdimg = jsonObject1
												.getString("hdimg");
										if (null != hdimg) {
											jsonObject1.remove("hdimg");
										}
										IndexMaiCheEntity baseEntity = gsons
												.fromJson(
														jsonObject1.toString(),
														IndexMaiCheEntity.class);
										baseEntity.setHdimg(hdimg);
										listSellData.add(baseEntity);
									}
									// An empty result keeps the previous rows in
									// listIndexContractZone, yet the adapter below still receives
									// the new empty list.
									if (!listSellData.isEmpty()) {
										listIndexContractZone = listSellData;
									}
									// The adapter is built once with the extra argument 10; later
									// loads only swap its data and refresh.
									if (indeAdapter == null) {

										indeAdapter = new IndexMaiCheAdapter(
												getActivity(), listSellData, 10);
										listQiuZu.setAdapter(indeAdapter);
									} else {
										indeAdapter
												.setListSellData(listSellData);
										indeAdapter.notifyDataSetChanged();
									}
								} catch (JSONException e) {
									MyToast.showToast(context, "暂时还没有数据");
								}
							} else {
								MyToast.showToast(context, "暂时还没有数据哦");
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] data, Throwable e) {
							popDialog.dismsiPop();

						}
					});
		}

	}

	private void ShouCangloaddate() {
		// Here the popup is shown before the request, and every branch of onSuccess dismisses it
		// itself.
		if (NetworkUtil.isOnline(getActivity())) {
			popDialog.popShow(listQiuZu);
			AsyncHttpClient httpClient = new AsyncHttpClient();
			RequestParams params = new RequestParams();
			params.put("catid", 12);
			params.put("username",
					SharedPreferencesConfig.getStringConfig(getActivity(),
							"username"));
			httpClient.post(
					"http://shop.example/index.php?m=mmapi&c=member&a=get_allmm",
					params, new AsyncHttpResponseHandler() {
						@Override
						public void onStart() {
							super.onStart();

						}

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] data) {
							String rescp = null;
							InputStream sbsc = new ByteArrayInputStream(data);
							try {
								rescp = FileTools.inputStream2String(sbsc);
								LogTools.showlog("AllcarFragment-我的收藏" + rescp);
							} catch (IOException e) {
								LogTools.showlog("IndexMaiChe解析错误");
							}
							if (rescp == null) {
								LogTools.showlog("IndexMaiChe解析错误");
								rescp = new String(data);
							}
							if (!rescp.equals("") && rescp.length() > 13) {
								try {
									ArrayList<IndexMaiCheEntity> listSellData = new ArrayList<IndexMaiCheEntity>();
									JSONArray array1 = new JSONArray(rescp);
									arrayid = new int[array1.length()];
									for (int i = 0; i < array1.length(); i++) {
										JSONObject jsonObject1 = array1
												.getJSONObject(i);
										Gson gsons = new Gson();
										// Favourite rows use "colid", which deleDate sends under
										// the same name because sc is true.
										arrayid[i] = jsonObject1
												.getInt("colid");
										String hdimg = jsonObject1
												.getString("hdimg");
										if (null != hdimg) {
											jsonObject1.remove("hdimg");
										}
										// The value is discarded, but a missing or non-numeric
										// "type" throws and turns the whole response into the "no
										// data" toast.
										jsonObject1.getInt("type");
										IndexMaiCheEntity baseEntity = gsons
												.fromJson(
														jsonObject1.toString(),
														IndexMaiCheEntity.class);
										baseEntity.setHdimg(hdimg);
										listSellData.add(baseEntity);
									}

									// Unlike the other loaders, an empty array here also shows a
									// toast.
									if (!listSellData.isEmpty()) {
										listIndexContractZone = listSellData;
									} else {
										MyToast.showToast(getActivity(),
												"没有数据");
									}
									popDialog.dismsiPop();
									SetAdapter(listSellData);
								} catch (JSONException e) {
									popDialog.dismsiPop();
									MyToast.showToast(getActivity(), "暂时还没有数据");
								}
							} else {
								popDialog.dismsiPop();
								MyToast.showToast(getActivity(), "暂时还没有数据哦");
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] data, Throwable e) {
							popDialog.dismsiPop();

						}
					});
		}
	}

	/**
	 * Creates the adapter on first use and otherwise swaps its data, matching the inline code in
	 * the other two loaders.
	 */
	private void SetAdapter(ArrayList<IndexMaiCheEntity> listSellData) {
		if (indeAdapter == null) {
			indeAdapter = new IndexMaiCheAdapter(getActivity(), listSellData,
					10);
			listQiuZu.setAdapter(indeAdapter);
		} else {
			indeAdapter.setListSellData(listSellData);
			indeAdapter.notifyDataSetChanged();
		}

	}

	private void ShengKeloaddate() {
		if (NetworkUtil.isOnline(getActivity())) {
			AsyncHttpClient httpClient = new AsyncHttpClient();
			RequestParams params = new RequestParams();
			params.put("catid", 12);
			// Same request as FaBuloaddate plus status "1", posted to a separate endpoint.
			params.put("status", "1");
			params.put("username",
					SharedPreferencesConfig.getStringConfig(getActivity(),
							"username"));
			popDialog.popShow(listQiuZu);
			httpClient.post(
					"http://shop.example/index.php?m=mmapi&c=sale&a=get_allshmm",
					params, new AsyncHttpResponseHandler() {
						@Override
						public void onStart() {
							super.onStart();

						}

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] data) {
							String resc = null;
							InputStream sbsc = new ByteArrayInputStream(data);
							try {
								resc = FileTools.inputStream2String(sbsc);
							} catch (IOException e) {
								LogTools.showlog("IndexMaiChe解析错误");
							}
							if (resc == null) {

								LogTools.showlog("IndexMaiChe解析错误");
								resc = new String(data);
							}
							// A short body here only closes the popup, with no toast.
							if (!resc.equals("") && resc.length() > 13) {
								try {
									ArrayList<IndexMaiCheEntity> listSellData = new ArrayList<IndexMaiCheEntity>();
									JSONArray array1 = new JSONArray(resc);

									arrayid = new int[array1.length()];
									for (int i = 0; i < array1.length(); i++) {
										JSONObject jsonObject1 = array1
												.getJSONObject(i);
										Gson gsons = new Gson();
										arrayid[i] = jsonObject1.getInt("id");

										String hdimg = jsonObject1
												.getString("hdimg");
										if (null != hdimg) {
											jsonObject1.remove("hdimg");
										}
										IndexMaiCheEntity baseEntity = gsons
												.fromJson(
														jsonObject1.toString(),
														IndexMaiCheEntity.class);
										baseEntity.setHdimg(hdimg);
										listSellData.add(baseEntity);

									}
									// The popup closes before the adapter update so it is gone
									// even if that update is slow.
									popDialog.dismsiPop();
									if (!listSellData.isEmpty()) {
										listIndexContractZone = listSellData;
									}
									if (indeAdapter == null) {

										indeAdapter = new IndexMaiCheAdapter(
												getActivity(), listSellData, 10);
										listQiuZu.setAdapter(indeAdapter);
									} else {
										indeAdapter
												.setListSellData(listSellData);
										indeAdapter.notifyDataSetChanged();
									}
								} catch (JSONException e) {
									popDialog.dismsiPop();
									MyToast.showToast(getActivity(), "暂时还没有数据");
								}
							} else {
								popDialog.dismsiPop();
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] data, Throwable e) {
							popDialog.dismsiPop();
						}
					});
		}
	}

	@Override
	public void onDestroy() {
		// Null-checked because onCreateView may not have run; onDestroyView may already have
		// dismissed the popup.
		if (popDialog != null) {
			popDialog.dismsiPop();
		}
		super.onDestroy();
	}

}

/*
 * Lists the current user's category 14 entries in one of three modes chosen by the "ss" argument:
 * published, favourites, or pending review. Each loader posts to the API and fills three
 * index-aligned structures: list holds the rows shown by ListQiuZuAdapter, intentData holds each
 * row's raw JSON, and arrayid holds the key used for deletion. A tap opens IndexCarInfo with that
 * row's JSON. A long press stores the position in listitme and offers deletion; deleDate reads
 * that position and the sc flag to pick the request key and endpoint.
 */
package com.norlania.mechanicsbao.ui.person.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.norlania.mechanicsbao.R;
import com.norlania.mechanicsbao.base.BaseFragment;
import com.norlania.mechanicsbao.net.NetworkUtil;
import com.norlania.mechanicsbao.tools.LogTools;
import com.norlania.mechanicsbao.tools.SharedPreferencesConfig;
import com.norlania.mechanicsbao.ui.index.info.IndexCarInfo;
import com.norlania.mechanicsbao.ui.person.adapter.ListQiuZuAdapter;
import com.norlania.mechanicsbao.view.MyProgerssDialog;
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

public class MyZuLiFragment extends BaseFragment {
	private View homeView;
	private HashMap<String, String> hanHashMap;
	/**
	 * Rows backing the adapter, each a map with keys chexin (cartype), jiage (price) and time
	 * (inputtime), in server order.
	 */
	private List<HashMap<String, String>> list;
	private ListView listQiuZu;
	private ListQiuZuAdapter lAdapter;
	MyProgerssDialog myProgerssDialog;
	MyProgerssDialog myProgerssDialog2;
	MyProgerssDialog myProgerssDialog3;
	MyProgerssDialog myProgerssDialog4;

	/**
	 * Raw JSON string of each row at the same index as list, passed to the detail screen on tap.
	 */
	private String[] intentData;
	/**
	 * listitme is the last long-pressed position; deleDate runs later from a dialog callback and
	 * reads it there.
	 */
	private int listitme, id;
	/**
	 * Server key of each row at the same index as list: "id" in published and review modes,
	 * "colid" in favourites mode.
	 */
	private int[] arrayid;
	private String TAG = "MyQiuZuFragment";
	/**
	 * True only in favourites mode; makes deleDate send colid to the favourites delete endpoint
	 * instead of id to the published delete endpoint.
	 */
	private boolean sc = false;

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		Log.i(TAG, "----MyZuLiFragment我要求租");
		homeView = inflater.inflate(R.layout.fragment_woyaozuli, null);
		ininView();
		Bundle bundle = getArguments();
		// The three mode strings are distinct, so at most one loader runs; any other value leaves
		// the list empty and sc false.
		if (bundle.getString("ss").equals("我是发布")) {
			FaBuloaddate();
		}
		if (bundle.getString("ss").equals("我是收藏")) {
			sc = true;
			ShouCangloaddate();
		}
		if (bundle.getString("ss").equals("我是审核")) {
			ShengKeloaddate();
		}
		Log.i(TAG, "----view" + bundle.getString("ss"));
		return homeView;
	}

	public void ininView() {
		listQiuZu = (ListView) homeView.findViewById(R.id.listview_qiuzu);
		// ShengKeloaddate does not reset list, so in review mode it appends to this instance.
		list = new ArrayList<HashMap<String, String>>();
		listQiuZu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent(getActivity(), IndexCarInfo.class);
				// The position maps straight into intentData because rows were appended in the
				// same order as the array was filled.
				intent.putExtra("date", intentData[position]);
				intent.putExtra("type", "14");
				startActivity(intent);
			}
		});
		listQiuZu.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, final View view,
					int position, long id) {
				// Kept in a field because the dialog's click handler runs after this method has
				// returned.
				listitme = position;
				AlertDialog.Builder builder = new AlertDialog.Builder(
						getActivity());
				builder.setTitle("是否要删除？").setItems(R.array.dele,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// The 'which' argument contains the index
								// position
								// of the selected item
								switch (which) {
								// Only the first entry of R.array.dele deletes; choosing any other
								// entry just closes the dialog.
								case 0:
									deleDate();
									break;

								}
							}
						});
				AlertDialog builderDialog = builder.create();
				builderDialog.show();
				// Returning true consumes the long press, so the item click handler does not also
				// open the detail screen.
				return true;
			}
		});

	}

	private void deleDate() {
		// When offline, nothing is sent and no message is shown.
		if (NetworkUtil.isOnline(getActivity())) {
			myProgerssDialog4 = new MyProgerssDialog(getActivity());
			myProgerssDialog4.SetMessage("删除中...");
			AsyncHttpClient client = new AsyncHttpClient();
			RequestParams params = new RequestParams();
			// For example, deleting position 2 in favourites mode posts colid=arrayid[2]; in the
			// other modes it posts id=arrayid[2].
			params.put(sc ? "colid" : "id", arrayid[listitme]);
			client.post(sc ? "http://api.example/index.php?m=mmapi&c=member&a=del_sol"
					: "http://api.example/index.php?m=mmapi&c=sale&a=del_pub",
					params, new AsyncHttpResponseHandler() {
						@Override
						public void onStart() {
							// call before request is started
							super.onStart();
							myProgerssDialog4.showDialog();
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] responseBody) {
							myProgerssDialog4.dismissDialog();
							LogTools.showlog("dele--" + new String(responseBody));
							// An empty body dismisses the dialog and shows no toast, and the row
							// stays.
							if (!new String(responseBody).equals("")) {
								try {
									JSONObject object = new JSONObject(
											new String(responseBody));
									// A state of 1 counts as success; any other state, or JSON
									// that cannot be parsed, shows the failure toast and keeps the
									// row.
									if (object.getInt("state") == 1) {
										list.remove(listitme);
										// keep ids and detail data aligned with the list positions
										for (int i = listitme; i < arrayid.length - 1; i++) {
											arrayid[i] = arrayid[i + 1];
											intentData[i] = intentData[i + 1];
										}
										// The adapter is created only after a load succeeds, so it
										// can still be null here.
										if (lAdapter != null)
											lAdapter.notifyDataSetChanged();
										LogTools.showToast(getActivity(),
												"删除成功！");
									} else {
										LogTools.showToast(getActivity(),
												"删除失败！");
									}
								} catch (JSONException e) {
									e.printStackTrace();
									LogTools.showToast(getActivity(), "删除失败！");
								}

							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] responseBody, Throwable error) {
							myProgerssDialog4.dismissDialog();
							LogTools.showToast(getActivity(), "删除失败！");
						}
					});

		}

	}

	private void FaBuloaddate() {
		if (NetworkUtil.isOnline(getActivity())) {
			// Starting from a fresh list means a reload does not append to the previous rows.
			list = new ArrayList<HashMap<String, String>>();
			myProgerssDialog = new MyProgerssDialog(getActivity());
			myProgerssDialog.SetMessage("加载中...");
			AsyncHttpClient client = new AsyncHttpClient();
			RequestParams params = new RequestParams();
			// Category 14 matches the "type" value of 14 that the tap handler sends to
			// IndexCarInfo.
			params.put("catid", 14);
			params.put("username",
					SharedPreferencesConfig.getStringConfig(getActivity(), "username"));
			LogTools.showlog("我要求租" + params.toString());
			client.post("http://api.example/index.php?m=mmapi&c=sale&a=get_pub", params,
					new AsyncHttpResponseHandler() {
						@Override
						public void onStart() {
							// call before request is started
							super.onStart();
							myProgerssDialog.showDialog();
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] responseBody) {
							LogTools.showlog("6我租嘻嘻" + new String(responseBody));
							myProgerssDialog.dismissDialog();
							// An empty body leaves the previous adapter, if any, in place and sets
							// no new one.
							if (!new String(responseBody).equals("")) {

								try {
									JSONArray jsonArray = new JSONArray(
											new String(responseBody));
									// Both arrays are sized to the JSON length. If a JSONException
									// occurs partway through, the rows parsed before it stay in
									// list and the adapter below is still set with them.
									intentData = new String[jsonArray.length()];
									arrayid = new int[jsonArray.length()];
									for (int i = 0; i < jsonArray.length(); i++) {
										JSONObject jsonObject = jsonArray
												.getJSONObject(i);
										intentData[i] = jsonObject.toString();
										arrayid[i] = jsonObject.getInt("id");
										hanHashMap = new HashMap<String, String>();
										hanHashMap.put("chexin", jsonObject
												.getString("cartype"));
										hanHashMap.put("jiage",
												jsonObject.getString("price"));
										hanHashMap.put("time", jsonObject
												.getString("inputtime"));
										list.add(hanHashMap);

									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
								// A new adapter is built on every load rather than notifying the
								// old one, so it binds to the list instance filled here.
								lAdapter = new ListQiuZuAdapter(getActivity(),
										list, "卖车");
								listQiuZu.setAdapter(lAdapter);
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] responseBody, Throwable error) {
							myProgerssDialog.dismissDialog();
						}
					});

		}
	}

	private void ShouCangloaddate() {
		if (NetworkUtil.isOnline(getActivity())) {
			list = new ArrayList<HashMap<String, String>>();
			myProgerssDialog3 = new MyProgerssDialog(getActivity());
			myProgerssDialog3.SetMessage("加载数据中...");
			AsyncHttpClient client = new AsyncHttpClient();
			RequestParams params = new RequestParams();
			params.put("catid", 14);
			params.put("username",
					SharedPreferencesConfig.getStringConfig(getActivity(), "username"));
			client.post(
					"http://api.example/index.php?m=mmapi&c=member&a=getsol",
					params, new AsyncHttpResponseHandler() {
						@Override
						public void onStart() {
							// call before request is started
							super.onStart();
							myProgerssDialog3.showDialog();
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] responseBody) {
							myProgerssDialog3.dismissDialog();
							LogTools.showlog("myzuli:收藏：" + new String(responseBody));
							if (!new String(responseBody).equals("")) {

								try {
									JSONArray jsonArray = new JSONArray(
											new String(responseBody));
									intentData = new String[jsonArray.length()];
									arrayid = new int[jsonArray.length()];
									for (int i = 0; i < jsonArray.length(); i++) {
										JSONObject jsonObject = jsonArray
												.getJSONObject(i);
										intentData[i] = jsonObject.toString();
										// Favourites are keyed by colid, which deleDate posts
										// under that name when sc is true.
										arrayid[i] = jsonObject.getInt("colid");
										hanHashMap = new HashMap<String, String>();
										hanHashMap.put("chexin", jsonObject
												.getString("cartype"));
										hanHashMap.put("jiage",
												jsonObject.getString("price"));
										hanHashMap.put("time", jsonObject
												.getString("inputtime"));
										list.add(hanHashMap);
										LogTools.showlog("--sc"
												+ list.toString());
									}

								} catch (JSONException e) {
									e.printStackTrace();
								}
								lAdapter = new ListQiuZuAdapter(getActivity(),
										list, "卖车");
								listQiuZu.setAdapter(lAdapter);
								// Logs the full row list after the adapter is attached.
								LogTools.showlog("--adfafdafd" + list.toString());
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] responseBody, Throwable error) {
							myProgerssDialog3.dismissDialog();
						}
					});

		}
	}

	private void ShengKeloaddate() {
		if (NetworkUtil.isOnline(getActivity())) {
			// Each loader and deleDate own a separate dialog field, so each callback dismisses
			// only the dialog its own request showed.
			myProgerssDialog2 = new MyProgerssDialog(getActivity());
			myProgerssDialog2.SetMessage("加载中...");
			AsyncHttpClient client = new AsyncHttpClient();
			RequestParams params = new RequestParams();
			params.put("catid", 14);
			// The added status of "1" is the only difference from the FaBuloaddate request to the
			// same get_pub endpoint.
			params.put("status", "1");
			params.put("username",
					SharedPreferencesConfig.getStringConfig(getActivity(), "username"));
			client.post("http://api.example/index.php?m=mmapi&c=sale&a=get_pub", params,
					new AsyncHttpResponseHandler() {
						@Override
						public void onStart() {
							// call before request is started
							super.onStart();
							myProgerssDialog2.showDialog();
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] responseBody) {
							myProgerssDialog2.dismissDialog();
							LogTools.showlog("" + new String(responseBody));
							if (!new String(responseBody).equals("")) {

								try {
									JSONArray jsonArray = new JSONArray(
											new String(responseBody));
									intentData = new String[jsonArray.length()];
									arrayid = new int[jsonArray.length()];
									for (int i = 0; i < jsonArray.length(); i++) {
										JSONObject jsonObject = jsonArray
												.getJSONObject(i);
										intentData[i] = jsonObject.toString();
										arrayid[i] = jsonObject.getInt("id");
										hanHashMap = new HashMap<String, String>();
										LogTools.showlog(jsonObject.getString("price"));
										hanHashMap.put("chexin", jsonObject
												.getString("cartype"));
										hanHashMap.put("jiage",
												jsonObject.getString("price"));
										hanHashMap.put("time", jsonObject
												.getString("inputtime"));
										// Appends to the list created in ininView, since this
										// loader does not allocate a new one.
										list.add(hanHashMap);

									}
									LogTools.showlog("--+list.size()++"
											+ list.size());
								} catch (JSONException e) {
									e.printStackTrace();
								}
								lAdapter = new ListQiuZuAdapter(getActivity(),
										list, "卖车");
								listQiuZu.setAdapter(lAdapter);
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] responseBody, Throwable error) {
							myProgerssDialog2.dismissDialog();
						}
					});

		}
	}

}

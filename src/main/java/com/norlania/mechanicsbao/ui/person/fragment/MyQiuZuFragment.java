/*
 * Shows the logged-in user's entries in a list and lets the user open or delete them. The "ss"
 * argument picks one of three loaders, each posting catid 12 and the stored username and parsing
 * the JSON array reply. Each loader fills three parallel structures by index: list holds the row
 * texts for the adapter, intentData holds each entry's raw JSON for the detail screen, and arrayid
 * holds the key used for deletion. A tap opens IndexCarInfo with that row's JSON. A long press
 * offers deletion, which posts that row's key and, on success, removes the row from all three
 * structures so their indexes stay aligned.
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

public class MyQiuZuFragment extends BaseFragment {

	private View homeView;
	private ListView listQiuZu;
	private String TAG = "MyQiuZuFragment";
	/**
	 * Row maps with keys "chexin", "jiage" and "time"; entry j matches intentData[j] and
	 * arrayid[j].
	 */
	private List<HashMap<String, String>> list;
	private HashMap<String, String> hanHashMap;
	private ListQiuZuAdapter lAdapter;
	/**
	 * Raw JSON text of each row, passed unchanged to the detail screen.
	 */
	private String[] intentData;
	/**
	 * Per-row server key: "id" for the "我是发布" and "我是审核" loaders, "colid" for the "我是收藏" loader.
	 */
	private int[] arrayid;
	private int id;
	/**
	 * Position of the long-pressed row, read later by the delete request's callback.
	 */
	private int listitme;
	// true when showing the favourites list, whose entries are deleted by "colid"
	private boolean sc = false;
	/**
	 * One progress dialog per request kind; each handler shows its own dialog in onStart and
	 * dismisses it on success or failure.
	 */
	MyProgerssDialog myProgerssDialog;
	MyProgerssDialog myProgerssDialog2;
	MyProgerssDialog myProgerssDialog3;
	MyProgerssDialog myProgerssDialog4;
	private String type;

	public MyQiuZuFragment() {
		this(null);
	}

	public MyQiuZuFragment(String type) {
		Log.i(TAG, "--tester--我要出租fragment");
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		homeView = inflater.inflate(R.layout.fragment_woyaoqiuzu, null);
		ininView();
		// The arguments must carry "ss"; the three checks are independent, so a value matching
		// none of them leaves the list empty.
		Bundle bModel = this.getArguments();
		if (bModel.getString("ss").equals("我是发布")) {
			FaBuloaddate();
		}
		if (bModel.getString("ss").equals("我是收藏")) {
			sc = true;
			ShouCangloaddate();
		}
		if (bModel.getString("ss").equals("我是审核")) {
			ShengKeloaddate();
		}
		Log.i(TAG, "----view" + bModel.getString("ss"));
		return homeView;

	}

	/**
	 * Must run before any loader, because the loaders append to list and set the adapter on
	 * listQiuZu.
	 */
	public void ininView() {
		listQiuZu = (ListView) (homeView.findViewById(R.id.listview_qiuzu));
		list = new ArrayList<HashMap<String, String>>();
		listQiuZu
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						Intent intent = new Intent(getActivity(),IndexCarInfo.class);
						// The position indexes intentData, which a loader fills in the same order
						// as the adapter's rows; "12" is the same value the loaders send as catid.
						intent.putExtra("date", intentData[position]);
						intent.putExtra("type", "12");
						startActivity(intent);
					}
				});
		listQiuZu
				.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

					@Override
					public boolean onItemLongClick(AdapterView<?> parent,
							View view, int position, long id) {
						// Kept in a field because the choice is made later, in the dialog
						// callback.
						listitme = position;
						new AlertDialog.Builder(getActivity())
								.setTitle("是否要删除？")
								.setItems(R.array.dele,
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {
												// Only the first entry of R.array.dele deletes; any
												// other choice just closes the dialog.
												switch (which) {
												case 0:
													deleDate();
												}
											}
										}).create().show();
						// Returning true consumes the long press, so the item click listener does
						// not also open the detail screen.
						return true;
					}
				});
	}

	/**
	 * 删除操作
	 */
	private void deleDate() {
		// When offline nothing is sent and no message is shown.
		if (NetworkUtil.isOnline(getActivity())) {
			myProgerssDialog4 = new MyProgerssDialog(getActivity());
			myProgerssDialog4.SetMessage("删除中...");
			AsyncHttpClient client = new AsyncHttpClient();
			String sturlString;
			final RequestParams params = new RequestParams();
			// The favourites list deletes by "colid" through the member endpoint; the other lists
			// delete by "id" through the sale endpoint.
			if (sc) {
				params.put("colid", arrayid[listitme]);
				sturlString = "http://api.example/index.php?m=mmapi&c=member&a=del_sol";
			} else {
				params.put("id", arrayid[listitme]);
				sturlString = "http://api.example/index.php?m=mmapi&c=sale&a=del_pub";
			}
			client.post(sturlString, params,
					new AsyncHttpResponseHandler() {
						@Override
						public void onStart() {
							super.onStart();
							myProgerssDialog4.showDialog();
						}

						@Override
						public void onSuccess(int i, Header[] headers, byte[] bytes) {
							myProgerssDialog4.dismissDialog();
							LogTools.showlog("dele--" + new String(bytes));
							// An empty reply dismisses the dialog but shows no toast and leaves
							// the list unchanged.
							if (!new String(bytes).equals("")) {
								try {
									JSONObject jso = new JSONObject(
											new String(bytes));
									// On state 1 the row leaves list and then both arrays at the
									// same index before the adapter refreshes; any other state
									// keeps everything and shows the failure toast.
									if (jso.getInt("state") == 1) {
										list.remove(listitme);
										removeItemData(listitme);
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
						public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
							myProgerssDialog4.dismissDialog();
							LogTools.showToast(getActivity(), "删除失败！");
						}
					});
		}
	}

	/**
	 * Keeps the id and detail arrays aligned with the list after a row is removed.
	 */
	private void removeItemData(int position) {
		// Copies every element except the one at position into a shorter array. Example: arrayid
		// [5, 8, 9], position 1: the first copy takes 1 element (5), the second takes 3-1-1 = 1
		// element starting at index 2 (9), giving [5, 9].
		int[] ids = new int[arrayid.length - 1];
		System.arraycopy(arrayid, 0, ids, 0, position);
		System.arraycopy(arrayid, position + 1, ids, position, arrayid.length - position - 1);
		arrayid = ids;
		// The same removal is applied to intentData so that a tap after a deletion still opens the
		// matching entry.
		String[] data = new String[intentData.length - 1];
		System.arraycopy(intentData, 0, data, 0, position);
		System.arraycopy(intentData, position + 1, data, position, intentData.length - position - 1);
		intentData = data;
	}

	private void FaBuloaddate() {
		if (NetworkUtil.isOnline(getActivity())) {

			myProgerssDialog = new MyProgerssDialog(getActivity());
			myProgerssDialog.SetMessage("加载中...");

			AsyncHttpClient client = new AsyncHttpClient();
			RequestParams params = new RequestParams();
			// The server filters by catid 12 and the username saved in preferences.
			params.put("catid", 12);
			params.put("username", SharedPreferencesConfig.getStringConfig(
					getActivity(), "username"));
			LogTools.showlog("我的发布内容："+params.toString());
			client.post("http://api.example/index.php?m=mmapi&c=sale&a=get_pub", params,
					new AsyncHttpResponseHandler() {
						@Override
						public void onStart() {
							super.onStart();
							myProgerssDialog.showDialog();
						}

						@Override
						public void onSuccess(int i, Header[] headers, byte[] bytes) {
							LogTools.showlog(""+new String(bytes));
								myProgerssDialog.dismissDialog();
							// An empty reply leaves the list untouched and sets no adapter.
							if (!new String(bytes).equals("")) {
								try {
									JSONArray jsonArray = new JSONArray(
											new String(bytes));
									// Both arrays are sized to the reply length before the loop; a
									// missing field throws JSONException, which stops the loop,
									// keeps the rows added so far, and leaves later array slots at
									// null or 0.
									intentData = new String[jsonArray.length()];
									arrayid = new int[jsonArray.length()];
									for (int j = 0; j < jsonArray.length(); j++) {
										JSONObject jso = jsonArray.getJSONObject(j);
										intentData[j] = jso.toString();
										// This "id" becomes the "id" parameter of the sale delete
										// request.
										arrayid[j] = jso.getInt("id");
										hanHashMap = new HashMap<String, String>();

										hanHashMap.put("chexin",
												jso.getString("cartype"));
										hanHashMap.put("jiage",
												jso.getString("price"));
										hanHashMap.put("time",
												jso.getString("inputtime"));
										list.add(hanHashMap);
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
								// Created after the catch, so a parse error still displays the
								// rows added before it.
								lAdapter = new ListQiuZuAdapter(getActivity(),
										list, "");
								listQiuZu.setAdapter(lAdapter);

							}
						}

						@Override
						public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
							myProgerssDialog.dismissDialog();
						}
					});
		}
	}

	private void ShouCangloaddate() {
		if (NetworkUtil.isOnline(getActivity())) {

			myProgerssDialog2 = new MyProgerssDialog(getActivity());
			myProgerssDialog2.SetMessage("加载中...");

			AsyncHttpClient client = new AsyncHttpClient();
			RequestParams params = new RequestParams();
			params.put("catid", 12);
			params.put("username", SharedPreferencesConfig.getStringConfig(
					getActivity(), "username"));
			LogTools.showlog(""+params.toString());
			// Same request body as the published loader, sent to the member favourites endpoint.
			client.post("http://api.example/index.php?m=mmapi&c=member&a=getsol", params,
					new AsyncHttpResponseHandler() {
						@Override
						public void onStart() {
							super.onStart();
							myProgerssDialog2.showDialog();
						}


						@Override
						public void onSuccess(int i, Header[] headers, byte[] bytes) {
							LogTools.showlog("myqiuzufragment:收藏："+new String(bytes));
							myProgerssDialog2.dismissDialog();
							if (!new String(bytes).equals("")) {
								try {
									JSONArray jsonArray = new JSONArray(
											new String(bytes));
									intentData = new String[jsonArray.length()];
									arrayid = new int[jsonArray.length()];
									for (int j = 0; j < jsonArray.length(); j++) {
										JSONObject jso = jsonArray.getJSONObject(j);
										// Favourites are keyed by "colid", which deleDate sends as
										// "colid" when sc is true.
										arrayid[j] = jso.getInt("colid");
										intentData[j] = jso.toString();
										hanHashMap = new HashMap<String, String>();
										hanHashMap.put("chexin",
												jso.getString("cartype"));
										hanHashMap.put("jiage",
												jso.getString("price"));
										hanHashMap.put("time",
												jso.getString("inputtime"));
										list.add(hanHashMap);
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
								// The adapter is built from the same shared list object, so the
								// notifyDataSetChanged call after a deletion shows the removal.
								lAdapter = new ListQiuZuAdapter(getActivity(),
										list, "");
								listQiuZu.setAdapter(lAdapter);
							}
						}

						@Override
						public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
							myProgerssDialog2.dismissDialog();
						}
					});
		}
	}

	private void ShengKeloaddate() {
		if (NetworkUtil.isOnline(getActivity())) {

			myProgerssDialog3 = new MyProgerssDialog(getActivity());
			myProgerssDialog3.SetMessage("加载中...");

			AsyncHttpClient client = new AsyncHttpClient();
			RequestParams params = new RequestParams();
			params.put("catid", 12);
			// Same endpoint as the published loader; the extra status "1" is the only difference
			// in the request.
			params.put("status", "1");
			params.put("username", SharedPreferencesConfig.getStringConfig(
					getActivity(), "username"));
			client.post("http://api.example/index.php?m=mmapi&c=sale&a=get_pub",
					params, new AsyncHttpResponseHandler() {
						@Override
						public void onStart() {
							super.onStart();
							myProgerssDialog3.showDialog();
						}


						@Override
						public void onSuccess(int i, Header[] headers,
											  byte[] bytes) {
							myProgerssDialog3.dismissDialog();
							LogTools.showlog("" + new String(bytes));
							if (!new String(bytes).equals("")) {
								try {
									JSONArray jsonArray = new JSONArray(
											new String(bytes));
									intentData = new String[jsonArray.length()];
									arrayid = new int[jsonArray.length()];
									for (int j = 0; j < jsonArray.length(); j++) {
										JSONObject jso = jsonArray
												.getJSONObject(j);
										hanHashMap = new HashMap<String, String>();
										intentData[j] = jso.toString();
										// Stored under "id", so deletion from this list uses the
										// sale endpoint, since sc stays false.
										arrayid[j] = jso.getInt("id");
										hanHashMap.put("chexin",
												jso.getString("cartype"));
										hanHashMap.put("jiage",
												jso.getString("price"));
										hanHashMap.put("time",
												jso.getString("inputtime"));
										list.add(hanHashMap);
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
								lAdapter = new ListQiuZuAdapter(getActivity(),
										list, "");
								listQiuZu.setAdapter(lAdapter);
							}
						}

						@Override
						public void onFailure(int i, Header[] headers,
											  byte[] bytes, Throwable throwable) {
							myProgerssDialog3.dismissDialog();
						}

					});
		}
	}

}

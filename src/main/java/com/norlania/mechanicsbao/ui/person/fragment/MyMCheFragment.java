/*
 * Shows one of three lists of car postings for the current user, chosen by the "ss" fragment
 * argument: published posts, saved posts, or posts requested with status 1. Each loader replaces
 * list and fills two arrays indexed by row position: intentData holds each row's JSON text and
 * arrayid holds the id used for deletion. It then sets a new ListQiuZuAdapter over list. A tap
 * opens IndexCarInfo with that row's JSON, and a long press offers deletion. A successful deletion
 * removes the row from list and from both arrays, so positions stay aligned.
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

public class MyMCheFragment extends BaseFragment {
	private ListView listQiuZu;
	private String TAG="MyQiuZuFragment";
	private View homeView;
	private List<HashMap<String, String>> list;
    private ListQiuZuAdapter lAdapter;
    private HashMap<String, String> hanHashMap;
    private String[] intentData;
    /**
     * Indexed like the rows. It holds id values, or colid values when the saved list is shown, and
     * deleDate reads it.
     */
    private int[] arrayid;
    /**
     * Position of the last long-pressed row, kept for deleDate because the dialog callback runs
     * later.
     */
    private int listitme;
    private int id;
    /**
     * Set only in saved-list mode. It switches deletion to the colid parameter and the other
     * delete action.
     */
    private boolean sc=false;
    MyProgerssDialog myProgerssDialog,myProgerssDialog4;
	

	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		Log.i(TAG, "----MyMCheFragment---");
		homeView = inflater.inflate(R.layout.fragment_woyaomche, null);
		// Must run before any loader, since the loaders set the adapter on listQiuZu and the click
		// handlers read the arrays the loaders fill.
		ininView();
		Bundle mBundle = getArguments();
		// getArguments() must hold a string under "ss", or these calls throw. A value matching
		// none of the three branches loads nothing and leaves the list without an adapter.
		if(mBundle.getString("ss").equals("我是发布")){
			FaBuloaddate();
		}
		if(mBundle.getString("ss").equals("我是收藏")){
			sc=true;
			ShouCangloaddate();
		}
		if(mBundle.getString("ss").equals("我是审核")){					
		    ShengKeloaddate();
		}
		Log.i(TAG, "----view"+mBundle.getString("ss"));
		return homeView;
	}
	

	public void ininView() {
		listQiuZu = (ListView)homeView.findViewById(R.id.listview_qiuzu);
		list = new ArrayList<HashMap<String,String>>();
		listQiuZu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent=new Intent(getActivity(), IndexCarInfo.class);
				// intentData is filled only after a load succeeds; the row's JSON text is passed
				// under "date" together with type "9".
				intent.putExtra("date", intentData[position]);
				intent.putExtra("type", "9");
				startActivity(intent);
			}

		});
		listQiuZu.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long rowId) {
				listitme=position;
				new AlertDialog.Builder(getActivity()).setTitle("是否要删除？")
				.setItems(R.array.dele, new DialogInterface.OnClickListener() {
					
					// Only the first entry of the R.array.dele items triggers deletion; any other
					// choice just closes the dialog.
					public void onClick(DialogInterface dialog, int which) {
					switch (which) {
					case 0:
						deleDate();
						break;
						
					default:
						break;
					}	
					}
				}).create().show();
				// Returning true consumes the long press, so the ordinary item click does not also
				// fire.
				return true;
			}
		});
	}
	private void deleDate() {
		if(NetworkUtil.isOnline(getActivity())){
			myProgerssDialog4=new MyProgerssDialog(getActivity());
			myProgerssDialog4.SetMessage("删除中...");
			AsyncHttpClient dleClient=new AsyncHttpClient();
			RequestParams param=new RequestParams();
			String dizi;
			// Saved rows are deleted with the colid parameter on one action, and other rows with
			// the id parameter on another.
			if(sc){
				param.put("colid",arrayid[listitme]);
				dizi="http://api.example/index.php?m=mmapi&c=member&a=del_sol";
			}else{
				param.put("id",arrayid[listitme]);
				dizi="http://api.example/index.php?m=mmapi&c=sale&a=del_pub";
			}
			
			dleClient.post(dizi, param, new AsyncHttpResponseHandler(){
				public void onStart() {
					super.onStart();
					myProgerssDialog4.showDialog();
				}
				@Override
				public void onSuccess(int statusCode, Header[] headers,byte[] responseBody) {
					myProgerssDialog4.dismissDialog();
					LogTools.showlog("dele--"+new String(responseBody));
					// An empty reply only dismisses the dialog and shows neither success nor
					// failure.
					if(!new String(responseBody).equals("")){
						try {
							JSONObject jsonObject=new JSONObject(new String(responseBody));
							if(jsonObject.getInt("state")==1){
								// Removing from list also updates the adapter, which holds this
								// same list object.
								list.remove(listitme);
								// keep ids and item data aligned with the shortened list
								for (int k = listitme; k < arrayid.length - 1; k++) {
									arrayid[k]=arrayid[k+1];
									intentData[k]=intentData[k+1];
								}
								lAdapter.notifyDataSetChanged();
								LogTools.showToast(getActivity(), "删除成功！");
							}else {
								LogTools.showToast(getActivity(), "删除失败！");
							}
						} catch (JSONException e) {
							e.printStackTrace();
							LogTools.showToast(getActivity(), "删除失败！");
						}
					}
				}
				@Override
				public void onFailure(int statusCode, Header[] headers,byte[] responseBody, Throwable error) {
					myProgerssDialog4.dismissDialog();
					LogTools.showToast(getActivity(), "删除失败！");
				}
			});
		}
		
	}
	private void FaBuloaddate() {
		// Only this loader uses a progress dialog. The saved and status-1 loaders load without
		// one, and they ignore failures.
		myProgerssDialog=new MyProgerssDialog(getActivity());
		myProgerssDialog.SetMessage("加载中...");
		if(NetworkUtil.isOnline(getActivity())){
			list = new ArrayList<HashMap<String,String>>();
			AsyncHttpClient httpClient=new AsyncHttpClient();
			RequestParams params=new RequestParams();
			params.put("catid", 9);
			params.put("username",SharedPreferencesConfig.getStringConfig(getActivity(), "username"));
			httpClient.post("http://api.example/index.php?m=mmapi&c=sale&a=get_pub",params, new AsyncHttpResponseHandler(){
				public void onStart() {
					super.onStart();
					myProgerssDialog.showDialog();
				}
				@Override
				public void onSuccess(int statusCode, Header[] headers,byte[] responseBody) {
					myProgerssDialog.dismissDialog();
					LogTools.showlog("2嘻嘻"+new String(responseBody));
					if(!new String(responseBody).equals("")){
						try {
							JSONArray jsonArray=new JSONArray(new String(responseBody));
							// Both arrays are sized from the reply before rows are parsed. A parse
							// error partway through leaves list shorter than the arrays, and the
							// rows already added are still shown because the adapter is set after
							// the catch.
							intentData=new String[jsonArray.length()];
							arrayid=new int[jsonArray.length()];
							for (int i = 0; i <jsonArray.length(); i++) {
								JSONObject jsonOBject=jsonArray.getJSONObject(i);
								// The whole object is stored as text, so IndexCarInfo receives
								// every field of the row.
								intentData[i]=jsonOBject.toString();
								arrayid[i]=jsonOBject.getInt("id");
								hanHashMap = new HashMap<String,String>();
								hanHashMap.put("chexin", jsonOBject.getString("cartype"));
								hanHashMap.put("jiage",jsonOBject.getString("price"));
								hanHashMap.put("time",jsonOBject.getString("inputtime"));
								list.add(hanHashMap);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// An empty flag makes the adapter show car type, price and time together.
						lAdapter=new ListQiuZuAdapter(getActivity(),list, "");
						listQiuZu.setAdapter(lAdapter);
					}
				}
				@Override
				public void onFailure(int statusCode, Header[] headers,byte[] responseBody, Throwable error) {
					myProgerssDialog.dismissDialog();
				}
			});
		}	
		
	}
	/**
	 * 个人中心收藏列表
	 */
	private void ShouCangloaddate() {
		if(NetworkUtil.isOnline(getActivity())){
			// Follows the same steps as FaBuloaddate, but reads colid as each row's id; deletion
			// later sends it as the colid parameter.
			list = new ArrayList<HashMap<String,String>>();
			AsyncHttpClient httpClient=new AsyncHttpClient();
			RequestParams params=new RequestParams();
			params.put("catid", 9);
			params.put("username",SharedPreferencesConfig.getStringConfig(getActivity(), "username"));
			httpClient.post("http://api.example/index.php?m=mmapi&c=member&a=getsol", params, new AsyncHttpResponseHandler(){
				@Override
				public void onSuccess(int statusCode, Header[] headers,byte[] responseBody) {
					LogTools.showlog("mymche收藏"+new String(responseBody));
					if(!new String(responseBody).equals("")){
						try {
							JSONArray jsonArray=new JSONArray(new String(responseBody));
							intentData=new String[jsonArray.length()];
							arrayid=new int[jsonArray.length()];
							for (int i = 0; i <jsonArray.length(); i++) {
								JSONObject jsonOBject=jsonArray.getJSONObject(i);
								intentData[i]=jsonOBject.toString();
								arrayid[i]=jsonOBject.getInt("colid");
								hanHashMap = new HashMap<String,String>();
								hanHashMap.put("chexin", jsonOBject.getString("cartype"));
								hanHashMap.put("jiage",jsonOBject.getString("price"));
								hanHashMap.put("time",jsonOBject.getString("inputtime"));
								list.add(hanHashMap);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						lAdapter=new ListQiuZuAdapter(getActivity(),list, "");
						listQiuZu.setAdapter(lAdapter);
					}
				}
				@Override
				public void onFailure(int statusCode, Header[] headers,byte[] responseBody, Throwable error) {
				}
			});
		}
	}
	private void ShengKeloaddate() {
		if(NetworkUtil.isOnline(getActivity())){
			list = new ArrayList<HashMap<String,String>>();
			AsyncHttpClient httpClient=new AsyncHttpClient();
			RequestParams params=new RequestParams();
			params.put("catid", 9);
			// Differs from FaBuloaddate only by this status value and by having no progress
			// dialog.
			params.put("status", "1");
			params.put("username",SharedPreferencesConfig.getStringConfig(getActivity(), "username"));
			httpClient.post("http://api.example/index.php?m=mmapi&c=sale&a=get_pub", params, new AsyncHttpResponseHandler(){
				@Override
				public void onSuccess(int statusCode, Header[] headers,byte[] responseBody) {
					LogTools.showlog(""+new String(responseBody));
					if(!new String(responseBody).equals("")){
						try {
							JSONArray jsonArray=new JSONArray(new String(responseBody));
							intentData=new String[jsonArray.length()];
							arrayid=new int[jsonArray.length()];
							for (int i = 0; i <jsonArray.length(); i++) {
								JSONObject jsonOBject=jsonArray.getJSONObject(i);
								intentData[i]=jsonOBject.toString();
								arrayid[i]=jsonOBject.getInt("id");
								hanHashMap = new HashMap<String,String>();
								hanHashMap.put("chexin", jsonOBject.getString("cartype"));
								hanHashMap.put("jiage",jsonOBject.getString("price"));
								hanHashMap.put("time",jsonOBject.getString("inputtime"));
								list.add(hanHashMap);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						lAdapter=new ListQiuZuAdapter(getActivity(),list, "");
						listQiuZu.setAdapter(lAdapter);
					}
				}
				@Override
				public void onFailure(int statusCode, Header[] headers,byte[] responseBody, Throwable error) {
				}
			});
		}
	}
}

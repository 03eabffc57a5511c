/*
 * Fragment that loads one list of job postings from the server and lets the user open a posting's
 * details or delete it. The "ss" argument picks the loader: two loaders post catid 11 and the
 * stored username to get_zparc, one of them also sending status "1", and the third posts them to
 * getsol. Each loader fills three parallel structures indexed by list position: list (the row maps
 * shown by the adapter), intentData (each row's full JSON) and arrayid (each row's server id). A
 * tap opens IndexQiuZhiInfo with that row's JSON. A long press stores the position in listitme,
 * and deleDate later uses it and the sc flag to choose the delete request and remove the row from
 * all three structures.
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
import com.norlania.mechanicsbao.ui.index.info.IndexQiuZhiInfo;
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

public class MyZhaoPiFragmet extends BaseFragment {
    /**
     * Log tag for the Log.i calls in onCreateView.
     */
    private String TAG = "MyQiuZuFragment";
    private View homeView;
    private ListView listQiuZu;
    /**
     * Row data for ListQiuZuAdapter; an entry's index must match the same index in intentData and
     * arrayid.
     */
    private List<HashMap<String, String>> list;
    private ListQiuZuAdapter lAdapter;
    private HashMap<String, String> hanHashMap;
    /**
     * Each row's JSON object as a string, passed unchanged to the detail screen on tap.
     */
    private String[] intentData;
    /**
     * Position of the last long-pressed row, set by the long-click listener and read by deleDate
     * when the dialog choice arrives.
     */
    private int listitme;
    private int id;
    /**
     * Server ids per row: "colid" values after the getsol load and "id" values after either
     * get_zparc load, matching the key deleDate sends.
     */
    private int[] arrayid;
    /**
     * True only when "ss" is "我是收藏"; deleDate reads it to choose the delete endpoint and parameter
     * name.
     */
    boolean sc = false;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Log.i(TAG, "----MyZhaoPiFragmet我要招聘");
        // The view is inflated before ininView runs, because ininView looks up the ListView inside
        // homeView.
        homeView = inflater.inflate(R.layout.fragment_woyaozhaoping, null);
        ininView();
        Bundle args = getArguments();
        // The three checks are independent exact matches; a value that matches none starts no
        // request, and the list gets no adapter.
        if (args.getString("ss").equals("我是发布")) {
            FaBuloaddate();
        }
        if (args.getString("ss").equals("我是收藏")) {
            // Set before the load so that any later delete in this fragment uses the colid
            // endpoint.
            sc = true;
            ShouCangloaddate();
        }
        if (args.getString("ss").equals("我是审核")) {
            ShengKeloaddate();
        }
        Log.i(TAG, "----view" + args.getString("ss"));
        return homeView;
    }


    public void ininView() {
        listQiuZu = (ListView) homeView.findViewById(R.id.listview_qiuzu);
        // Created once per view; the loaders only append to it, and the adapter is built over this
        // same instance.
        list = new ArrayList<HashMap<String, String>>();
        listQiuZu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), IndexQiuZhiInfo.class);
                // The position can index intentData directly because the loaders fill list and
                // intentData in the same order.
                intent.putExtra("date", intentData[position]);
                startActivity(intent);
            }
        });
        listQiuZu.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Kept in a field because the dialog's click callback runs after this method has
                // returned.
                listitme = position;
                AlertDialog alertDialog;
                alertDialog = new AlertDialog.Builder(getActivity())
                        .setTitle("是否要删除？")
                        .setItems(R.array.dele,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Index 0 is the first entry of R.array.dele and is the
                                        // only one that deletes; any other choice just closes the
                                        // dialog.
                                        switch (which) {
                                            case 0:
                                                deleDate();
                                                break;
                                            default:
                                                break;
                                        }
                                    }
                                }).create();
                alertDialog.show();
                // Returning true consumes the long press, so the item click listener does not also
                // open the detail screen.
                return true;
            }
        });
    }


    private void deleDate() {
        // When offline nothing is sent and no message is shown.
        if (NetworkUtil.isOnline(getActivity())) {
            myProgerssDialog4 = new MyProgerssDialog(getActivity());
            myProgerssDialog4.SetMessage("删除中...");
            AsyncHttpClient deleClient = new AsyncHttpClient();
            RequestParams deleParams = new RequestParams();
            String sturlString;
            if (sc) {
                // In favorites mode the server expects the colid stored by ShouCangloaddate.
                deleParams.put("colid", arrayid[listitme]);
                sturlString = "http://app.example/index.php?m=mmapi&c=member&a=del_sol";
            } else {
                // Otherwise the row's "id" from get_zparc is sent to the sale delete action.
                deleParams.put("id", arrayid[listitme]);
                sturlString = "http://app.example/index.php?m=mmapi&c=sale&a=del_zp";
            }
            deleClient.post(sturlString, deleParams,
                    new AsyncHttpResponseHandler() {
                        @Override
                        public void onStart() {
                            super.onStart();

                            // The dialog is shown when the request starts and dismissed in both
                            // onSuccess and onFailure.
                            myProgerssDialog4.showDialog();
                        }

                        @Override
                        public void onSuccess(int statusCode, Header[] headers,
                                              byte[] responseBody) {
                            myProgerssDialog4.dismissDialog();
                            LogTools.showlog("dele--" + new String(responseBody));
                            // An empty body dismisses the dialog without a toast and leaves the
                            // row in place.
                            if (!new String(responseBody).equals("")) {
                                try {
                                    JSONObject jsonObject = new JSONObject(new String(responseBody));
                                    // Only a "state" of 1 removes the row; any other value shows
                                    // the failure toast.
                                    if (jsonObject.getInt("state") == 1) {
                                        list.remove(listitme);
                                        // keep ids and detail data aligned with the remaining rows
                                        String[] newData = new String[intentData.length - 1];
                                        int[] newIds = new int[arrayid.length - 1];
                                        // Example: with three rows and listitme 1, newData becomes
                                        // {data0, data2} and newIds {id0, id2}, so index 1 now
                                        // refers to the old third row in all three structures.
                                        for (int i = 0, j = 0; i < arrayid.length; i++) {
                                            if (i != listitme) {
                                                newData[j] = intentData[i];
                                                newIds[j] = arrayid[i];
                                                j++;
                                            }
                                        }
                                        intentData = newData;
                                        arrayid = newIds;
                                        // The adapter holds the same list instance, so notifying
                                        // it is enough to redraw without the removed row.
                                        lAdapter.notifyDataSetChanged();
                                        LogTools.showToast(getActivity(), "删除成功！");
                                    } else {
                                        LogTools.showToast(getActivity(), "删除失败！");
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    // Unparseable JSON or a missing "state" key counts as a failed
                                    // delete.
                                    LogTools.showToast(getActivity(), "删除失败！");
                                }
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers,
                                              byte[] responseBody, Throwable error) {
                            myProgerssDialog4.dismissDialog();
                            // Network or HTTP errors leave the row and arrays unchanged.
                            LogTools.showToast(getActivity(), "删除失败！");
                        }
                    });
        }
    }

    MyProgerssDialog myProgerssDialog4;
    /**
     * Progress dialog for the get_zparc load without a status parameter; the delete and review
     * loads each use their own field.
     */
    MyProgerssDialog myProgerssDialog;

    private void FaBuloaddate() {
        if (NetworkUtil.isOnline(getActivity())) {
            myProgerssDialog = new MyProgerssDialog(getActivity());
            myProgerssDialog.SetMessage("加载中...");
            AsyncHttpClient httpClient = new AsyncHttpClient();
            RequestParams params = new RequestParams();
            // Same catid and username as the other two loaders; this request sends no status
            // parameter, unlike ShengKeloaddate.
            params.put("catid", 11);
            params.put("username", SharedPreferencesConfig.getStringConfig(getActivity(), "username"));
            httpClient.post("http://app.example/index.php?m=mmapi&c=sale&a=get_zparc", params,
                    new AsyncHttpResponseHandler() {
                        @Override
                        public void onStart() {
                            super.onStart();
                            myProgerssDialog.showDialog();
                        }

                        @Override
                        public void onSuccess(int statusCode, Header[] headers,
                                              byte[] responseBody) {
                            LogTools.showlog("5嘻嘻" + new String(responseBody));
                            myProgerssDialog.dismissDialog();
                            // An empty body leaves the list without an adapter.
                            if (!new String(responseBody).equals("")) {
                                try {
                                    JSONArray jsonArray = new JSONArray(
                                            new String(responseBody));
                                    // Both arrays are sized from this response and replace any
                                    // earlier ones, while rows are appended to the existing list.
                                    intentData = new String[jsonArray.length()];
                                    arrayid = new int[jsonArray.length()];
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject jsonObject = jsonArray
                                                .getJSONObject(i);
                                        intentData[i] = jsonObject.toString();
                                        // getInt throws JSONException if "id" is missing or not
                                        // numeric, which ends the loop at that row.
                                        arrayid[i] = jsonObject.getInt("id");
                                        // A new map per row, holding companyname, title and
                                        // inputtime under the keys chexin, jiage and time.
                                        hanHashMap = new HashMap<String, String>();
                                        hanHashMap.put("chexin", jsonObject
                                                .getString("companyname"));
                                        hanHashMap.put("jiage", jsonObject
                                                .getString("title"));
                                        hanHashMap.put("time", jsonObject
                                                .getString("inputtime"));
                                        list.add(hanHashMap);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                // Created only after the loop, so the ListView receives all parsed
                                // rows at once.
                                lAdapter = new ListQiuZuAdapter(getActivity(),
                                        list, "招聘");
                                listQiuZu.setAdapter(lAdapter);
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers,
                                              byte[] responseBody, Throwable error) {
                            // A failed load only closes the dialog; the list stays empty.
                            myProgerssDialog.dismissDialog();
                        }
                    });
        }

    }

    // 收藏

    private void ShouCangloaddate() {
        // This load shows no progress dialog, unlike the other two loaders.
        if (NetworkUtil.isOnline(getActivity())) {
            AsyncHttpClient httpClient = new AsyncHttpClient();
            RequestParams params = new RequestParams();
            params.put("catid", 11);
            params.put("username", SharedPreferencesConfig.getStringConfig(getActivity(), "username"));
            // Same parameters as FaBuloaddate, sent to the member getsol action.
            httpClient.post("http://app.example/index.php?m=mmapi&c=member&a=getsol", params,
                    new AsyncHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers,
                                              byte[] responseBody) {

                            LogTools.showlog("myzhaopi收藏" + new String(responseBody));
                            if (!new String(responseBody).equals("")) {
                                try {
                                    JSONArray jsonArray = new JSONArray(new String(responseBody));
                                    intentData = new String[jsonArray.length()];
                                    arrayid = new int[jsonArray.length()];
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject jsonObject = jsonArray
                                                .getJSONObject(i);
                                        intentData[i] = jsonObject.toString();
                                        // Stores "colid" instead of "id", because deleDate sends
                                        // this value as "colid" when sc is true.
                                        arrayid[i] = jsonObject.getInt("colid");
                                        hanHashMap = new HashMap<String, String>();
                                        hanHashMap.put("chexin", jsonObject
                                                .getString("companyname"));
                                        hanHashMap.put("jiage", jsonObject
                                                .getString("title"));
                                        hanHashMap.put("time", jsonObject
                                                .getString("inputtime"));
                                        list.add(hanHashMap);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                // Uses the same adapter label as the other loaders.
                                lAdapter = new ListQiuZuAdapter(getActivity(),
                                        list, "招聘");
                                listQiuZu.setAdapter(lAdapter);
                            }

                        }

                        // Failure is ignored here; nothing is shown and the list stays empty.
                        @Override
                        public void onFailure(int statusCode, Header[] headers,
                                              byte[] responseBody, Throwable error) {
                        }
                    });
        }

    }

    /**
     * Progress dialog for the request that sends status "1".
     */
    MyProgerssDialog myProgerssDialog2;

    private void ShengKeloaddate() {
        if (NetworkUtil.isOnline(getActivity())) {
            myProgerssDialog2 = new MyProgerssDialog(getActivity());
            myProgerssDialog2.SetMessage("加载中...");
            AsyncHttpClient httpClient = new AsyncHttpClient();
            RequestParams params = new RequestParams();
            params.put("catid", 11);
            // The only parameter that differs from FaBuloaddate, which posts to the same get_zparc
            // endpoint.
            params.put("status", "1");
            params.put("username", SharedPreferencesConfig.getStringConfig(getActivity(), "username"));
            httpClient.post("http://app.example/index.php?m=mmapi&c=sale&a=get_zparc", params,
                    new AsyncHttpResponseHandler() {
                        @Override
                        public void onStart() {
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
                                    JSONArray jsonArray = new JSONArray(new String(responseBody));
                                    intentData = new String[jsonArray.length()];
                                    arrayid = new int[jsonArray.length()];
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject jsonObject = jsonArray
                                                .getJSONObject(i);
                                        intentData[i] = jsonObject.toString();
                                        // The row's "id" is kept, so a delete from this list goes
                                        // to del_zp with the "id" key.
                                        arrayid[i] = jsonObject.getInt("id");
                                        hanHashMap = new HashMap<String, String>();
                                        hanHashMap.put("chexin", jsonObject
                                                .getString("companyname"));
                                        hanHashMap.put("jiage", jsonObject
                                                .getString("title"));
                                        hanHashMap.put("time", jsonObject
                                                .getString("inputtime"));
                                        list.add(hanHashMap);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                // Same row shape and adapter as the other loaders, so taps and
                                // long presses work the same here.
                                lAdapter = new ListQiuZuAdapter(getActivity(),
                                        list, "招聘");
                                listQiuZu.setAdapter(lAdapter);
                            }

                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers,
                                              byte[] responseBody, Throwable error) {
                            // Only the dialog is closed on failure; no message appears.
                            myProgerssDialog2.dismissDialog();
                        }
                    });
        }
    }
}

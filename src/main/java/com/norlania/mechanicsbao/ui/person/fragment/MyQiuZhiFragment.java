/*
 * Shows a list of entries fetched from a server and lets the user open or delete them; the "ss"
 * fragment argument picks which of three POST loaders fills it. Each loader fills three parallel
 * structures: list (row maps for ListQiuZuAdapter), intentData (each entry's JSON text) and
 * arrayid (the id used for deletion), so list position i matches index i in both arrays. A tap
 * opens IndexZhaoPingInfo with that entry's JSON. A long press stores the position in listitme and
 * asks for confirmation, and deleDate then posts the id and, on success, removes that position
 * from all three structures. sc is true only in the collection mode and decides which delete
 * endpoint and parameter name are used.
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
import com.norlania.mechanicsbao.ui.index.info.IndexZhaoPingInfo;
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

public class MyQiuZhiFragment extends BaseFragment {
    /**
     * Log tag used by the Log.i calls in onCreateView.
     */
    private String TAG = "MyQiuZuFragment";
    private View homeView;
    private ListView listQiuZu;
    /**
     * Row data handed to ListQiuZuAdapter; each map carries the keys "chexin", "jiage" and "time",
     * and deleDate removes from it by position.
     */
    private List<HashMap<String, String>> list;
    /**
     * JSON text of each entry, index-aligned with list; passed whole to the detail screen on tap.
     */
    private String[] intentData;
    /**
     * Server id of each entry, index-aligned with list; read from "colid" in the collection mode
     * and from "id" otherwise.
     */
    private int[] arrayid;
    /**
     * listitme holds the position of the last long press; deleDate reads it both when building the
     * request and again in its success callback.
     */
    private int id, listitme;
    /**
     * One progress dialog per request kind: the published loader, the status loader and deletion;
     * the collection loader shows none.
     */
    MyProgerssDialog myProgerssDialog, myProgerssDialog2, myProgerssDialog4;
    /**
     * Reassigned to a new map for every parsed entry, so each row owns its own map.
     */
    private HashMap<String, String> hanHashMap;
    private ListQiuZuAdapter lAdapter;
    /**
     * Set only by the collection branch in onCreateView, before any delete can run.
     */
    boolean sc = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Log.i(TAG, "--alex--view我要求职MyQiuZhiFragment");
        homeView = inflater.inflate(R.layout.fragment_woyaoqiuzhi, null);
        // Must run before the loaders, because they append to list and set the adapter on
        // listQiuZu, both created here.
        ininView();

        // The checks are independent ifs on distinct literals, so at most one loader runs; any
        // other "ss" value leaves the list empty.
        Bundle args = getArguments();
        if (args.getString("ss").equals("我是发布")) {
            FaBuloaddate();
        }
        if (args.getString("ss").equals("我是收藏")) {
            sc = true;
            ShouCangloaddate();
        }
        if (args.getString("ss").equals("我是审核")) {
            ShengKeloaddate();
        }
        Log.i(TAG, "----view" + args.getString("ss"));
        return homeView;
    }

    // 控件初始化
    public void ininView() {
        listQiuZu = (ListView) homeView.findViewById(R.id.listview_qiuzu);
        // Created once per view; every loader appends to this same list.
        list = new ArrayList<HashMap<String, String>>();

        listQiuZu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent mIntentZhaoPinInfo = new Intent(getActivity(), IndexZhaoPingInfo.class);
                // position indexes intentData directly, which relies on intentData having the same
                // order as the rows built in the loaders.
                mIntentZhaoPinInfo.putExtra("date", intentData[position]);
                startActivity(mIntentZhaoPinInfo);
            }
        });

        listQiuZu.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Saved in a field because the dialog's click callback, and the network callback
                // after it, run later.
                listitme = position;
                // Choices come from the R.array.dele resource; only index 0 starts a deletion, and
                // any other choice just closes the dialog.
                new AlertDialog.Builder(getActivity()).setTitle("是否要删除？").setItems(R.array.dele, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                deleDate();
                                break;
                        }
                    }
                }).create().show();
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
            AsyncHttpClient client = new AsyncHttpClient();
            RequestParams params = new RequestParams();
            // The collection mode sends the stored id as "colid" to del_sol; the other modes send
            // it as "id" to del_yp, matching the field each loader read it from.
            if (sc) {
                params.put("colid", arrayid[listitme]);
            } else {
                params.put("id", arrayid[listitme]);
            }
            client.post(sc ? "http://app.example/index.php?m=mmapi&c=member&a=del_sol" : "http://app.example/index.php?m=mmapi&c=sale&a=del_yp", params, new AsyncHttpResponseHandler() {
                @Override
                public void onStart() {
                    super.onStart();
                    // Dialog is shown when the request starts and dismissed first thing in both
                    // outcome callbacks.
                    myProgerssDialog4.showDialog();
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    myProgerssDialog4.dismissDialog();
                    LogTools.showlog("dele--" + new String(responseBody));
                    // An empty body does nothing further: no toast and no change to the list.
                    if (!new String(responseBody).equals("")) {
                        try {
                            JSONObject jsonObject = new JSONObject(new String(responseBody));
                            // A "state" of 1 counts as a successful delete; any other value shows
                            // the failure toast and leaves the data untouched.
                            if (jsonObject.getInt("state") == 1) {
                                // Uses List.remove(int), removing by position rather than by
                                // value.
                                list.remove(listitme);
                                // keep ids and item data aligned with the list positions
                                int[] newIds = new int[arrayid.length - 1];
                                String[] newData = new String[intentData.length - 1];
                                // Example: arrayid {7, 8, 9, 10} with listitme 1 copies index 0 to
                                // newIds[0], then indices 2 and 3 to newIds[1] and newIds[2],
                                // giving {7, 9, 10}; intentData is shortened the same way.
                                System.arraycopy(arrayid, 0, newIds, 0, listitme);
                                System.arraycopy(arrayid, listitme + 1, newIds, listitme, arrayid.length - listitme - 1);
                                System.arraycopy(intentData, 0, newData, 0, listitme);
                                System.arraycopy(intentData, listitme + 1, newData, listitme, intentData.length - listitme - 1);
                                arrayid = newIds;
                                intentData = newData;
                                // Refreshes the rows only after list and both arrays are
                                // realigned, so a later tap or long press maps to the right entry.
                                lAdapter.notifyDataSetChanged();
                                LogTools.showToast(getActivity(), "删除成功！");
                            } else {
                                LogTools.showToast(getActivity(), "删除失败！");
                            }
                        } catch (JSONException e) {
                            // Reached when the body is not a JSON object or lacks an integer
                            // "state"; the data is left unchanged.
                            e.printStackTrace();
                            LogTools.showToast(getActivity(), "删除失败！");
                        }

                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    myProgerssDialog4.dismissDialog();
                    // Network or HTTP error: same failure toast as a rejected delete.
                    LogTools.showToast(getActivity(), "删除失败！");
                }
            });
        }
    }

    private void FaBuloaddate() {
        if (NetworkUtil.isOnline(getActivity())) {
            myProgerssDialog = new MyProgerssDialog(getActivity());
            myProgerssDialog.SetMessage("加载中...");
            AsyncHttpClient client = new AsyncHttpClient();
            RequestParams params = new RequestParams();
            // All three loaders send catid 10 and the username stored in shared preferences.
            params.put("catid", 10);
            params.put("username", SharedPreferencesConfig.getStringConfig(getActivity(), "username"));
            client.post("http://app.example/index.php?m=mmapi&c=sale&a=get_yp", params, new AsyncHttpResponseHandler() {
                @Override
                public void onStart() {
                    super.onStart();
                    myProgerssDialog.showDialog();
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    myProgerssDialog.dismissDialog();
                    LogTools.showlog("3求租嘻" + new String(responseBody));
                    if (!new String(responseBody).equals("")) {
                        try {
                            // The body is expected to be a top-level JSON array of entry objects.
                            JSONArray jsonArray = new JSONArray(new String(responseBody));
                            // Arrays are sized to this response and replace any earlier ones.
                            intentData = new String[jsonArray.length()];
                            arrayid = new int[jsonArray.length()];
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                intentData[i] = jsonObject.toString();
                                // This "id" is what deleDate sends to del_yp for this row.
                                arrayid[i] = jsonObject.getInt("id");
                                hanHashMap = new HashMap<String, String>();
                                // Row keys map to the entry fields "jobtype", "name" and
                                // "inputtime", in that order.
                                hanHashMap.put("chexin", jsonObject.getString("jobtype"));
                                hanHashMap.put("jiage", jsonObject.getString("name"));
                                hanHashMap.put("time", jsonObject.getString("inputtime"));
                                list.add(hanHashMap);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // A new adapter is built on every non-empty response.
                        lAdapter = new ListQiuZuAdapter(getActivity(), list, "");
                        listQiuZu.setAdapter(lAdapter);
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    // On failure only the dialog is closed; the list stays as it was.
                    myProgerssDialog.dismissDialog();
                }
            });
        }
    }

    private void ShouCangloaddate() {
        if (NetworkUtil.isOnline(getActivity())) {
            // Unlike the other loaders, this one shows no progress dialog.
            AsyncHttpClient client = new AsyncHttpClient();
            RequestParams params = new RequestParams();
            params.put("catid", 10);
            params.put("username", SharedPreferencesConfig.getStringConfig(getActivity(), "username"));
            client.post("http://app.example/index.php?m=mmapi&c=member&a=getsol", params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    LogTools.showlog("myqiuzhi收藏" + new String(responseBody));
                    if (!new String(responseBody).equals("")) {
                        try {
                            JSONArray jsonArray = new JSONArray(new String(responseBody));
                            intentData = new String[jsonArray.length()];
                            arrayid = new int[jsonArray.length()];
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                intentData[i] = jsonObject.toString();
                                // Stores "colid" rather than "id", because in this mode deleDate
                                // posts the value as "colid".
                                arrayid[i] = jsonObject.getInt("colid");
                                hanHashMap = new HashMap<String, String>();
                                hanHashMap.put("chexin", jsonObject.getString("jobtype"));
                                hanHashMap.put("jiage", jsonObject.getString("name"));
                                hanHashMap.put("time", jsonObject.getString("inputtime"));
                                list.add(hanHashMap);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        lAdapter = new ListQiuZuAdapter(getActivity(), list, "");
                        listQiuZu.setAdapter(lAdapter);
                    }
                }

                // Failures are ignored here; the list simply stays empty.
                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

                }
            });
        }
    }

    private void ShengKeloaddate() {
        if (NetworkUtil.isOnline(getActivity())) {
            myProgerssDialog2 = new MyProgerssDialog(getActivity());
            myProgerssDialog2.SetMessage("加载中...");
            AsyncHttpClient client = new AsyncHttpClient();
            RequestParams params = new RequestParams();
            params.put("catid", 10);
            // Same endpoint as FaBuloaddate; the only extra parameter is status "1".
            params.put("status", "1");
            params.put("username", SharedPreferencesConfig.getStringConfig(getActivity(), "username"));
            client.post("http://app.example/index.php?m=mmapi&c=sale&a=get_yp", params, new AsyncHttpResponseHandler() {
                @Override
                public void onStart() {
                    super.onStart();
                    myProgerssDialog2.showDialog();
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    myProgerssDialog2.dismissDialog();
                    LogTools.showlog("" + new String(responseBody));
                    if (!new String(responseBody).equals("")) {
                        try {
                            JSONArray jsonArray = new JSONArray(new String(responseBody));
                            intentData = new String[jsonArray.length()];
                            arrayid = new int[jsonArray.length()];
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                intentData[i] = jsonObject.toString();
                                // Stored as "id", so deletion from this mode goes to del_yp like
                                // the published mode.
                                arrayid[i] = jsonObject.getInt("id");
                                hanHashMap = new HashMap<String, String>();
                                hanHashMap.put("chexin", jsonObject.getString("jobtype"));
                                hanHashMap.put("jiage", jsonObject.getString("name"));
                                hanHashMap.put("time", jsonObject.getString("inputtime"));
                                list.add(hanHashMap);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Same row building and adapter setup as the other two loaders.
                        lAdapter = new ListQiuZuAdapter(getActivity(), list, "");
                        listQiuZu.setAdapter(lAdapter);
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    // On failure only the dialog is closed; nothing is shown to the user.
                    myProgerssDialog2.dismissDialog();
                }
            });
        }
    }
}

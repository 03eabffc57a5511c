/*
 * Collects a machine-for-sale listing from a form and posts it to a web service. Tapping the
 * brand, model, machine type, use or condition field stores a code from 1 to 5 in catnua and opens
 * a drop-down list. Brand and model lists are loaded from the server's category endpoint, and the
 * other three are built from fixed names. onItemClick reads catnua to find which list the tapped
 * row came from, copies the row's name into the field, and for brand and model also keeps the
 * row's catid. City and production year come from their own pop-ups, confirmed through the
 * btnpopsave and submit clicks. The submit button runs check and calls PostNetDate only when it
 * passes; PostNetDate sends every field together with the brand catid and the stored username.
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

public class ReleaseMaiCar extends BaseActivity {

    private EditText tvxh, edtime, edjiage, edpeople, edphone, edXuqiu;
    private MyPopWindos selectPicPopupWindow;
    private TextView tvCity, tvnianfeng, tvleixing, tvchekuang, tvyongtu, tvpp;
    private ImageView tvHeadLeft;
    private TextView tvHeadCent;
    private TextView tvHeadrigth;
    private Button btnTijiao;
    /**
     * Category id of the chosen brand row; getXh sends it as the parent id when loading models,
     * and PostNetDate sends it as the listing's catid.
     */
    private String catid;
    /**
     * Category id of the chosen model row, set in onItemClick.
     */
    private String xhcatid;
    /**
     * Which drop-down is open: 1 brand, 2 model, 3 use, 4 condition, 5 machine type. onClick sets
     * it before a list is shown and onItemClick resets it to 0, so a row tap while it is 0 changes
     * no field.
     */
    private int catnua = 0;
    /**
     * Each list row is a map with "name" and, for the server-loaded lists, "catid"; the position
     * passed to onItemClick indexes straight into the list of the open drop-down.
     */
    List<HashMap<String, Object>> listping = new ArrayList<>();
    List<HashMap<String, Object>> listxing = new ArrayList<>();
    List<HashMap<String, Object>> listchegkuang = new ArrayList<>();
    List<HashMap<String, Object>> listyongtu = new ArrayList<>();
    List<HashMap<String, Object>> listleixing = new ArrayList<>();
    /**
     * One pop-up per list, kept so onItemClick can dismiss the one that is showing.
     */
    PopwindosPP popwindosPP, popwindosPP2, popwindosPP3, popwindosPP4, popwindosPP5;
    /**
     * The first dialog covers submission and the second covers brand loading; they are separate
     * because their callbacks dismiss them independently.
     */
    MyProgerssDialog myProgerssDialog, myProgerssDialog2;
    SelectBirthday birth;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A window feature must be requested before content is set, so this comes ahead of
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        //设置窗口布局
        setContentView(R.layout.activity_release_maicar);
        // Must run after setContentView, because findViewById looks up views in the layout just
        // set.
        inintView();
    }

    /**
     * Walks the required fields in a fixed order and returns true only if all of them pass: work
     * time is non-empty, and brand, model, machine type, year and city are filled. The phone must
     * be non-empty and accepted by CheckPhone, and the contact name must be non-empty. Price,
     * condition, use and description are optional. The first failure stops the walk, so with an
     * empty work time the phone is never examined.
     */
    private boolean check() {

        boolean flag = false;
        if (!edtime.getText().toString().equals("")) {
            // "请选择" is the text these picker fields show until a choice is made, so matching it
            // counts as unfilled.
            if (!tvpp.getText().toString().equals("请选择")) {
                if (!tvxh.getText().toString().equals("")) {
                    if (!tvleixing.getText().toString().equals("请选择")) {
                        if (!tvnianfeng.getText().toString().equals("请选择")) {
                            if (!tvCity.getText().toString().equals("请选择")) {
                                if (!edphone.getText().toString().equals("")) {
                                    if (CheckPhone(edphone)) {
                                        if (!edpeople.getText().toString().equals("")) {
                                            flag = true;
                                        }
                                    } else {
                                        // A phone that CheckPhone rejects is cleared so the user
                                        // must retype it, and check still returns false.
                                        edphone.setText("");
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return flag;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        super.onItemClick(parent, view, position, id);
        LogTools.showlog("list");
        switch (parent.getId()) {
            case R.id.list:
                LogTools.showlog("listdfa");
                switch (catnua) {
                    case 1:
                        LogTools.showlog("list2");
                        popwindosPP.dismiss();
                        // Appending "" turns the stored Object into text, so a numeric catid from
                        // the JSON becomes, for example, "5".
                        catid = listping.get(position).get("catid") + "";
                        tvpp.setText(listping.get(position).get("name") + "");
                        break;
                    case 2:
                        LogTools.showlog("list3");
                        xhcatid = listxing.get(position).get("catid") + "";
                        tvxh.setText(listxing.get(position).get("name") + "");
                        popwindosPP2.dismiss();
                        break;
                    case 3:
                        popwindosPP3.dismiss();
                        tvyongtu.setText(listyongtu.get(position).get("name") + "");
                        break;
                    case 4:
                        popwindosPP4.dismiss();
                        tvchekuang.setText(listchegkuang.get(position).get("name") + "");
                        break;
                    case 5:
                        popwindosPP5.dismiss();
                        tvleixing.setText(listleixing.get(position).get("name") + "");
                        break;
                }
                // Reset so a later tap on a stale list cannot write into the wrong field.
                catnua=0;
                break;
        }
    }

    /**
     * Rebuilds listping before each request so repeated taps do not add duplicate rows. When
     * online, it shows a loading dialog and posts the fixed parent catid; the reply is read as a
     * JSON array of objects with catname and catid. When offline nothing happens and no message is
     * shown.
     */
    private void getPP() {
        listping = new ArrayList<>();
        if (NetworkUtil.isOnline(this)) {
            myProgerssDialog2 = new MyProgerssDialog(this);
            myProgerssDialog2.SetMessage("加载中...");
            myProgerssDialog2.showDialog();

            AsyncHttpClient httpClient = new AsyncHttpClient();
            RequestParams params = new RequestParams();
            params.put("catid", 13);
            httpClient.post("http://service.example/index.php?m=mmapi&c=index&a=get_cat", params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    myProgerssDialog2.dismissDialog();
                    LogTools.showlog("neiyi"+new String(responseBody));
                    // An empty body skips parsing, but the pop-up below still opens with an empty
                    // list.
                    if (!new String(responseBody).equals("")) {
                        try {
                            JSONObject jsonObject1;
                            // If a JSONException is thrown partway through the array, rows parsed
                            // before it stay in listping and the pop-up still opens with them.
                            JSONArray jsonArray = new JSONArray(new String(responseBody));
                            for (int j = 0; j < jsonArray.length(); j++) {
                                jsonObject1 = jsonArray.getJSONObject(j);
                                HashMap<String, Object> map = new HashMap<>();
                                map.put("name", jsonObject1.get("catname"));
                                map.put("catid", jsonObject1.get("catid"));
                                listping.add(map);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    popwindosPP = new PopwindosPP(ReleaseMaiCar.this, ReleaseMaiCar.this, ReleaseMaiCar.this, listping);
                    popwindosPP.showAsDropDown(tvpp, 1, 80);


                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    LogTools.showlog("失败");
                    // On failure only the dialog is closed; no list opens and catnua stays 1.
                    myProgerssDialog2.dismissDialog();
                }
            });
        }
    }

    /**
     * Works like getPP for models, but sends the catid stored when a brand row was picked as the
     * parent id. It shows no loading dialog and ignores failures.
     */
    private void getXh() {
        if (NetworkUtil.isOnline(this)) {
            listxing = new ArrayList<>();
            AsyncHttpClient client = new AsyncHttpClient();
            RequestParams params = new RequestParams();
            params.put("catid", catid);
            client.post("http://service.example/index.php?m=mmapi&c=index&a=get_cat", params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    LogTools.showlog("neiyi"+new String(responseBody));
                    if (!new String(responseBody).equals("")) {
                        try {
                            JSONObject jsonObject1;
                            JSONArray jsonArray = new JSONArray(new String(responseBody));
                            for (int j = 0; j < jsonArray.length(); j++) {
                                jsonObject1 = jsonArray.getJSONObject(j);
                                HashMap<String, Object> map = new HashMap<>();
                                map.put("name", jsonObject1.get("catname"));
                                map.put("catid", jsonObject1.get("catid"));
                                listxing.add(map);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    popwindosPP2 = new PopwindosPP(ReleaseMaiCar.this, ReleaseMaiCar.this, ReleaseMaiCar.this, listxing);
                    popwindosPP2.showAsDropDown(tvpp, 1, 80);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

                }
            });
        }
    }

    /**
     * Binds the views and registers this activity as click listener for the header, the submit
     * button and each field that opens a picker. Work time, price, contact, phone and description
     * get no listener and are typed directly. The header shows the back icon and hides the
     * right-hand text.
     */
    private void inintView() {
        tvCity = (TextView) findViewById(R.id.tvcity);
        tvCity.setOnClickListener(this);
        tvHeadLeft = (ImageView) findViewById(R.id.head_left);
        tvHeadCent = (TextView) findViewById(R.id.head_cent);
        tvHeadrigth = (TextView) findViewById(R.id.head_right);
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
        tvxh.setOnClickListener(this);
        edtime = (EditText) findViewById(R.id.edtimenum);
        tvnianfeng = (TextView) findViewById(R.id.tvnianfeng);
        tvnianfeng.setOnClickListener(this);
        edjiage = (EditText) findViewById(R.id.edjiage);
        edpeople = (EditText) findViewById(R.id.edpeople);
        edphone = (EditText) findViewById(R.id.edphone);
        edXuqiu = (EditText) findViewById(R.id.ed_xuqiu);
        tvyongtu = (TextView) findViewById(R.id.tvyongtu);
        tvchekuang = (TextView) findViewById(R.id.tvchekuang);
        tvleixing = (TextView) findViewById(R.id.tvleixing);
        tvleixing.setOnClickListener(this);
        tvyongtu.setOnClickListener(this);
        tvchekuang.setOnClickListener(this);

    }

    /**
     * Sends each field's displayed text as is, so an optional picker that was never used is sent
     * with whatever text it holds. Only a reply with state 1 shows the success toast and closes
     * the activity. Any other state, an empty body or unparsable JSON leaves the form open with no
     * message.
     */
    private void PostNetDate() {
        if (NetworkUtil.isOnline(this)) {
            myProgerssDialog = new MyProgerssDialog(ReleaseMaiCar.this);
            myProgerssDialog.SetMessage("加载中...");
            myProgerssDialog.showDialog();
            AsyncHttpClient client = new AsyncHttpClient();
            RequestParams params = new RequestParams();
            params.put("brand", tvpp.getText().toString());
            params.put("version", tvxh.getText().toString());
            params.put("worktime", edtime.getText().toString());
            params.put("place", tvCity.getText().toString());
            params.put("madetime", tvnianfeng.getText().toString());
            params.put("price", edjiage.getText().toString());
            params.put("contacts", edpeople.getText().toString());
            params.put("phone", edphone.getText().toString());
            params.put("conditions", tvchekuang.getText().toString());
            params.put("application", tvyongtu.getText().toString());
            params.put("description", edXuqiu.getText().toString());
            // This is the brand's category id, not the model's.
            params.put("catid", catid);
            // The username is read from shared preferences under the key "username".
            params.put("username", SharedPreferencesConfig.getStringConfig(this, "username"));
            params.put("cartype", tvleixing.getText().toString());

            client.post("http://service.example/index.php?m=mmapi&c=sale&a=sell_publish", params, new AsyncHttpResponseHandler() {
                @Override
                public void onStart() {
                    super.onStart();

                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    LogTools.showlog("--"+new String(responseBody));
                    myProgerssDialog.dismissDialog();
                    if (!new String(responseBody).equals("")) {
                        try {
                            JSONObject object = new JSONObject(new String(responseBody));
                            // getInt throws JSONException when state is missing or not numeric,
                            // and the catch below handles it.
                            if (object.getInt("state") == 1) {
                                LogTools.showToast(ReleaseMaiCar.this, "发布成功！等待审核！");
                                finish();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    // On network failure the dialog closes, the form stays and no message is
                    // shown.
                    myProgerssDialog.dismissDialog();
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tvleixing:
                // The machine type list is rebuilt from seven fixed names on every tap, so it
                // never grows.
                catnua = 5;
                listleixing = new ArrayList<>();
                HashMap<String, Object> map9 = new HashMap<>();
                map9.put("name", "大型挖掘机");
                listleixing.add(map9);
                HashMap<String, Object> map10 = new HashMap<>();
                map10.put("name", "小型挖掘机");
                listleixing.add(map10);
                HashMap<String, Object> map12 = new HashMap<>();
                map12.put("name", "装载机");
                listleixing.add(map12);
                HashMap<String, Object> map13 = new HashMap<>();
                map13.put("name", "推土机");
                listleixing.add(map13);
                HashMap<String, Object> map14 = new HashMap<>();
                map14.put("name", "起重机");
                listleixing.add(map14);
                HashMap<String, Object> map15 = new HashMap<>();
                map15.put("name", "混凝土设备");
                listleixing.add(map15);
                HashMap<String, Object> map16 = new HashMap<>();
                map16.put("name", "其他");
                listleixing.add(map16);
                popwindosPP5 = new PopwindosPP(ReleaseMaiCar.this, ReleaseMaiCar.this, ReleaseMaiCar.this, listleixing);
                // All of these drop-downs are anchored under tvpp at offset (1, 80), whichever
                // field was tapped.
                popwindosPP5.showAsDropDown(tvpp, 1, 80);
                LogTools.showlog("/车况");
                break;
            case R.id.tvpp:
                catnua = 1;
                getPP();
                break;
            case R.id.tvxh:
                catnua = 2;
                getXh();
                break;
            case R.id.tvcity:

                selectPicPopupWindow = new MyPopWindos(ReleaseMaiCar.this, ReleaseMaiCar.this);
                selectPicPopupWindow.showAsDropDown(tvCity, 1, 80);

                break;
            case R.id.head_left:

                onBackPressed();
                break;
            case R.id.tvnianfeng:
                LogTools.showlog("nianhfe");
                birth = new SelectBirthday(ReleaseMaiCar.this, this);
                birth.showAtLocation(tvnianfeng, Gravity.BOTTOM, 0, 0);
                break;
            case R.id.btnpopsave:
                // Skips the save unless a city pop-up exists and is showing, so a stray btnpopsave
                // click cannot read an absent pop-up.
                if (selectPicPopupWindow == null || !selectPicPopupWindow.isShowing()) break;
                tvCity.setText(selectPicPopupWindow.getcity());
                selectPicPopupWindow.dismiss();
                break;
            case R.id.submit:
                // Copies the date chosen in SelectBirthday into the year field; birth is set by an
                // earlier tvnianfeng tap.
                tvnianfeng.setText(birth.getTimeDate());
                birth.dismiss();
                break;
            case R.id.btntijiao:

                if (check())
                    PostNetDate();
                else
                    LogTools.showToast(ReleaseMaiCar.this, "信息请填写完整");
                break;
            case R.id.tvyongtu:
                // The use list has four fixed names and is rebuilt on each tap.
                catnua = 3;
                listyongtu = new ArrayList<>();
                HashMap<String, Object> map = new HashMap<>();
                map.put("name", "用途不确定");
                listyongtu.add(map);
                HashMap<String, Object> map1 = new HashMap<>();
                map1.put("name", "租赁设备");
                listyongtu.add(map1);
                HashMap<String, Object> map2 = new HashMap<>();
                map2.put("name", "自用设备");
                listyongtu.add(map2);
                HashMap<String, Object> map3 = new HashMap<>();
                map3.put("name", "矿山设备");
                listyongtu.add(map3);
                popwindosPP3 = new PopwindosPP(ReleaseMaiCar.this, ReleaseMaiCar.this, ReleaseMaiCar.this, listyongtu);
                popwindosPP3.showAsDropDown(tvpp, 1, 80);
                LogTools.showlog("用途");
                break;
            case R.id.tvchekuang:
                // The condition list has three fixed names and is rebuilt on each tap.
                catnua = 4;
                listchegkuang = new ArrayList<>();
                HashMap<String, Object> map5 = new HashMap<>();
                map5.put("name", "一般");
                listchegkuang.add(map5);
                HashMap<String, Object> map8 = new HashMap<>();
                map8.put("name", "良好");
                listchegkuang.add(map8);
                HashMap<String, Object> map7 = new HashMap<>();
                map7.put("name", "较好");
                listchegkuang.add(map7);

                popwindosPP4 = new PopwindosPP(ReleaseMaiCar.this, ReleaseMaiCar.this, ReleaseMaiCar.this, listchegkuang);
                popwindosPP4.showAsDropDown(tvpp, 1, 80);
                LogTools.showlog("/车况");
                break;
        }
    }


}

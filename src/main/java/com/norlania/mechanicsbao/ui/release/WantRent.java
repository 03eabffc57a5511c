/*
 * A form screen for publishing a rental request for construction equipment, with fields for city,
 * brand, model, equipment type, contact person, phone and a free-text need. Tapping a field opens
 * a popup picker. The field catnua records which picker is open, so the shared onItemClick handler
 * can write the chosen row into the matching field and close the right popup. The submit button
 * runs check() and, if it passes, PostNetDate() posts every field to the publish endpoint. The
 * activity closes only when the server answers with state 1. The city can also arrive as a result
 * from another activity through onActivityResult.
 */
package com.norlania.mechanicsbao.ui.release;

import android.content.Intent;
import android.os.Bundle;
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

public class WantRent extends BaseActivity {

    /**
     * Request code handled in onActivityResult; a result under this code is used only when
     * resultCode is 101 and the Intent carries a "poinfo" extra.
     */
    private static final int TAKE_CITY = 2;
    /**
     * 城市
     */
    private TextView tvCity;
    /**
     * 返回按钮图片
     */
    private ImageView tvHeadLeft;

    private TextView tvHeadCent;
    /**
     * 求租需求输入框
     */
    private EditText tvxuqiu;
    /**
     * 品牌选择 年份选择 设备类型选择
     */
    private TextView tvpp, tvnianfeng, tvleixing;
    /**
     * 求租的型号
     */
    private EditText tvxh;
    /**
     * Date picker read by the R.id.submit click, which copies its getTimeDate() into tvnianfeng
     * and then dismisses it.
     */
    SelectBirthday birth;
    /**
     * 二级pp的选框
     */
    PopwindosPP popwindosPP;
    /**
     * The pickers are keyed by catnua: popwindosPP for 1 (brand), popwindosPP2 for 2 (model),
     * popwindosPP3 and popwindosPP4 for 3 and 4, and popwindosPP5 for 5 (type).
     */
    PopwindosPP popwindosPP2;
    PopwindosPP popwindosPP3;
    PopwindosPP popwindosPP4;
    PopwindosPP popwindosPP5;
    /**
     * 二级pp 数据集合
     */
    List<HashMap<String, Object>> listCarType;
    /**
     * Rows backing the model picker; getXh replaces this list with a fresh one before each
     * request.
     */
    List<HashMap<String, Object>> listxing = new ArrayList<HashMap<String, Object>>();
    /**
     * Backing list for picker 3; nothing in this class fills it.
     */
    List<HashMap<String, Object>> listchegkuang = new ArrayList<HashMap<String, Object>>();
    /**
     * Backing list for picker 4; nothing in this class fills it.
     */
    List<HashMap<String, Object>> listyongtu = new ArrayList<HashMap<String, Object>>();
    /**
     * Type picker rows; onClick clears and refills this list each time the type field is tapped,
     * so onItemClick positions always index the seven current entries.
     */
    List<HashMap<String, Object>> listleixing = new ArrayList<HashMap<String, Object>>();
    /**
     * 标记当前弹出的选择类型
     */
    private int catnua = 0;
    /**
     * 联系人，联系电话
     */
    private EditText edpeople, edphone;

    /**
     * 选择城市的弹窗
     */
    private MyPopWindos selectPicPopupWindow;
    /**
     * 提交信息按钮
     */
    private Button btnTiJiao;
    /**
     * 提交信息的进度条
     */
    MyProgerssDialog myProgerssDialog;
    /**
     * 代表品牌集合的返回值
     */
    private String res;
    /**
     * 品牌id
     */
    private String catid = "59";
    /**
     * Loading dialog for getPP. It is created in onCreate after inintView, and onBackPressed
     * dismisses it before leaving.
     */
    MyProgerssDialog myProgerssDialog2;

    /**
     * 获取定位信息 用于获取城市名称
     */
    private PoiInfo po;

    /**
     * Sets the layout, applies the translucent status bar to the head view, wires the views, then
     * creates the loading dialog.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mychuzu);
        MechanicsApplication.getInstance().setTranslucentStatus(this, findViewById(R.id.head));
        inintView();
        myProgerssDialog2 = new MyProgerssDialog(this);
    }

    /**
     * 根据 catnua 判断选择的是品牌/型号/类型等，对对应的 view 进行操作
     * @param parent pp的容器LISTVIEW
     */

    public void onItemClick(AdapterView<?> parent, View view,
                            int position, long id) {
        // Only clicks from the list with id R.id.list are handled. The position indexes the same
        // list that the open picker was built from, so each case must read from its own list.
        super.onItemClick(parent, view, position, id);
        switch (parent.getId()) {
            case R.id.list:
                switch (catnua) {
                    case 1:
                        popwindosPP.dismiss();
                        // Brand rows loaded from wantCar.json carry an "id" key. That id replaces
                        // the default catid "59" and is later sent as the catid parameter on
                        // submit.
                        catid = listCarType.get(position).get("id") + "";
                        tvpp.setText(listCarType.get(position).get("name") + "");
                        break;
                    case 2:
                        // The model row's name goes into an EditText, so the user can still edit
                        // it by hand after choosing.
                        tvxh.setText(listxing.get(position).get("name") + "");
                        popwindosPP2.dismiss();
                        break;
                    case 3:
                        // Pickers 3 and 4 only close; they write no field.
                        popwindosPP3.dismiss();
                        break;
                    case 4:
                        popwindosPP4.dismiss();
                        break;
                    case 5:
                        popwindosPP5.dismiss();
                        tvleixing.setText(listleixing.get(position).get("name") + "");
                        break;

                }
                // Reset so that no picker is considered open until the next tap sets catnua again.
                catnua = 0;
                break;
        }
    }

    /**
     * 检查信息是否输入完整
     * @return 判断是否输入完整
     */
    private boolean check() {
        // Returns true only when the city, brand and type no longer show the placeholder "请选择",
        // the contact name and phone are non-empty, and CheckPhone accepts the phone field.
        boolean flag = false;
        if (!tvCity.getText().toString().equals("请选择")
                && !tvpp.getText().toString().equals("请选择")
                && !tvleixing.getText().toString().equals("请选择")
                && !edphone.getText().toString().equals("")
                && !edpeople.getText().toString().equals("")) {
            // When CheckPhone rejects the number, the phone field is cleared and false is
            // returned, so the submit click shows the incomplete-input toast.
            if (!CheckPhone(edphone)) {
                edphone.setText("");
                flag = false;

            } else {
                flag = true;
            }
        }
        return flag;
    }

    /**
     * 组件初始化
     * 注意点击事件监听
     */
    private void inintView() {
        // Finds each view and registers this activity as the click listener for every tappable
        // field and header button. That is why all taps arrive in onClick and are dispatched by
        // view id.
        tvCity = (TextView) findViewById(R.id.tvcity);
        tvCity.setOnClickListener(this);

        tvHeadLeft = (ImageView) findViewById(R.id.head_left);
        tvHeadCent = (TextView) findViewById(R.id.head_cent);
        tvHeadrigth = (TextView) findViewById(R.id.head_right);
        tvHeadCent.setOnClickListener(this);
        tvHeadLeft.setOnClickListener(this);
        tvHeadrigth.setOnClickListener(this);
        tvHeadLeft.setVisibility(View.VISIBLE);
        // The right header view still gets a listener but is hidden, so it takes no taps on this
        // screen.
        tvHeadrigth.setVisibility(View.INVISIBLE);
        tvHeadCent.setText("发布求租信息");
        btnTiJiao = (Button) findViewById(R.id.btntijiao);
        btnTiJiao.setOnClickListener(this);
        tvxuqiu = (EditText) findViewById(R.id.edxuqiu);
        tvpp = (TextView) findViewById(R.id.tvpp);
        tvpp.setOnClickListener(this);
        tvxh = (EditText) findViewById(R.id.tvxh);

        tvleixing = (TextView) findViewById(R.id.tvleixin);
        tvleixing.setOnClickListener(this);

        edpeople = (EditText) findViewById(R.id.edpeople);
        edphone = (EditText) findViewById(R.id.edphone);

    }

    private TextView tvHeadrigth;

    /**
     * Dispatches every registered click by view id. Some branches also set catnua, so the later
     * list click can be routed to the right picker.
     */
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {

            case R.id.tvpp:
                //检查品牌信息
                catnua = 1;
                // On the first tap res is null, so the check short-circuits before isEmpty() is
                // called on the still-null listCarType. The brand list is then read from the local
                // wantCar.json. Later taps reuse it unless it came back empty.
                if (res == null || listCarType.isEmpty()) {

                    res = Utils.readJsonBrand(this, "wantCar.json");
                    listCarType = Utils.readJson(res);
                }

                // A new popup is built on each tap, with this activity passed as the item listener
                // so that row clicks reach onItemClick with catnua = 1.
                popwindosPP = new PopwindosPP(this, WantRent.this, this,
                        listCarType, false);
                popwindosPP.showAsDropDown(tvpp, 1, 80);

                break;
            case R.id.tvleixin:
                catnua = 5;
                // Clearing before the seven adds keeps repeated opens from stacking duplicate
                // rows.
                listleixing.clear();
                HashMap<String, Object> has9 = new HashMap<String, Object>();
                has9.put("name", "大型挖掘机");
                listleixing.add(has9);
                has9 = new HashMap<String, Object>();
                has9.put("name", "小型挖掘机");
                listleixing.add(has9);
                has9 = new HashMap<String, Object>();
                has9.put("name", "装载机");
                listleixing.add(has9);
                has9 = new HashMap<String, Object>();
                has9.put("name", "推土机");
                listleixing.add(has9);
                has9 = new HashMap<String, Object>();
                has9.put("name", "起重机");
                listleixing.add(has9);
                has9 = new HashMap<String, Object>();
                has9.put("name", "混凝土设备");
                listleixing.add(has9);

                has9 = new HashMap<String, Object>();
                has9.put("name", "其他");
                listleixing.add(has9);
                popwindosPP5 = new PopwindosPP(this, WantRent.this, this,
                        listleixing, false);
                // Anchored to tvpp but placed at the bottom of the window rather than as a
                // dropdown.
                popwindosPP5.showAtLocation(tvpp, Gravity.BOTTOM, 0, 0);
                break;
            case R.id.tvcity:
                // The city popup's save button has id btnpopsave and is handled in the last case
                // below, which reads the chosen city back from this same instance.
                selectPicPopupWindow = new MyPopWindos(this, this);
                selectPicPopupWindow.showAsDropDown(tvCity, 1, 80);
                break;
            case R.id.btntijiao:
                // Submits only when check() passes; otherwise a toast reports that the input is
                // incomplete.
                if (check()) {//提交
                    PostNetDate();
                } else {//信息未填写完整
                    LogTools.showToast(this, "信息未填写完整！");
                }
                break;
            case R.id.head_left:
                this.onBackPressed();
                break;
            case R.id.submit:
                tvnianfeng.setText(birth.getTimeDate());
                birth.dismiss();
                break;
            case R.id.btnpopsave:
                // Copies the city only while the popup exists and is still showing, so a stray
                // save click with no open popup changes nothing.
                if (selectPicPopupWindow == null || !selectPicPopupWindow.isShowing()) break;
                tvCity.setText(selectPicPopupWindow.getcity());
                selectPicPopupWindow.dismiss();
                break;
        }
    }

    /**
     * Fetches the children of category 14 from the server and turns each JSON object into a row
     * with "name" and "catid" keys. It then shows them in the brand picker. Nothing happens when
     * offline.
     */
    private void getPP() {
        listCarType = new ArrayList<HashMap<String, Object>>();
        if (NetworkUtil.isOnline(this)) {
            AsyncHttpClient ahc = new AsyncHttpClient();
            RequestParams params = new RequestParams();
            myProgerssDialog2.SetMessage("");
            myProgerssDialog2.showDialog();
            params.put("catid", 14);
            ahc.post("http://api.example/index.php?m=mmapi&c=index&a=get_cat",
                    params, new AsyncHttpResponseHandler() {
                        public void onSuccess(int statusCode, Header[] headers,
                                              byte[] responseBody) {
                            myProgerssDialog2.dismissDialog();
                            LogTools.showlog("neiyi" + new String(responseBody));
                            // An empty body skips parsing, but the picker below is still shown,
                            // with an empty list.
                            if (new String(responseBody).equals("")) {
                            } else {
                                // If parsing fails partway, the rows added before the failure
                                // remain, and those are what the picker shows.
                                try {
                                    JSONArray ja = new JSONArray(new String(
                                            responseBody));
                                    for (int i = 0; i < ja.length(); i++) {
                                        JSONObject jo = ja.getJSONObject(i);
                                        HashMap<String, Object> has = new HashMap<String, Object>();
                                        has.put("name", jo.get("catname"));
                                        has.put("catid", jo.get("catid"));
                                        listCarType.add(has);

                                    }
                                } catch (JSONException e) {
                                }
                            }
                            popwindosPP = new PopwindosPP(WantRent.this,
                                    WantRent.this, WantRent.this, listCarType,
                                    false);

                            popwindosPP.showAsDropDown(tvpp, 1, 80);

                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers,
                                              byte[] responseBody, Throwable error) {
                            // On failure only the dialog is closed; no picker appears and
                            // listCarType is left as the empty list created at the start.
                            LogTools.showlog("失败");
                            myProgerssDialog2.dismissDialog();
                        }
                    });
        }

    }

    /**
     * Requests the children of the currently selected catid, for example "59" before any brand is
     * chosen. It fills listxing with name and catid rows and shows them in picker 2, placed at the
     * bottom centre.
     */
    private void getXh() {
        if (NetworkUtil.isOnline(this)) {
            listxing = new ArrayList<HashMap<String, Object>>();
            AsyncHttpClient ahc = new AsyncHttpClient();
            RequestParams params = new RequestParams();
            params.put("catid", catid);
            ahc.post("http://api.example/index.php?m=mmapi&c=index&a=get_cat",
                    params, new AsyncHttpResponseHandler() {
                        public void onSuccess(int statusCode, Header[] headers,
                                              byte[] responseBody) {

                            LogTools.showlog("neiyi" + new String(responseBody));
                            if (new String(responseBody).equals("")) {
                            } else {
                                try {
                                    JSONArray ja = new JSONArray(new String(
                                            responseBody));
                                    for (int i = 0; i < ja.length(); i++) {
                                        JSONObject jo = ja.getJSONObject(i);
                                        HashMap<String, Object> has = new HashMap<String, Object>();
                                        has.put("name", jo.get("catname"));
                                        has.put("catid", jo.get("catid"));
                                        listxing.add(has);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            popwindosPP2 = new PopwindosPP(WantRent.this,
                                    WantRent.this, WantRent.this, listxing,
                                    false);

                            popwindosPP2.showAtLocation(tvpp,
                                    Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,
                                    0, 0);
                        }

                        // A failed request shows nothing and leaves listxing empty.
                        @Override
                        public void onFailure(int statusCode, Header[] headers,
                                              byte[] responseBody, Throwable error) {
                        }
                    });
        }
    }

    /**
     * 提交信息的http请求
     */
    private void PostNetDate() {
        // Collects every form field into a POST to the publish endpoint. Offline, no request is
        // sent and the user gets no message.
        String pp = tvpp.getText().toString();

        // An empty brand text is sent as "其他".
        if(pp==null){
            pp="其他";
        }else if(pp.equals("")){
            pp="其他";
        }
        if (NetworkUtil.isOnline(this)) {
            myProgerssDialog = new MyProgerssDialog(this);
            myProgerssDialog.SetMessage("提交中...");
            myProgerssDialog.showDialog();
            AsyncHttpClient ahc = new AsyncHttpClient();
            RequestParams params = new RequestParams();
            params.put("brand", pp);
            params.put("version", tvxh.getText().toString());
            params.put("place", tvCity.getText().toString());
            params.put("contacts", edpeople.getText().toString());
            params.put("phone", edphone.getText().toString());
            params.put("cartype", tvleixing.getText().toString());
            params.put("description", tvxuqiu.getText().toString());

            // catid is the id of the chosen brand, or "59" if none was picked.
            params.put("catid", catid);
            // Attaches the username stored in shared preferences under "username".
            params.put("username", SharedPreferencesConfig.getStringConfig(
                    WantRent.this, "username"));
            ahc.post("http://api.example/index.php?m=mmapi&c=sale&a=sell_publish",
                    params, new AsyncHttpResponseHandler() {
                        @Override
                        public void onStart() {
                            super.onStart();
                        }

                        public void onSuccess(int statusCode, Header[] headers,
                                              byte[] responseBody) {
                            LogTools.showlog("求租信息:" + new String(responseBody));
                            myProgerssDialog.dismissDialog();
                            try {
                                // An empty body only closes the dialog; the form stays open with
                                // no message.
                                if (new String(responseBody).equals("")) {
                                } else {
                                    JSONObject jo = new JSONObject(new String(
                                            responseBody));

                                    // Only state 1 counts as success, showing a toast and closing
                                    // the screen. Any other state leaves the form as it was.
                                    if (jo.getInt("state") == 1) {
                                        LogTools.showToast(WantRent.this,
                                                "发布成功！");
                                        WantRent.this.finish();
                                    }
                                }
                            } catch (JSONException e) {
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers,
                                              byte[] responseBody, Throwable error) {
                            // On failure the dialog closes and the form stays filled, so the user
                            // can submit again.
                            myProgerssDialog.dismissDialog();

                        }

                    });
        }

    }

    /**
     * Handles the place picked in another activity and fills the city field from it.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case TAKE_CITY:
                if (data != null && resultCode == 101) {
                    po = data.getParcelableExtra("poinfo");
                    if (po != null) {
                        // The city field gets the PoiInfo address, not its name.
                        tvCity.setText(po.address);

                    }

                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Closes the loading dialog used by getPP before the normal back handling runs. The null
        // check covers a back press arriving before onCreate has created it.
        if (myProgerssDialog2 != null) {
            myProgerssDialog2.dismissDialog();
        }
        super.onBackPressed();
    }
}

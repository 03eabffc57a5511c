/*
 * Collects a used-machine sale listing and posts it to a web service. Photos come from the camera
 * (then cropped) or from an album screen, are kept in the shared Bimp.tempSelectBitmap list and
 * are shown by GridAdapter, capped at nine. Choice fields open PopwindosPP lists whose taps return
 * through onItemClick, with catnua recording which list is open; the address comes back from
 * LocationActivity as a PoiInfo. On publish, check() validates, PostNetDate Base64-encodes every
 * photo and posts the form, and success finishes every activity in PublicWay.activityList; btp
 * keeps a second post from starting while one is running.
 */
package com.norlania.mechanicsbao.ui.release;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mapapi.search.core.PoiInfo;
import com.example.city.MyPopWindos;
import com.example.diymen.PopwindosPP;
import com.norlania.mechanicsbao.R;
import com.norlania.mechanicsbao.base.BaseActivity;
import com.norlania.mechanicsbao.base.MechanicsApplication;
import com.norlania.mechanicsbao.net.NetworkUtil;
import com.norlania.mechanicsbao.tools.BitMapBase64;
import com.norlania.mechanicsbao.tools.LogTools;
import com.norlania.mechanicsbao.tools.SharedPreferencesConfig;
import com.norlania.mechanicsbao.tools.Utils;
import com.norlania.mechanicsbao.view.ProgersssDialog;
import com.norlania.mechanicsbao.view.SelectBirthday;
import com.king.photo.activity.AlbumActivity;
import com.king.photo.activity.GalleryActivity;
import com.king.photo.util.Bimp;
import com.king.photo.util.FileUtils;
import com.king.photo.util.ImageItem;
import com.king.photo.util.MyToast;
import com.king.photo.util.PublicWay;
import com.king.photo.util.Res;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/** 发布卖车信息 **/
public class ReleaseSellCar extends BaseActivity {

    /**
     * Request code for the camera capture; the crop step that follows uses the literal 6 as its
     * own request code.
     */
    private static final int TAKE_PICTURE = 1;
    /**
     * Request code for LocationActivity; its result is only read when the result code is 101.
     */
    private static final int TAKE_CITY = 2;
    /**
     * 已选图片
     */
    private GridView noScrollgridview;
    private GridAdapter adapter;
    /**
     * Root layout of the screen, used as the anchor for the pickers shown at the bottom.
     */
    private View parent;
    /**
     * Inner layout of the photo-source popup; it is animated in when the popup opens and its
     * animation is cleared on every dismiss path.
     */
    private LinearLayout ll_popup;
    /**
     * 拍摄照片
     */
    private PopupWindow pop = null;

    /**
     * 标题
     */
    private ImageView tvHeadLeft;
    /**
     * The right header view is hidden in inintView, but still gets the activity as click listener.
     */
    private TextView tvHeadCent, tvHeadrigth;

    // 初始化控件
    private Button btnsbuit;
    private EditText eddianhua;
    private TextView tvping;
    private EditText tvxing;
    private EditText edxiaoshi;
    private TextView tvnianfeng;
    private TextView tvchekuang;
    private TextView tvyongtu;
    private EditText edmiaosu;
    private EditText edliangxiren;
    private EditText edjiage;
    private TextView tvleixing;
    private TextView tvSuoZaidi;// 地址

    /**
     * Publish gate: the publish click sets it false before posting, and it goes back to true in
     * onFinish or straight away when offline.
     */
    boolean btp = true;

    /**
     * Model entries; onItemClick case 2 reads their "catid" and "name" keys.
     */
    List<HashMap<String, Object>> listxing = new ArrayList<HashMap<String, Object>>();
    /**
     * Brand entries, null until initCarType loads them; onItemClick reads their "id" and "name"
     * keys.
     */
    List<HashMap<String, Object>> listCarType;
    /**
     * These three lists are cleared and rebuilt each time their picker opens, so repeated opens
     * never add duplicate rows.
     */
    List<HashMap<String, Object>> listchegkuang = new ArrayList<HashMap<String, Object>>();
    List<HashMap<String, Object>> listyongtu = new ArrayList<HashMap<String, Object>>();
    List<HashMap<String, Object>> listleixing = new ArrayList<HashMap<String, Object>>();

    /**
     * catid is the id of the picked brand and is sent as "catid"; xhcaid holds the picked model's
     * catid and is only logged here.
     */
    private String xhcaid, catid;

    /**
     * Camera output file from initFile, reused as both the input and the output of the crop step.
     */
    private File tempFile;

    /**
     * Same path as tempFile as a string, decoded after the crop returns.
     */
    private String mFilePath;

    /**
     * One picker per field; only the one that matches catnua is dismissed on a tap.
     */
    PopwindosPP popwindosPP, popwindosPP2, popwindosPP3, popwindosPP4, popwindosPP5;
    // popwindos 声明
    private MyPopWindos selectPicPopupWindow;

    /**
     * Set from the location result; PostNetDate reads its address and coordinates, and in this
     * file the address text that check() requires is only set together with a non-null po.
     */
    private PoiInfo po;// 选中的地址

    /**
     * Raw brand JSON; once it is non-null, initCarType reloads only if the parsed list is empty.
     */
    private String res;

    private View parentView;

    // 进度对话框
    private ProgersssDialog progerDialog;

    /**
     * Year picker, created anew on each year click; its submit button reaches onClick as
     * R.id.submit.
     */
    SelectBirthday birth;// 时间对象

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Res must be set up and the add-image placeholder decoded into Bimp before the grid or
        // the photo screens use them.
        Res.init(this);
        Bimp.bimap = BitmapFactory.decodeResource(
                getResources(),
                R.drawable.addimage);
        // Registering here puts this screen into the finish-all loops in the back button, success
        // and onDestroy paths.
        PublicWay.activityList.add(this);
        parentView = getLayoutInflater().inflate(R.layout.activity_release_mcar, null);
        setContentView(parentView);
        parent = findViewById(R.id.release_mcar);
        // 设置状态栏的颜色
        MechanicsApplication.getInstance().setTranslucentStatus(this,
                findViewById(R.id.head));
        // Init runs after setContentView because it looks up the grid in the inflated layout.
        Init();
        inintView();// 初始化控件
        // 初始化进度对话框
        progerDialog = new ProgersssDialog(ReleaseSellCar.this);
    }

    // 检查
    private boolean check() {
        // Checks run in a fixed order and stop at the first failure: photos, brand, type, address,
        // contact, phone. Model, hours, year, price, description, condition and use are optional.
        // For example, a form with everything filled but no photo fails here.
        if (Bimp.tempSelectBitmap.size() == 0) {
            return false;
        } else if (tvping.getText().toString().equals("请选择")) {
            return false;
        } else if (tvleixing.getText().toString().equals("")) {
            return false;
        } else if (TextUtils.isEmpty(tvSuoZaidi.getText().toString().trim())) {
            return false;
        } else if (edliangxiren.getText().toString().equals("")) {
            return false;
        } else if (!CheckPhone(eddianhua)) {
            eddianhua.setText("");
            return false;
        } else {
            return true;
        }

    }

    /**
     * Open picker: 1 brand, 2 model, 3 use, 4 condition, 5 type, 0 none. It is reset after each
     * handled tap, so a later tap with no picker open does nothing.
     */
    private int catnua = 0;

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        super.onItemClick(parent, view, position, id);
        // All the pickers share the list id R.id.list, so catnua alone picks which list the
        // position indexes.
        switch (parent.getId()) {
            case R.id.list:
                switch (catnua) {
                    case 1:
                        popwindosPP.dismiss();
                        // Position indexes the same list given to the picker; tapping the third
                        // brand reads listCarType.get(2). Appending "" turns a missing key into
                        // the text "null" and not an exception.
                        catid = listCarType.get(position).get("id") + "";
                        tvping.setText(listCarType.get(position).get(
                                "name") + "");
                        break;
                    case 2:
                        xhcaid = listxing.get(position).get("catid") + "";
                        LogTools.showlog(xhcaid);
                        tvxing.setText(listxing.get(position).get("name") + "");
                        popwindosPP2.dismiss();
                        break;
                    case 3:
                        tvyongtu.setText(listyongtu.get(position).get("name") + "");
                        popwindosPP3.dismiss();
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
                // Cleared for every list tap so the next tap is ignored until a picker sets it
                // again.
                catnua = 0;
        }
    }

    /**
     * Binds the form views and makes the activity the click listener of the header and of each
     * field that opens a picker; the plain text inputs other than the model get no listener.
     */
    private void inintView() {// 各个控件初始化
        // 发布按钮
        btnsbuit = (Button) this.findViewById(R.id.btnsbuit);
        btnsbuit.setOnClickListener(this);
        // 地址
        tvSuoZaidi = (TextView) this.findViewById(R.id.tvcity);
        tvSuoZaidi.setOnClickListener(this);

        // 设置标题栏
        tvHeadLeft = (ImageView) this.findViewById(R.id.head_left);
        tvHeadCent = (TextView) this.findViewById(R.id.head_cent);
        tvHeadrigth = (TextView) this.findViewById(R.id.head_right);
        tvHeadCent.setOnClickListener(this);
        tvHeadLeft.setOnClickListener(this);
        tvHeadrigth.setOnClickListener(this);
        tvHeadLeft.setVisibility(View.VISIBLE);
        tvHeadrigth.setVisibility(View.INVISIBLE);
        tvHeadCent.setText("发布卖车信息");
        // 电话
        eddianhua = (EditText) this.findViewById(R.id.eddianhua);
        // 品牌
        tvping = (TextView) this.findViewById(R.id.ping);
        tvping.setOnClickListener(this);
        // The model field is an EditText, so its text is typed; a click only sets catnua to 2 and
        // opens no list.
        tvxing = (EditText) this.findViewById(R.id.xing);
        tvxing.setOnClickListener(this);
        // 工作小时
        edxiaoshi = (EditText) this.findViewById(R.id.edxiaoshi);
        // 年份
        tvnianfeng = (TextView) this.findViewById(R.id.nianfeng);
        tvnianfeng.setOnClickListener(this);
        // 车况
        tvchekuang = (TextView) this.findViewById(R.id.chengkuang);
        tvchekuang.setOnClickListener(this);
        tvyongtu = (TextView) this.findViewById(R.id.yongtu);
        tvyongtu.setOnClickListener(this);
        tvleixing = (TextView) this.findViewById(R.id.tvleixin);
        tvleixing.setOnClickListener(this);
        edmiaosu = (EditText) this.findViewById(R.id.miaosu);
        edliangxiren = (EditText) this.findViewById(R.id.lianxiren);
        edjiage = (EditText) this.findViewById(R.id.edjiage);

    }

    /**
     * 初始化品牌
     */
    private void initCarType() {
        // When res is null the || short-circuits, so listCarType is not read before its first
        // assignment.
        if (res == null || listCarType.isEmpty()) {
            res = Utils.readJsonBrand(ReleaseSellCar.this, "sellCar.json");
            listCarType = Utils.readJson(res);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.ping:// 品牌
                initCarType();
                catnua = 1;
                // The brand list drops down under its field at offset (1, 80); the condition, use
                // and type lists open at the bottom of the screen.
                popwindosPP = new PopwindosPP(ReleaseSellCar.this,
                        ReleaseSellCar.this, ReleaseSellCar.this, listCarType, false);
                popwindosPP.showAsDropDown(tvping, 1, 80);

                break;

            case R.id.xing:// 型号
                catnua = 2;
                break;
            case R.id.nianfeng:// 年份 年月
                // The activity is passed as click listener, which is how the picker's confirm
                // button reaches the R.id.submit case.
                birth = new SelectBirthday(ReleaseSellCar.this, ReleaseSellCar.this);
                birth.showAtLocation(tvnianfeng, Gravity.BOTTOM, 0, 0);
                break;

            case R.id.chengkuang:// 车况
                catnua = 4;
                listchegkuang.clear();
                HashMap<String, Object> map5 = new HashMap<String, Object>();
                map5.put("name", "一般");
                listchegkuang.add(map5);
                map5 = new HashMap<String, Object>();
                map5.put("name", "良好");
                listchegkuang.add(map5);
                map5 = new HashMap<String, Object>();
                map5.put("name", "较好");
                listchegkuang.add(map5);
                popwindosPP4 = new PopwindosPP(ReleaseSellCar.this,
                        ReleaseSellCar.this, ReleaseSellCar.this, listchegkuang, false);
                popwindosPP4.showAtLocation(parent, Gravity.BOTTOM, 0, 0);

                break;
            case R.id.yongtu:// 用途
                catnua = 3;
                listyongtu.clear();
                HashMap<String, Object> map = new HashMap<String, Object>();
                map.put("name", "用途不确定");
                listyongtu.add(map);
                map = new HashMap<String, Object>();
                map.put("name", "租赁设备");
                listyongtu.add(map);
                map = new HashMap<String, Object>();
                map.put("name", "自用设备");
                listyongtu.add(map);
                map = new HashMap<String, Object>();
                map.put("name", "矿山设备");
                listyongtu.add(map);
                popwindosPP3 = new PopwindosPP(ReleaseSellCar.this,
                        ReleaseSellCar.this, ReleaseSellCar.this, listyongtu, false);
                popwindosPP3.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
                break;
            case R.id.btnsbuit:// 发布
                // btp stops a double tap: the first valid tap turns it false and starts the post,
                // and a second tap before onFinish passes check() but posts nothing.
                if (check()) {
                    if (btp) {
                        btp = false;
                        btnsbuit.setText("发布中...");
                        PostNetDate();
                    }

                } else {
                    LogTools.showToast(ReleaseSellCar.this, "信息未填写完整！");
                }
                break;
            case R.id.tvleixin:// 车辆类型
                catnua = 5;
                listleixing.clear();
                HashMap<String, Object> map9 = new HashMap<String, Object>();
                map9.put("name", "大型挖掘机");
                listleixing.add(map9);
                HashMap<String, Object> map10 = new HashMap<String, Object>();
                map10.put("name", "小型挖掘机");
                listleixing.add(map10);
                HashMap<String, Object> map12 = new HashMap<String, Object>();
                map12.put("name", "装载机");
                listleixing.add(map12);
                HashMap<String, Object> map13 = new HashMap<String, Object>();
                map13.put("name", "推土机");
                listleixing.add(map13);
                HashMap<String, Object> map14 = new HashMap<String, Object>();
                map14.put("name", "起重机");
                listleixing.add(map14);
                HashMap<String, Object> map15 = new HashMap<String, Object>();
                map15.put("name", "混凝土设备");
                listleixing.add(map15);
                HashMap<String, Object> map16 = new HashMap<String, Object>();
                map16.put("name", "其他");
                listleixing.add(map16);

                popwindosPP5 = new PopwindosPP(ReleaseSellCar.this,
                        ReleaseSellCar.this, ReleaseSellCar.this, listleixing, false);
                popwindosPP5.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
                break;
            case R.id.tvcity:// 选择地址
                Intent intent = new Intent(ReleaseSellCar.this,
                        LocationActivity.class);
                startActivityForResult(intent, TAKE_CITY);
                break;
            case R.id.head_left:
                // The header back button finishes every registered activity, including this one,
                // and not just this screen.
                for (int i = 0; i < PublicWay.activityList.size(); i++) {
                    if (PublicWay.activityList.get(i) != null) {
                        PublicWay.activityList.get(i).finish();
                    }
                }
                finish();
                break;
            case R.id.submit://
                // birth is only set by the year click, and the submit view belongs to that picker.
                tvnianfeng.setText(birth.getTimeDate());
                birth.dismiss();
                break;
            default:
                break;
        }

    }

    /**
     * 提交数据
     */
    private void PostNetDate() {
        // When offline the button state is reset at once and no request or message follows.
        if (NetworkUtil.isOnline(ReleaseSellCar.this)) {
            progerDialog.show();

            AsyncHttpClient mAcHttpClient = new AsyncHttpClient();

            // Every selected bitmap is encoded to Base64 here, before the request is sent, in the
            // same order as the grid.
            List<String> listbitmap = new ArrayList<String>();
            for (int i = 0; i < Bimp.tempSelectBitmap.size(); i++) {
                listbitmap.add(BitMapBase64.bitmapToBase64(Bimp.tempSelectBitmap.get(i).getBitmap()));
            }

            RequestParams params = new RequestParams();
            params.put("picture", listbitmap);// 图片集合
            // Text fields are sent as shown, so an untouched optional picker sends whatever text
            // its view already holds.
            params.put("brand", tvping.getText() + "");// 品牌
            params.put("version", tvxing.getText() + "");// 型号
            params.put("worktime", edxiaoshi.getText() + "");// 小时
            params.put("madetime", tvnianfeng.getText() + "");// 年份
            params.put("price", edjiage.getText() + "");// 价格
            params.put("conditions", tvchekuang.getText() + "");// 车况
            params.put("application", tvyongtu.getText() + "");// 用途
            params.put("phone", eddianhua.getText() + "");// 电话
            params.put("contacts", edliangxiren.getText() + "");// 联系人
            params.put("username",
                    SharedPreferencesConfig.getStringConfig(
                            ReleaseSellCar.this, "username"));// 用户名
            params.put("description", edmiaosu.getText() + "");// 描述
            // check() makes sure the brand text left its placeholder, which in this file only
            // happens when onItemClick also sets catid.
            params.put("catid", catid);
            // po must be set by now; check() required a non-empty address, which comes from the
            // location result.
            params.put("place", po.address);// 地址
            params.put("long", po.location.longitude);// 经度
            params.put("lat", po.location.latitude);// 纬度
            params.put("cartype", tvleixing.getText() + "");// 类型
            mAcHttpClient
                    .post("http://service.example/index.php?m=mmapi&c=sale&a=sell_publish",
                            params, new AsyncHttpResponseHandler() {
                                public void onStart() {
                                    super.onStart();
                                }

                                @Override
                                public void onSuccess(int statusCode,
                                                      Header[] headers, byte[] responseBody) {
                                    progerDialog.dismiss();
                                    // An empty body ends the callback with only the dialog
                                    // dismissed. Otherwise a JSON "state" of 1 counts as success,
                                    // and any other state or a parse error shows an error toast
                                    // and leaves the form as it is.
                                    if (!new String(responseBody).equals("")) {
                                        try {
                                            JSONObject json = new JSONObject(new String(
                                                    responseBody));
                                            if (json.getInt("state") == 1) {
                                                MyToast.showToast(ReleaseSellCar.this,"发布成功");
                                                // On success every registered activity is finished,
                                                // then this one.
                                                for (int j = 0; j < PublicWay.activityList.size(); j++) {
                                                    if (PublicWay.activityList.get(j) != null) {
                                                        PublicWay.activityList.get(j).finish();
                                                    }
                                                }
                                                finish();
                                            } else {
                                                MyToast.showToast(ReleaseSellCar.this, "发布不正确哦，请检查");
                                            }
                                        } catch (JSONException e) {
                                            MyToast.showToast(ReleaseSellCar.this, "发布不正确哦,请检查！");
                                        }

                                    }

                                }

                                @Override
                                public void onFailure(int statusCode,
                                                      Header[] headers, byte[] responseBody,
                                                      Throwable error) {
                                    MyToast.showToast(ReleaseSellCar.this, "发布失败，快去看看网络吧！");
                                    progerDialog.dismiss();
                                }

                                // onFinish follows both success and failure, so the publish gate
                                // and button text are always restored.
                                @Override
                                public void onFinish() {
                                    btp = true;
                                    btnsbuit.setText("发布");
                                }
                            });
        } else {
            btp = true;
            btnsbuit.setText("发布");
        }
    }

    /**
     * Builds the photo-source popup (camera, album, cancel) and the photo grid. A tap on the
     * trailing add cell opens the popup, and a tap on a photo opens GalleryActivity at that
     * position.
     */
    public void Init() {

        pop = new PopupWindow(ReleaseSellCar.this);

        View view = getLayoutInflater().inflate(R.layout.item_popupwindows,
                null);

        ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);

        pop.setWidth(LayoutParams.MATCH_PARENT);
        pop.setHeight(LayoutParams.WRAP_CONTENT);
        // A background drawable is set so that PopupWindow can react to outside touches and close
        // on them.
        pop.setBackgroundDrawable(new BitmapDrawable());
        pop.setFocusable(true);
        pop.setOutsideTouchable(true);
        pop.setContentView(view);

        RelativeLayout parent = (RelativeLayout) view.findViewById(R.id.parent);
        Button bt1 = (Button) view
                .findViewById(R.id.item_popupwindows_camera);
        Button bt2 = (Button) view
                .findViewById(R.id.item_popupwindows_Photo);
        Button bt3 = (Button) view
                .findViewById(R.id.item_popupwindows_cancel);
        // Tapping the popup's background layout closes it the same way cancel does.
        parent.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                pop.dismiss();
                ll_popup.clearAnimation();
            }
        });
        bt1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                photo();
                pop.dismiss();
                ll_popup.clearAnimation();
            }
        });
        bt2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(ReleaseSellCar.this,
                        AlbumActivity.class);
                // The album screen gets the extra "name" set to 2; photos picked there land in
                // Bimp.tempSelectBitmap and show after onRestart and onResume refresh the grid.
                intent.putExtra("name", 2);
                startActivity(intent);
                overridePendingTransition(R.anim.activity_translate_in,
                        R.anim.activity_translate_out);
                pop.dismiss();

                ll_popup.clearAnimation();
            }
        });
        bt3.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                pop.dismiss();
                ll_popup.clearAnimation();
            }
        });
        noScrollgridview = (GridView) findViewById(R.id.noScrollgridview);
        noScrollgridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
        adapter = new GridAdapter(this);
        adapter.update();
        noScrollgridview.setAdapter(adapter);
        noScrollgridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // The add cell sits at index equal to the photo count; with three photos the grid
                // shows four cells and position 3 opens the popup.
                if (position == Bimp.tempSelectBitmap.size()) {

                    ll_popup.startAnimation(AnimationUtils.loadAnimation(
                            ReleaseSellCar.this, R.anim.activity_translate_in));
                    pop.showAtLocation(parentView, Gravity.BOTTOM,
                            0, 0);
                } else {
                    Intent intent = new Intent(ReleaseSellCar.this,
                            GalleryActivity.class);
                    intent.putExtra("position", "1");
                    intent.putExtra("ID", position);
                    startActivity(intent);
                }
            }
        });

    }

    public String getString(String s) {
        String path = null;
        // A null input returns an empty string.
        if (s == null)
            return "";
        for (int i = s.length() - 1; i > 0; i++) {
            s.charAt(i);
        }
        return path;
    }

    /**
     * Refreshes the grid when coming back from the album or gallery screens, which may have
     * changed the shared photo list.
     */
    protected void onRestart() {
        adapter.update();
        super.onRestart();
    }

    /**
     * Does nothing when initFile leaves tempFile null; otherwise the camera writes its full-size
     * image into tempFile through EXTRA_OUTPUT.
     */
    public void photo() {
        initFile();
        if (tempFile == null) {
            return;
        }
        Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                Uri.fromFile(tempFile));
        startActivityForResult(openCameraIntent, TAKE_PICTURE);
    }

    /**
     * 图片裁剪
     *
     * @param uri
     */
    public void cropPhoto(Uri uri) {
        // Crops the image in place, since input and output are the same file; the result arrives
        // under request code 6.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("output", Uri.fromFile(tempFile));
        startActivityForResult(intent, 6);
    }

    /**
     * 初始化图片文件
     */
    private void initFile() {
        // 判断SDcard是否存在
        if (Environment.MEDIA_MOUNTED.equals(Environment
                .getExternalStorageState())) {
            tempFile = null;
            // Each photo gets a new file in the Photo_LJ folder named after the current time in
            // milliseconds, so taking several photos does not overwrite earlier ones.
            String DIR = Environment.getExternalStorageDirectory() + "/Photo_LJ/";
            mFilePath = DIR + String.valueOf(System.currentTimeMillis())
                    + ".JPEG";
            File dirPath = new File(DIR);
            if (!dirPath.exists()) {
                // Creates the folder on the first use.
                dirPath.mkdirs();
            }
            tempFile = new File(mFilePath);
        } else {
            LogTools.showToast(ReleaseSellCar.this, "存储空间不足");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case TAKE_PICTURE:
                // The crop step is skipped once nine photos are selected or when the camera was
                // cancelled.
                if (Bimp.tempSelectBitmap.size() < 9 && resultCode == RESULT_OK) {
                    // 裁剪拍摄的照片
                    cropPhoto(Uri.fromFile(tempFile));
                }
                break;
            case TAKE_CITY:
                if (data != null) {
                    // Only result code 101 carries a chosen place; the address text is updated
                    // only when the parcel holds a PoiInfo.
                    if (resultCode == 101) {
                        po = data
                                .getParcelableExtra("poinfo");
                        if (po != null) {
                            tvSuoZaidi.setText(po.address);
                        }

                    }
                }
                break;
            case 6:// 裁剪
                // inSampleSize 1 decodes the cropped file at full resolution before appending it
                // to the shared list; onResume then refreshes the grid.
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = 1;
                Bitmap bitmap = BitmapFactory.decodeFile(mFilePath, options);
                ImageItem takePhoto = new ImageItem();
                takePhoto.setImagePath(mFilePath);
                takePhoto.setBitmap(bitmap);
                Bimp.tempSelectBitmap.add(takePhoto);
                break;
        }

    }

    private boolean isrun = true;

    @SuppressLint("HandlerLeak")
    public class GridAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private boolean shape;

        public boolean isShape() {
            return shape;
        }

        public void setShape(boolean shape) {
            this.shape = shape;
        }

        public GridAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        public void update() {
            loading();
        }

        @Override
        public int getCount() {
            int size = Bimp.tempSelectBitmap.size();
            // 0 photos gives 1 cell, 8 gives 9 (eight photos plus add), and 9 gives 9 with no add
            // cell.
            return (size != 9) ? (size + 1) : 9;
        }

        @Override
        public Object getItem(int position) {
            return Bimp.tempSelectBitmap.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        private int selectedPosition = -1;

        public void setSelectedPosition(int position) {
            selectedPosition = position;
        }

        public int getSelectedPosition() {
            return selectedPosition;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // Cells are recycled through ViewHolder so findViewById runs once per inflated cell.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_published_grida,
                        parent, false);
                holder = new ViewHolder();
                holder.image = (ImageView) convertView
                        .findViewById(R.id.item_grida_image);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // The cell at index equal to the photo count shows the add icon; every lower index
            // shows that photo's bitmap.
            if (position == Bimp.tempSelectBitmap.size()) {
                holder.image.setImageBitmap(BitmapFactory.decodeResource(
                        getResources(), R.drawable.icon_addpic_unfocused));
                if (position == 9) {
                    holder.image.setVisibility(View.GONE);
                }
            } else {
                holder.image.setImageBitmap(Bimp.tempSelectBitmap
                        .get(position).getBitmap());
            }
            return convertView;
        }

        public class ViewHolder {
            public ImageView image;
        }

        /**
         * Created on the main thread while the activity is set up, so notifyDataSetChanged on the
         * outer adapter runs later from the main message queue rather than inside update().
         */
        Handler handler = new Handler() {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:

                        adapter.notifyDataSetChanged();
                        break;
                }
                super.handleMessage(msg);
            }
        };

        /**
         * Both branches queue one refresh; when Bimp.max lags the photo count it moves up by one
         * per call, so with max 2 and four photos one call makes it 3.
         */
        public void loading() {
            if (Bimp.max == Bimp.tempSelectBitmap.size()) {
                Message message = new Message();
                message.what = 1;
                handler.sendMessage(message);
            } else {
                Bimp.max += 1;
                Message message = new Message();
                message.what = 1;
                handler.sendMessage(message);
            }
        }
    }

    /**
     * onResume follows onActivityResult, so a photo just added by the crop result shows up here.
     */
    protected void onResume() {
        adapter.update();
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        // Back closes only this screen, unlike the header back button, which closes every
        // registered activity.
        finish();
    }

    @Override
    protected void onDestroy() {
        // Finishes every registered activity, then empties the shared photo list, resets Bimp.max
        // and deletes the photo folder through FileUtils, so the next open starts with an empty
        // grid.
        for (int i = 0; i < PublicWay.activityList.size(); i++) {
            if (PublicWay.activityList.get(i) != null) {
                PublicWay.activityList.get(i).finish();
            }
        }
        Bimp.tempSelectBitmap.clear();
        Bimp.max = 0;
        FileUtils.deleteDir();
        isrun = false;
        super.onDestroy();
    }

}

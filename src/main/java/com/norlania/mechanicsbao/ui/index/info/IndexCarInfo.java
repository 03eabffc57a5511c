/*
 * Shows one machine listing, passed in the launching intent as a JSON string under "date", with
 * its type id under "type". onCreate finds the views, then parses the JSON into text views and a
 * list of image URLs, then hands that list to a grid whose items open IndexImagePage at the tapped
 * position. The owner page, call and collect actions each require a login check; when it fails,
 * the user is sent to LoginActivity. Collecting posts the type, the stored username and the
 * listing id to the server and reports the outcome in a toast.
 */
package com.norlania.mechanicsbao.ui.index.info;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norlania.mechanicsbao.R;
import com.norlania.mechanicsbao.base.BaseActivity;
import com.norlania.mechanicsbao.net.NetworkUtil;
import com.norlania.mechanicsbao.tools.LogTools;
import com.norlania.mechanicsbao.tools.LoginCheck;
import com.norlania.mechanicsbao.tools.SharedPreferencesConfig;
import com.norlania.mechanicsbao.ui.index.adapter.ImageAdapter;
import com.norlania.mechanicsbao.ui.login.LoginActivity;
import com.norlania.mechanicsbao.view.MyProgerssDialog;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页机器详情页面
 *
 */

public class IndexCarInfo extends BaseActivity {
    private ImageView tvHeadLeft;
    private TextView tvHeadCent,tvHeadrigth;
    private Button btnUserPerson,btnCall;
    private TextView tvTitle,tvPrice,tvInputTime,tvworktime,tvadress,tvyongtu,tvchekuan,tvphone,tvinfo;
    private TextView tvmaketime;//制造时间
    /**
     * Image URLs built by loadDate; the same list goes to the grid adapter and, on a tap, to the
     * image page.
     */
    List<String> lists;
    DisplayImageOptions options;
    /**
     * Listing id sent as "id" when collecting; stays null if parsing stopped before it was read.
     */
    private String strid;
    private String usernameString;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);//去掉页面标题栏
        setContentView(R.layout.activity_index_car_info);
        // The views must be found before loadDate writes into them.
        inintView();
        // Shows a stub while loading, an empty marker for empty URLs and an error image on
        // failure; images are cached in memory and on disk and decoded as RGB_565, two bytes per
        // pixel instead of four.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.ic_stub)
                .showImageForEmptyUri(R.drawable.ic_empty)
                .showImageOnFail(R.drawable.ic_error).cacheInMemory(true)
                .cacheOnDisk(true).considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
        GridView gridView = (GridView) findViewById(R.id.grid);
        // Must run before setAdapter below, since it creates lists; otherwise the adapter would
        // receive null.
        loadDate();
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                Intent intent = new Intent(IndexCarInfo.this, IndexImagePage.class);
                Bundle bundle = new Bundle();
                // The cast holds because loadDate always creates lists as an ArrayList; the image
                // page reads this key and the position to open on the tapped image.
                bundle.putStringArrayList("imagelist", (ArrayList<String>) lists);
                bundle.putInt("position", position);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        gridView.setAdapter(new ImageAdapter(this,options,lists));

    }

    /**
     * Finds and wires the header, buttons and detail views; this activity receives their clicks in
     * onClick.
     */
    private void inintView(){
        btnUserPerson= (Button) findViewById(R.id.btnuserperson);
        btnUserPerson.setOnClickListener(this);
        tvHeadLeft=(ImageView) findViewById(R.id.head_left);
        tvHeadCent=(TextView)findViewById(R.id.head_cent);
        tvHeadrigth=(TextView)findViewById(R.id.head_right);
        tvHeadCent.setOnClickListener(this);
        tvHeadLeft.setOnClickListener(this);
        tvHeadrigth.setOnClickListener(this);
        tvHeadLeft.setVisibility(View.VISIBLE);
        tvHeadrigth.setVisibility(View.VISIBLE);
        tvHeadrigth.setText("收藏");
        tvHeadCent.setText("机器详情");
        btnCall= (Button) findViewById(R.id.btncallphone);
        btnCall.setOnClickListener(this);
        tvTitle= (TextView) findViewById(R.id.tv_title);//标题
        tvPrice= (TextView) findViewById(R.id.tv_price);//价格
        tvInputTime= (TextView) findViewById(R.id.tv_inputtime);//发布时间
        tvworktime= (TextView) findViewById(R.id.tv_worktime);//工作时长
        tvadress= (TextView) findViewById(R.id.tv_address);//位置
        tvyongtu= (TextView) findViewById(R.id.tv_yongtu);//用途
        tvchekuan=(TextView)findViewById(R.id.tvchekuan);//车款车况
        tvphone= (TextView) findViewById(R.id.tvphone);//联系人
        tvinfo= (TextView) findViewById(R.id.tv_info);//情况说明
        tvmaketime=(TextView)findViewById(R.id.tvmaketime);//制造时间

    }
    //实现点击事件
    @Override
    public void onClick(View v) {
        // The base class sees the click first; the switch then handles only the ids wired in
        // inintView.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btnuserperson:
                // A LoginCheck is built with this activity before the static check runs; when the
                // user is not logged in, they get a toast and the login screen instead of the
                // owner page.
                new LoginCheck(IndexCarInfo.this);
                if(LoginCheck.loginCheck()){
                    Intent intent=new Intent(IndexCarInfo.this,UserPerson.class);
                    intent.putExtra("username",usernameString);
                    startActivity(intent);
                }else{
                    LogTools.showToast(IndexCarInfo.this,"请先登录！");
                    startActivity(new Intent(IndexCarInfo.this,LoginActivity.class));
                }
                break;
            case R.id.btncallphone:
                new LoginCheck(IndexCarInfo.this);
                if (LoginCheck.loginCheck()) {
                    // srcPhoneNumber is set only if loadDate got as far as the phone field;
                    // otherwise null is passed here.
                    callPhone(srcPhoneNumber);
                }else{
                    LogTools.showToast(IndexCarInfo.this,"请先登录！");
                    startActivity(new Intent(IndexCarInfo.this,LoginActivity.class));
                }
                break;
            case R.id.head_left:
                IndexCarInfo.this.onBackPressed();
                break;
            case R.id.head_right://收藏
                new LoginCheck(IndexCarInfo.this);
                if (LoginCheck.loginCheck()) {
                    // Collecting needs a logged-in user, because the request sends the stored
                    // username.
                    collet();
                }else{
                    LogTools.showToast(IndexCarInfo.this,"请先登录！");
                    startActivity(new Intent(IndexCarInfo.this,LoginActivity.class));
                }

                break;
        }

    }
    //拨打电话
    public void callPhone(String phoneNum) {
        // ACTION_CALL places the call directly instead of opening the dialer, which on Android
        // requires the CALL_PHONE permission; the number is appended to "tel:" unchanged.
        Intent intent2 = new Intent(Intent.ACTION_CALL,
                Uri.parse("tel:" + phoneNum));
        startActivity(intent2);
    }
    //联系人号码
    private String srcPhoneNumber;
    //加载数据
    private void loadDate(){
        // The type extra is required, because equals is called on it below.
        String str=getIntent().getStringExtra("date");
        String strtype=getIntent().getStringExtra("type");//获取当前是哪类机器参数
        //根据不同的机器类型处理数据
        if(strtype.equals("13")||strtype.equals("14")){
            // For types "13" and "14" the price, work time, condition, label, manufacture time and
            // use rows are all hidden; other types keep the layout as inflated.
            tvPrice.setVisibility(View.GONE);

            LinearLayout layworktime=(LinearLayout)findViewById(R.id.lin_wtime);
            layworktime.setVisibility(View.GONE);

            LinearLayout linchek=(LinearLayout)findViewById(R.id.lin_chek);
            linchek.setVisibility(View.GONE);

            TextView tvjgt=(TextView)findViewById(R.id.tv_jgt);
            tvjgt.setVisibility(View.GONE);

            LinearLayout maketime=(LinearLayout)findViewById(R.id.lin_maketime);
            maketime.setVisibility(View.GONE);

            LinearLayout yongtutime=(LinearLayout)findViewById(R.id.lin_yuanctu);
            yongtutime.setVisibility(View.GONE);
        }
        LogTools.showlog("机器详情数据:"+str);
        // Created before parsing, so the grid gets an empty list rather than null even when the
        // JSON fails.
        lists=new ArrayList<String>();
        try {
            // Each getString throws on a missing key, and the catch ends parsing there; every
            // later field keeps its layout text, and the id, phone, images and username may stay
            // unset.
            JSONObject jsonObject=new JSONObject(str);
            // A listing without a "picture" key gets an empty array, so the URL loop adds nothing.
            JSONArray jarrayimage=jsonObject.has("picture")?jsonObject.getJSONArray("picture"):new JSONArray();//没有图片时为空
            // The title is brand followed directly by version: brand "XG" and version "955" give
            // "XG955".
            tvTitle.setText(jsonObject.getString("brand")+jsonObject.getString("version"));//标题
            // The price is shown in units of ten thousand yuan, so "35" is displayed as "35万元".
            tvPrice.setText(jsonObject.getString("price")+"万元");
            tvworktime.setText(""+jsonObject.getString("worktime"));//工作时长
            tvInputTime.setText(""+jsonObject.getString("inputtime"));//发布时间
            tvmaketime.setText(""+jsonObject.getString("madetime"));//制造时间
            tvadress.setText(""+jsonObject.getString("place"));//位置
            strid=jsonObject.getString("id");//机器id
            // An empty use string hides the view with INVISIBLE, which keeps its space in the
            // layout, unlike GONE.
            if(!jsonObject.getString("application").equals("")){
                tvyongtu.setText("" + jsonObject.getString("application"));//用途
            }else{
                tvyongtu.setVisibility(View.INVISIBLE);
            }
            if(!jsonObject.getString("conditions").equals("")){
                tvchekuan.setText("" + jsonObject.getString("conditions"));//车款车况
            }else{
                tvchekuan.setVisibility(View.INVISIBLE);
            }
            tvinfo.setText(""+jsonObject.getString("description"));//情况说明
            srcPhoneNumber=jsonObject.getString("phone");
            // Shown as contact, colon, number: contacts "A" and phone "123" display "A:123".
            tvphone.setText(jsonObject.getString("contacts")+":"+srcPhoneNumber);//联系人
            // Each entry's image path is appended to a fixed server prefix; this runs only after
            // the phone fields parse, so a missing phone key also leaves the list empty.
            for (int i=0;i<jarrayimage.length();i++){
                lists.add("http://api.example/"+jarrayimage.getJSONObject(i).getString("image"));
            }
            // Read last, so any earlier missing key leaves it null for the owner page.
            usernameString=jsonObject.getString("username");
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
    /**
     * A new dialog is made for each collect request; the response callbacks dismiss it.
     */
    MyProgerssDialog myProgerssDialog;
    //收藏方法
    private void collet() {
        // When offline, nothing is sent and no message is shown.
        if(NetworkUtil.isOnline(IndexCarInfo.this)){
            myProgerssDialog=new MyProgerssDialog(IndexCarInfo.this);
            myProgerssDialog.SetMessage("收藏中...");
            AsyncHttpClient asyncHttpClient=new AsyncHttpClient();
            RequestParams requestParams=new RequestParams();
            // The type is read from the intent again; the username is the logged-in user's, from
            // shared preferences, not the listing owner's.
            requestParams.put("type",getIntent().getStringExtra("type"));
            requestParams.put("username", SharedPreferencesConfig.getStringConfig(IndexCarInfo.this,"username"));
            requestParams.put("id",strid);
            LogTools.showlog("--提交参数:"+requestParams.toString());
            asyncHttpClient.post("http://api.example/index.php?m=mmapi&c=member&a=suresol", requestParams, new AsyncHttpResponseHandler() {
                @Override
                public void onStart() {
                    super.onStart();
                    // The dialog shows once the request starts, and each later callback dismisses
                    // it.
                    myProgerssDialog.showDialog();
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    myProgerssDialog.dismissDialog();
                    LogTools.showlog("--" + new String(responseBody));
                    // An empty body dismisses the dialog without showing any toast.
                    if (!new String(responseBody).equals("")) {
                        try {
                            JSONObject jsonObject = new JSONObject(new String(responseBody));
                            // Only state 1 counts as a new collection; any other value is reported
                            // as already collected.
                            if(jsonObject.getInt("state")==1){
                                LogTools.showToast(IndexCarInfo.this, "收藏成功！");
                            }else {
                                LogTools.showToast(IndexCarInfo.this, "已经收藏！");
                            }
                        } catch (JSONException e) {
                            // A body that is not JSON, or that lacks an integer "state", ends here
                            // and is reported as a failure.
                            e.printStackTrace();
                            LogTools.showToast(IndexCarInfo.this, "收藏失败！");
                        }

                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    // Network or HTTP errors also dismiss the dialog and report failure.
                    myProgerssDialog.dismissDialog();
                    LogTools.showToast(IndexCarInfo.this, "收藏失败！");
                }
            });
        }


    }
}

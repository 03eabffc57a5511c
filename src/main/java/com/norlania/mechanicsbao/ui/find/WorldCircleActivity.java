/*
 * Shows a paged feed of circle posts in a pull-to-refresh list, under a header with the user's
 * avatar, nickname and a background image the user can replace. Each page is first read from a
 * per-user cache file and shown at once, then requested from the server, and a usable server reply
 * overwrites that page's file. Pull-down reloads page one and replaces the rows, while pull-up
 * advances pagenum and appends, putting the counter back when a page yields nothing. Tapping a
 * post records its index in postion, and later "action.wordupdate" broadcasts delete, count or
 * like that same row through the handler. Replacing the background runs camera or gallery, then
 * crop into tempFile, then a base64 upload whose returned path is saved to preferences and
 * redrawn.
 */
package com.norlania.mechanicsbao.ui.find;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.norlania.mechanicsbao.R;
import com.norlania.mechanicsbao.base.BaseActivity;
import com.norlania.mechanicsbao.base.MechanicsApplication;
import com.norlania.mechanicsbao.config.ConfigUrl;
import com.norlania.mechanicsbao.entity.CircleEntity;
import com.norlania.mechanicsbao.entity.Myinfo;
import com.norlania.mechanicsbao.net.NetworkUtil;
import com.norlania.mechanicsbao.tools.BitMapBase64;
import com.norlania.mechanicsbao.tools.BitmapUtil;
import com.norlania.mechanicsbao.tools.FileTools;
import com.norlania.mechanicsbao.tools.LoadingImg;
import com.norlania.mechanicsbao.tools.LogTools;
import com.norlania.mechanicsbao.tools.SharedPreferencesConfig;
import com.norlania.mechanicsbao.tools.Utils;
import com.norlania.mechanicsbao.ui.index.adapter.CircleFriendItemAdapter;
import com.norlania.mechanicsbao.view.MyProgerssDialog;
import com.norlania.mechanicsbao.view.RoundImageView;
import com.norlania.mechanicsbao.view.SelectPicPopupWindow;
import com.norlania.mechanicsbao.view.XListView;
import com.king.photo.util.MyToast;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Locale;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WorldCircleActivity extends BaseActivity implements XListView.IXListViewListener {
    private XListView buyList;
    /**
     * Rows currently shown. A page 1 result replaces its contents and later pages append, and
     * handler cases 1 to 3 index into it with postion, so it must keep the order the adapter
     * shows.
     */
    private ArrayList<CircleEntity> listSellData = new ArrayList<CircleEntity>();
    private ArrayList<CircleEntity> listCacheData = new ArrayList<CircleEntity>();
    private CircleFriendItemAdapter circleFriendAdapter = null;
    private AsyncHttpClient httpClient;
    /**
     * One-based page number, sent as pagenow and built into the cache file name. Pull-up raises it
     * before loading, and the empty-page paths lower it again so the next pull-up asks for the
     * same page.
     */
    private int pagenum = 1;
    private String strs;
    /**
     * Set only in onCreate; ReadCacheFriendData uses a local variable of the same name, so later
     * cache reads leave this field unchanged.
     */
    private boolean isCache = false;// 是否曾经缓存过，缓存成功会设置为true
    private ProgressBar headProGressBar;
    private String name, nikename, hdimg, friendhdimg;
    /**
     * Stays empty until initFile finds mounted storage; afterwards it is the path of the crop
     * output that onActivityResult decodes.
     */
    private String fileName = "";
    /**
     * Index into listSellData of the last tapped post; handler cases 1 to 3 act on this index, so
     * a broadcast changes whichever row was opened last.
     */
    private int postion;
    private ImageView mReplaceBackground;
    private TextView headTextName;
    private RoundImageView circleFriendImg;
    /**
     * Shared target for camera capture and crop output. It is null when storage was unavailable,
     * and the picture menu checks for that before starting either intent.
     */
    private File tempFile;
    /**
     * Request codes that onActivityResult switches on; the chain runs camera or gallery, then
     * crop, then upload.
     */
    private static final int IMAGE_REQUEST_CODE = 0;
    private static final int CAMERA_REQUEST_CODE = 1;
    private static final int CROP_PHOTO_CODE = 2;
    /**
     * Dialog taken from Utils.getMask2. Cancelling it leaves the screen, and each feed parse
     * dismisses it.
     */
    private Dialog seletePlaceDialog;
    private SelectPicPopupWindow selectPicPopupWindow;
    MyProgerssDialog myProgerssDialog2;
    private AsyncHttpClient client;
    /**
     * Decoded crop result, held only until it is uploaded; back press drops the reference.
     */
    private Bitmap bitmap;
    public static final String ACTION_UPDATEFRIEND = "action.updateFriend";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_circle_friend);
        MechanicsApplication.getInstance().setTranslucentStatus(this, findViewById(R.id.head));
        // The account name keys the cache file names and is sent as username in feed requests, so
        // it must be read before the first cache read below.
        name = SharedPreferencesConfig.getStringConfig3(this, "username");
        init();
        initFile();
        // Shows page 1 from cache when present and then refreshes it from the network; with no
        // cache, handler message 0 starts the network load instead.
        isCache = ReadCacheFriendData(pagenum);
        // init already registered the receiver, so this call finds broadcastReceiver set and does
        // nothing.
        registeBroadcas();
    }

    private void init() {
        ImageView tvHeadLeft = (ImageView) findViewById(R.id.head_left);
        ImageView tvHeadRightImg = (ImageView) findViewById(R.id.head_right_image);
        tvHeadRightImg.setBackgroundResource(R.drawable.camera_friend);
        tvHeadRightImg.setVisibility(View.VISIBLE);
        tvHeadRightImg.setOnClickListener(this);
        TextView tvHeadCent = (TextView) findViewById(R.id.head_cent);
        tvHeadCent.setText("世界圈");
        tvHeadLeft.setVisibility(View.VISIBLE);
        tvHeadLeft.setOnClickListener(this);
        buyList = (XListView) findViewById(R.id.circleFriend_listview);
        // 获取listview头部布局文件
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View headerLayout = inflater.inflate(R.layout.head_listview, null);
        mReplaceBackground = (ImageView) headerLayout.findViewById(R.id.rl_click_replace_background);
        circleFriendImg = (RoundImageView) headerLayout.findViewById(R.id.iv_head_img);
        headTextName = (TextView) headerLayout.findViewById(R.id.head_name);
        headProGressBar = (ProgressBar) headerLayout.findViewById(R.id.head_progressBar);
        intiHeadView();
        // Creates the adapter over the still-empty list, so every later SetAdapter call only swaps
        // data and notifies.
        SetAdapter(listSellData);
        mReplaceBackground.setOnClickListener(this);
        // Passing false makes the header row non-selectable, so taps on it never reach the item
        // listener; its avatar and background have their own click handlers.
        buyList.addHeaderView(headerLayout, null, false);
        buyList.setGoneMheaderViewContent();
        // 设置listview监听事件
        buyList.setXListViewListener(this);
        buyList.setFootText("------------.------------");
        circleFriendImg.setOnClickListener(this);
        // 允许上拉加载
        buyList.setPullLoadEnable(true);

        buyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Two rows sit ahead of the first post, so row 2 maps to listSellData index 0, row
                // 5 to index 3. The index stays in postion for broadcasts sent back from the
                // detail screen.
                postion = position - 2;
                Intent intent = new Intent(WorldCircleActivity.this,
                        CircleFriendInfoActivity.class);
                intent.putExtra("info", (Serializable) listSellData
                        .get(position - 2));
                intent.putExtra("catid", listSellData.get(position - 2)
                        .getCatid());
                // Tells the detail screen which feed opened it.
                intent.putExtra("model", "worldcircle");
                startActivity(intent);
            }
        });
        @SuppressWarnings("rawtypes")
        ArrayList list = Utils.getMask2(this, R.layout.de_ui_dialog_loading);
        // The dialog is the second element of the list getMask2 returns; its cancel listener
        // closes this screen.
        seletePlaceDialog = (Dialog) list.get(1);
        seletePlaceDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                WorldCircleActivity.this.onBackPressed();
            }
        });
        registeBroadcas();

    }

    protected void onResume() {
        // 设置头部个人信息
        intiHeadView();
        super.onResume();
    }

    private void intiHeadView() {

        nikename = SharedPreferencesConfig
                .getStringConfig3(this, "nickname");
        hdimg = SharedPreferencesConfig
                .getStringConfig3(this, "hdimg");
        friendhdimg = SharedPreferencesConfig
                .getStringConfig3(this, "friendhdimg");
        if (TextUtils.isEmpty(nikename)) {//昵称为空设置登录账号
            nikename = SharedPreferencesConfig.getStringConfig3(this, "username");
        }
        if (!TextUtils.isEmpty(hdimg)) {
            // Avatar values of 6 to 49 characters are treated as server-relative paths and
            // prefixed with the host, so a 20-character path becomes host plus path; values of 5
            // or fewer, or 50 or more, are passed through as complete addresses.
            if (hdimg.length() < 50 && hdimg.length() > 5) {
                ConfigUrl.loadingImg.displayImage("http://app.example" + hdimg, circleFriendImg,
                        LoadingImg.optionZP);
            } else {
                ConfigUrl.loadingImg.displayImage(hdimg, circleFriendImg,
                        LoadingImg.optionZP);
            }
        }
        headTextName.setText(nikename);
        if (!TextUtils.isEmpty(friendhdimg)) {
            // The background value is always a relative path and always gets the host prefix.
            ConfigUrl.loadingImg.displayImage("http://app.example" + friendhdimg, mReplaceBackground, LoadingImg.option3);
        }
    }
    private void registeBroadcas() {
        // The null check makes repeated calls harmless: only the first call creates and registers
        // a receiver.
        if (broadcastReceiver == null) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("action.wordupdate");
            broadcastReceiver = new UpdateFriendBroadcastReceiver();
            // From Android 13 the export flag can be passed; RECEIVER_NOT_EXPORTED stops other
            // apps from delivering to this receiver.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                this.registerReceiver(broadcastReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                this.registerReceiver(broadcastReceiver, intentFilter);
            }
        }

    }
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.head_left:
                this.onBackPressed();
                break;
            case R.id.head_right_image:// 点击发表
                startActivity(new Intent(this, PublicFriendsItemActivity.class));
                break;
            case R.id.rl_click_replace_background:
                // The popup reports the chosen button to itemsOnClick, which starts the camera or
                // the gallery.
                selectPicPopupWindow = new SelectPicPopupWindow(WorldCircleActivity.this,itemsOnClick);
                selectPicPopupWindow.showAsDropDown(mReplaceBackground,1,80);
                break;
            case R.id.iv_head_img:
                Intent intent = new Intent(WorldCircleActivity.this,
                        MyCircleFriendActivity.class);// 跳转到我的朋友圈
                // The account name doubles as the user id for the personal feed screen.
                intent.putExtra("userid", name);// 传递用户id
                intent.putExtra("mymodel", "mymodel");
                intent.putExtra("hdimg", hdimg);// 传递头像地址
                intent.putExtra("nikename", nikename);// 传递用户昵称
                intent.putExtra("friendhdimg", friendhdimg);// 传递朋友圈背景图片地址
                startActivity(intent);
                break;
            default:
                break;
        }
    }
    private void initFile() {
        // Runs only while fileName is empty, so the path is fixed once per activity instance.
        if (fileName.equals("")) {
            // With less than one unit of free space reported, it returns with tempFile still null,
            // which makes both picture options show the storage toast.
            if (1 > BitmapUtil.freeSpaceOnSd()) {
                return;
            }
            String status = Environment.getExternalStorageState();
            if (status.equals(Environment.MEDIA_MOUNTED)) {
                fileName = Utils.getFileRoot(this)
                        + File.separator
                        + "friendhdimg" + ".jpg";
                // Camera capture and crop both write this one file; onActivityResult decodes it by
                // fileName.
                tempFile = new File(fileName);
            } else {
                MyToast.showToast(this, "请插入SD卡");
            }
        }
    }

    @Override
    protected void onDestroy() {
        if (httpClient != null) {
            // Each feed request replaces httpClient, so only the latest client's requests for this
            // context are cancelled; true allows interrupting ones already running.
            httpClient.cancelRequests(this, true);
        }
        if (broadcastReceiver != null) {
            // Set by registeBroadcas during init, so it is normally registered and must be
            // unregistered here to avoid leaking the activity.
            unregisterReceiver(broadcastReceiver);
        }
        super.onDestroy();
    }

    /**
     * 下拉刷新
     */
    @Override
    public void onRefresh() {
        // Resetting to 1 makes JsonToFriendData clear the list before adding, and the reply
        // overwrites the page 1 cache file.
        pagenum = 1;
        getAllDate();
    }

    /**
     * 上拉加载
     */
    @Override
    public void onLoadMore() {
        // Advanced first, so the request or cache read targets the next page.
        pagenum++;
        if (NetworkUtil.isOnline(this)) {
            getAllDate();
        } else {
            // Offline, the next page can only come from its cache file. With no file the counter
            // is put back so a later pull-up retries that page; with a file, ReadCacheFriendData
            // also calls getAllNextDate, which does nothing while offline.
            if (!ReadCacheFriendData(pagenum)) {
                pagenum--;
            }
            onLoad();
        }

    }

    /**
     * Ends both the pull-down and pull-up indicators; every completion path of getAllDate calls
     * it, as does the offline branch of onLoadMore.
     */
    private void onLoad() {
        buyList.stopRefresh(true);
        buyList.stopLoadMore();

    }

    private String getTime() {
        return java.text.SimpleDateFormat
                .getTimeInstance(java.text.DateFormat.MEDIUM, Locale.CHINESE)
                .format(new java.util.Date());
    }

    /**
     * Fetches page pagenum and, on a usable reply, replaces or appends rows and writes the raw
     * body to that page's cache file.
     */
    private void getAllDate() {
        if (NetworkUtil.isOnline(this)) {
            httpClient = new AsyncHttpClient();
            RequestParams params = new RequestParams();
            params.put("pagenow", pagenum);
            params.put("username", name);
            httpClient.post(this,
                    "http://app.example/index.php?m=mmapi&c=talk&a=get_wordsfriendq", params,
                    new AsyncHttpResponseHandler() {
                        @Override
                        public void onStart() {
                            super.onStart();
                            // Only a page 1 load shows the header spinner; pull-up relies on the
                            // list footer instead.
                            if (pagenum == 1) {
                                headProGressBar.setVisibility(View.VISIBLE);
                            }
                        }

                        @Override
                        public void onSuccess(int statusCode, Header[] headers,
                                              byte[] responseBody) {
                            String str = null;
                            // Decodes the body through FileTools and, if that yields null, falls
                            // back to new String, which uses the platform default charset.
                            InputStream is = new ByteArrayInputStream(
                                    responseBody);
                            try {
                                str = FileTools.inputStream2String(is);
                            } catch (IOException e) {
                                LogTools.showlog("IndexMaiChe解析错误");
                                e.printStackTrace();
                            }
                            if (str == null) {
                                LogTools.showlog("IndexMaiChe解析错误");
                                str = new String(responseBody);
                            }
                            if (pagenum == 1) {
                                headProGressBar.setVisibility(View.GONE);
                            }
                            onLoad();

                            // Bodies of 13 characters or fewer count as no data. On a pull-up the
                            // counter goes back, so pagenum 3 becomes 2 and the next pull-up asks
                            // for page 3 again.
                            if (str.equals("") || str.length() <= 13) {
                                if (pagenum > 1)
                                    pagenum--;
                                onLoad();
                                if (pagenum == 1) {
                                    headProGressBar.setVisibility(View.GONE);
                                }
                                MyToast.showToast(WorldCircleActivity.this, "快去添加更多好友吧");
                            } else {
                                try {
                                    JSONObject jsonobject = new JSONObject(str);
                                    // The comparison is against the String "1", so only a state
                                    // field sent as a string passes.
                                    if (jsonobject.get("state").equals("1")) {
                                        JsonToFriendData(str);
                                        // Same name ReadCacheFriendData builds: for page 2 it is
                                        // the account name followed by worldcirele2.txt, and the
                                        // raw bytes are stored so the cache parses exactly like a
                                        // live reply.
                                        String filename = name + "worldcirele"
                                                + pagenum + ".txt";
                                        FileTools.saveFile1(
                                                filename,
                                                WorldCircleActivity.this,
                                                responseBody);

                                    } else if (pagenum > 1) {
                                        // A state other than "1" on a later page puts the counter
                                        // back, like an empty body.
                                        pagenum--;
                                    }

                                } catch (JSONException e) {
                                    if (pagenum == 1) {
                                        headProGressBar.setVisibility(View.GONE);
                                    }
                                    e.printStackTrace();
                                }
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers,
                                              byte[] responseBody, Throwable error) {
                            // A network failure only stops the indicators and the spinner.
                            onLoad();
                            if (pagenum == 1) {
                                headProGressBar.setVisibility(View.GONE);
                            }
                        }
                    });
        } else {
            // Offline the request is skipped and only the indicators stop.
            onLoad();
        }

    }

    /**
     * Same request as getAllDate, used after a cached page has been shown. Unlike getAllDate it
     * never stops the list indicators or lowers pagenum, and it treats bodies of up to 18
     * characters as empty.
     */
    private void getAllNextDate() {// 获取朋友圈数据
        if (NetworkUtil.isOnline(this)) {
            httpClient = new AsyncHttpClient();
            RequestParams params = new RequestParams();
            params.put("pagenow", pagenum);
            params.put("username", name);
            httpClient.post(this,
                    "http://app.example/index.php?m=mmapi&c=talk&a=get_wordsfriendq", params,
                    new AsyncHttpResponseHandler() {
                        @Override
                        public void onStart() {
                            super.onStart();
                            if (pagenum == 1) {
                                headProGressBar.setVisibility(View.VISIBLE);
                            }
                        }

                        @Override
                        public void onSuccess(int statusCode, Header[] headers,
                                              byte[] responseBody) {
                            String str = null;
                            InputStream is = new ByteArrayInputStream(
                                    responseBody);
                            try {
                                str = FileTools.inputStream2String(is);
                            } catch (IOException e) {
                                LogTools.showlog("IndexMaiChe解析错误");
                                e.printStackTrace();
                            }
                            if (str == null) {
                                LogTools.showlog("IndexMaiChe解析错误");
                                str = new String(responseBody);
                            }
                            if (pagenum == 1) {
                                headProGressBar.setVisibility(View.GONE);
                            }
                            if (str.equals("") || str.length() <= 18) {
                                if (pagenum == 1) {
                                    headProGressBar.setVisibility(View.GONE);
                                }
                                MyToast.showToast(WorldCircleActivity.this, "快去添加更多好友吧");
                            } else {
                                try {
                                    JSONObject jsonobject = new JSONObject(str);
                                    if (jsonobject.get("state").equals("1")) {
                                        // For page 1 the fresh rows replace the cached ones,
                                        // because JsonToFriendData clears the list first.
                                        JsonToFriendData(str);
                                        String filename = name + "worldcirele"
                                                + pagenum + ".txt";
                                        FileTools.saveFile1(
                                                filename,
                                                WorldCircleActivity.this,
                                                responseBody);
                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    if (pagenum == 1) {
                                        headProGressBar.setVisibility(View.GONE);
                                    }
                                }
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers,
                                              byte[] responseBody, Throwable error) {
                            if (pagenum == 1) {
                                headProGressBar.setVisibility(View.GONE);
                            }
                        }
                    });
        }

    }

    /**
     * Returns true when the cache file for the given page has text; the rows are then shown and a
     * network refresh started. Otherwise it posts message 0, so the handler calls getAllDate.
     */
    private boolean ReadCacheFriendData(int pages) {
        // This local variable shadows the field, so only the caller's assignment in onCreate
        // changes the field.
        boolean isCache = false;
        strs = null;
        String filename = name + "worldcirele" + pages + ".txt";
        strs = FileTools.readString(filename, this);
        if (strs != null && !strs.equals("")) {
            JsonToFriendData(strs);
            getAllNextDate();
            isCache = true;
        } else {
            // Going through the handler runs the load after the current callback finishes, for
            // example after onCreate returns.
            hand.sendEmptyMessage(0);
        }
        return isCache;
    }

    /**
     * Uses the current pagenum, not the page the text came from, to decide whether to clear the
     * list before adding.
     */
    private void JsonToFriendData(String str) {
        if (pagenum == 1) {
            listSellData.clear();
        }
        ArrayList<CircleEntity> parsed = JsonToStringArr(str);
        // A null result from an unusable body adds nothing, but the clear above has already
        // happened on page 1.
        if (parsed != null) {
            listSellData.addAll(parsed);
        }
        // An empty list leaves the adapter untouched.
        if (!listSellData.isEmpty()) {
            SetAdapter(listSellData);
        }
        if(seletePlaceDialog != null){
            seletePlaceDialog.dismiss();
        }

    }

    /**
     * Returns the posts of a reply whose state is the string "1", or null for short text, another
     * state, or malformed JSON.
     */
    private ArrayList<CircleEntity> JsonToStringArr(String str) {
        if (!str.equals("") && str.length() > 13) {
            if(seletePlaceDialog != null){
                seletePlaceDialog.dismiss();
            }
            try {
                JSONObject jsonobject = new JSONObject(str);
                if (jsonobject.get("state").equals("1")) {
                    String jsonstr = jsonobject.getString("data");
                    String myinof = jsonobject.getString("myinfo");
                    ArrayList<CircleEntity> listData = new ArrayList<CircleEntity>();
                    if (pagenum == 1) {
                        listData.clear();
                    }
                    Myinfo myinfo = null;
                    // getString hands back the data and myinfo arrays as text, which is parsed
                    // again here.
                    JSONArray jsonarr = new JSONArray(jsonstr);
                    JSONArray myinfos = new JSONArray(myinof);
                    for (int i = 0; i < jsonarr.length(); i++) {
                        JSONObject json = jsonarr.getJSONObject(i);
                        Gson gson = new Gson();
                        // 头像字段过长时清空
                        String hdimg = json.getString("hdimg");
                        if (hdimg.length() > 200) {
                            json.put("hdimg", "");
                        }
                        CircleEntity data = gson.fromJson(json.toString(),
                                CircleEntity.class);

                        // Posts without a user id are skipped rather than shown half empty.
                        if (!TextUtils.isEmpty(data.getUser_id())) {
                            // 防止出现空.不显示该内容
                            data.setRemark(null);
                            listData.add(data);
                        }

                    }
                    // Each pass overwrites myinfo, so only the last element of the array is used.
                    for (int i = 0; i < myinfos.length(); i++) {
                        JSONObject json = myinfos.getJSONObject(i);
                        Gson gson = new Gson();
                        myinfo = gson
                                .fromJson(json.toString(), Myinfo.class);
                    }
                    // A background path longer than 5 characters from the server is drawn at once,
                    // so an image set on another device shows up on the next page load.
                    if (myinfo != null && myinfo.getFriendqimg() != null
                            && myinfo.getFriendqimg().length() > 5) {
                        updateFriendhdimg(myinfo.getFriendqimg());

                    }

                    return listData;
                }
            } catch (JSONException e) {
                if(seletePlaceDialog != null){
                    seletePlaceDialog.dismiss();
                }
                e.printStackTrace();
            }
        } else {
            if(seletePlaceDialog != null){
                seletePlaceDialog.dismiss();
            }
        }
        return null;
    }
    /**
     * Draws the background path from the feed reply with the host prefix, matching how
     * intiHeadView treats the stored value.
     */
    private void updateFriendhdimg(String string) {
        if (!TextUtils.isEmpty(string)) {
            ConfigUrl.loadingImg.displayImage("http://app.example" + string, mReplaceBackground, LoadingImg.option3);
        }
    }

    public void onBackPressed() {
        if (bitmap != null) {
            bitmap = null;
        }
        // Dismissed before leaving so the dialog's window does not outlive the activity.
        if(seletePlaceDialog != null && seletePlaceDialog.isShowing()){
            seletePlaceDialog.dismiss();
        }
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelling any step ends the chain before data is read, so a cancelled pick never
        // reaches getData.
        if (resultCode == RESULT_CANCELED) {
            return;

        }
        switch (requestCode) {
            case IMAGE_REQUEST_CODE:
                // The gallery returns the chosen image's uri, which is handed to the crop step.
                cropPhoto(data.getData());
                break;

            case CAMERA_REQUEST_CODE:
                // The camera wrote to tempFile through EXTRA_OUTPUT, so there is no result data to
                // read.
                cropPhoto(Uri.fromFile(tempFile));
                break;

            case CROP_PHOTO_CODE:

                try {
                    BitmapFactory.Options opts = new BitmapFactory.Options();
                    opts.inSampleSize = 1;
                    // inSampleSize 1 decodes at full size; fileName is the same path as tempFile,
                    // where the crop wrote its output.
                    bitmap = BitmapFactory.decodeFile(fileName, opts);
                    if (bitmap != null) {
                        uploadImage(bitmap);
                    }
                } catch (Exception e) {
                    // Any exception thrown while decoding or uploading ends here with a toast.
                    MyToast.showToast(this,"头像修改不成功，换个姿势试试吧");

                }

                break;
        }
    }
    private View.OnClickListener itemsOnClick = new View.OnClickListener() {

        public void onClick(View v) {
            // The popup closes before any intent starts, whichever button was pressed.
            selectPicPopupWindow.dismiss();
            switch (v.getId()) {
                case R.id.btn_take_photo:
                    String status = Environment.getExternalStorageState();
                    // The camera needs both a file to write and mounted storage; either one
                    // missing shows the storage toast.
                    if (tempFile != null && status.equals(Environment.MEDIA_MOUNTED)) {
                        Intent intents = new Intent(
                                MediaStore.ACTION_IMAGE_CAPTURE);
                        intents.putExtra(MediaStore.EXTRA_OUTPUT,
                                Uri.fromFile(tempFile));
                        startActivityForResult(intents, CAMERA_REQUEST_CODE);
                    } else {
                        MyToast.showToast(WorldCircleActivity.this, "请确认已经插入SD卡");
                    }
                    break;
                case R.id.btn_pick_photo:
                    if (tempFile == null) {
                        MyToast.showToast(WorldCircleActivity.this, "请确认已经插入SD卡");
                        break;
                    }
                    Intent intent = new Intent(Intent.ACTION_PICK);
                    // Picks from internal-storage images; the result comes back under
                    // IMAGE_REQUEST_CODE with a content uri.
                    intent.setDataAndType(MediaStore.Images.Media.INTERNAL_CONTENT_URI, "image/*");
                    intent.putExtra(MediaStore.EXTRA_OUTPUT,
                            Uri.fromFile(tempFile));
                    startActivityForResult(intent, IMAGE_REQUEST_CODE);
                    break;
                default:
                    break;
            }
        }

    };
    /**
     * Created without a looper on the thread that builds the activity, so the receiver's row
     * changes run there in order with other UI work.
     */
    Handler hand = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // Sent by ReadCacheFriendData when a page has no cache file.
                    getAllDate();
                    break;
                case 1:
                    // A delete broadcast removes the last tapped post and rebinds the list.
                    listSellData.remove(postion);
                    SetAdapter(listSellData);
                    break;
                case 2:
                    // A comment broadcast adds one to the comment count of the last tapped post.
                    listSellData.get(postion).setCount(
                            listSellData.get(postion).getCount() + 1);
                    SetAdapter(listSellData);
                    break;
                case 3:
                    // A dz of 1 adds a like and any other nonzero value removes one, so dzs "7"
                    // becomes "8" or "6"; dzs must be a decimal integer string or valueOf throws.
                    if (dz == 1) {
                        int count = Integer.valueOf(listSellData.get(postion).getDzs());
                        count = count + 1;
                        listSellData.get(postion).setDzs(String.valueOf(count));
                    } else {
                        int count = Integer.valueOf(listSellData.get(postion).getDzs());
                        count = count - 1;
                        listSellData.get(postion).setDzs(String.valueOf(count));
                    }
                    // Stores the like state on the row so the adapter can draw it.
                    listSellData.get(postion).setDz(dz);
                    SetAdapter(listSellData);
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Asks a crop activity to cut the image at url to 4:3 and 800 by 600, write it over tempFile,
     * and return under CROP_PHOTO_CODE.
     */
    public void cropPhoto(Uri url) { // 裁剪

        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(url, "image/*");
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
        intent.putExtra("crop", true);
        intent.putExtra("aspectX", 4);
        intent.putExtra("aspectY", 3);
        intent.putExtra("outputX", 800);
        intent.putExtra("outputY", 600);
        startActivityForResult(intent, CROP_PHOTO_CODE); // 启动裁剪程序
    }

    /**
     * Sends the bitmap as base64 with the username; when the reply's integer state is 1 it stores
     * the returned background path and redraws the header.
     */
    private void uploadImage(Bitmap bitmap) {
        if (NetworkUtil.isOnline(this)) {
            // Created before the request so onStart, onSuccess, onFailure and the catch all use
            // the same dialog.
            myProgerssDialog2 = new MyProgerssDialog(this);
            myProgerssDialog2.SetMessage("");
            try {
                String base = BitMapBase64.bitmapToBase64(bitmap);
                RequestParams params = new RequestParams();
                params.put("friendqimg", base);
                params.put("username", SharedPreferencesConfig.getStringConfig(
                        this, "username"));
                client = new AsyncHttpClient();
                client.post(this,
                        "http://app.example/index.php?m=mmapi&c=member&a=get_friendqimg", params,
                        new AsyncHttpResponseHandler() {

                            @Override
                            public void onStart() {
                                super.onStart();
                                myProgerssDialog2.showDialog();
                            }

                            @Override
                            public void onSuccess(int statusCode,
                                                  Header[] headers, byte[] responseBody) {
                                myProgerssDialog2.dismissDialog();
                                try {
                                    JSONObject ob = new JSONObject(new String(
                                            responseBody));
                                    // This reply's state is read as an int, unlike the feed
                                    // replies, which compare against a string.
                                    if (ob.getInt("state") == 1) {
                                        SharedPreferencesConfig.saveStringConfig(WorldCircleActivity.this, "friendhdimg",ob.getString("friendqimg"));
                                        // intiHeadView reads friendhdimg back from preferences and
                                        // prefixes the host, so the new background appears without
                                        // a reload.
                                        intiHeadView();
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers,
                                                  byte[] responseBody, Throwable error) {
                                myProgerssDialog2.dismissDialog();
                            }
                        });
            } catch (Exception e) {
                // Dismisses the dialog and reports failure if encoding or building the request
                // throws.
                myProgerssDialog2.dismissDialog();
                MyToast.showToast(this, "修改失败，请检查网络");
            }
        } else {
            MyToast.showToast(this, "请检查网络");
        }
    }

    /**
     * The first call binds a new adapter to the list; later calls hand the adapter the list again
     * and notify it, so the view is never rebound.
     */
    private void SetAdapter(ArrayList<CircleEntity> listSellData) {
        if (circleFriendAdapter == null) {
            circleFriendAdapter = new CircleFriendItemAdapter(this,//好友列表
                    listSellData);
            buyList.setAdapter(circleFriendAdapter);

        } else {
            circleFriendAdapter.setListSellData(listSellData);
            circleFriendAdapter.notifyDataSetChanged();
        }
    }
    /**
     * Like state from the last broadcast: 1 adds a like, another nonzero value removes one, 0
     * means no change. The receiver writes it and handler case 3 reads it later.
     */
    private int dz = 0;
    /**
     * Handles one change per intent, checked in order: deletion, then comment, then like. All
     * three apply to the post at postion through the handler.
     */
    private class UpdateFriendBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String del = intent.getStringExtra("del");
            String evaluate = intent.getStringExtra("evalu");
            // dz is written before the checks, so it changes even when del or evalu wins.
            dz = intent.getIntExtra("dz", 0);
            if (!TextUtils.isEmpty(del)) {
                hand.sendEmptyMessage(1);
            } else if (!TextUtils.isEmpty(evaluate)) {
                hand.sendEmptyMessage(2);
            } else if (dz != 0) {
                hand.sendEmptyMessage(3);
            }
        }

    }

    /**
     * Null until registeBroadcas first runs; onDestroy unregisters only when it was set.
     */
    private UpdateFriendBroadcastReceiver broadcastReceiver;

}

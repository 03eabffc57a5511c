/*
 * Lets the signed-in user view and edit their profile: avatar, nickname, sex, region and a
 * read-only account name. On start it fills the views from cached person data, then asks the
 * server for fresh user info, saves the fields to shared preferences and redisplays them. The
 * avatar path runs from a picture-source popup to the camera or gallery, then to a crop intent and
 * onActivityResult, which decodes the cropped file and uploads it as Base64 JPEG. Each nickname,
 * sex or region edit calls changeDate, which posts all three current values together and, on
 * success, stores them and broadcasts "action.updateUI".
 */
package com.norlania.mechanicsbao.ui.person;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.city.CityPicker;
import com.example.city.MyPopWindos;
import com.norlania.mechanicsbao.R;
import com.norlania.mechanicsbao.base.BaseActivity;
import com.norlania.mechanicsbao.base.RongCloudEvent;
import com.norlania.mechanicsbao.config.ConfigUrl;
import com.norlania.mechanicsbao.net.NetworkUtil;
import com.norlania.mechanicsbao.tools.BitmapUtil;
import com.norlania.mechanicsbao.tools.CircleImageUtil;
import com.norlania.mechanicsbao.tools.LoadingImg;
import com.norlania.mechanicsbao.tools.PopwindosDialog;
import com.norlania.mechanicsbao.tools.SharedPreferencesConfig;
import com.norlania.mechanicsbao.tools.Utils;
import com.norlania.mechanicsbao.view.MyProgerssDialog;
import com.norlania.mechanicsbao.view.RoundImageView;
import com.norlania.mechanicsbao.view.SelectPicPopupWindow;
import com.king.photo.util.LoginUtils;
import com.king.photo.util.MyToast;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.Base64;
import com.loopj.android.http.RequestParams;
import com.umeng.socialize.utils.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class NewpersonInfo extends BaseActivity {

    private ImageView imageView;
    private RelativeLayout headPortrait;//头像
    private RoundImageView headPicture;//保存头像
    private LinearLayout NickName;//昵称
    private TextView personName;//昵称
    private LinearLayout personNO;//账号
    private TextView NO;//账号
    private PopwindosDialog popDialog;
    private LinearLayout personSex;//性别
    MyProgerssDialog myProgerssDialog2;
    SelectPicPopupWindow selectPicPopupWindow;
    private HashMap<String, Object> hashMap;
    private TextView sex;//性别
    private LinearLayout personDistrict;//地区
    private TextView district;//地区
    private MyPopWindos selectPicPopupWindow1;
    private TextView tvHeadrigth;

    private static final int IMAGE_REQUEST_CODE = 0;
    private static final int CAMERA_REQUEST_CODE = 1;
    private static final int CROP_PHOTO_CODE = 2;
    /**
     * Target file shared by the camera, gallery and crop intents, so one path is written and then
     * read back through fileName; it stays null if initFile could not set it.
     */
    private File tempFile;
    /**
     * Empty means no path has been chosen yet; initFile only does its work while this is still
     * empty.
     */
    private String fileName = "";
    private CityPicker citypicker;
    private TextView tvHeadCent;

    public String getcity() {
        return citypicker.getCity_string();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_personinfo);


        // init must run first because login and event write into the views it looks up; event
        // shows cached data at once and login's response replaces it later. popDialog is only
        // dismissed in changeDate's callbacks, which follow user edits, so creating it last is
        // enough.
        init();
        login();
        event();
        initFile();
        popDialog = new PopwindosDialog(this);
    }

    private void init() {
        TextView tvheadTextView = (TextView) findViewById(R.id.head_cent);
        imageView = (ImageView) findViewById(R.id.head_left);
        imageView.setOnClickListener(listener);
        imageView.setVisibility(View.VISIBLE);
        tvheadTextView.setText("个人信息");

        headPortrait = (RelativeLayout) findViewById(R.id.headPortrait);//头像
        headPicture = (RoundImageView) findViewById(R.id.personHead);//保存头像
        headPortrait.setOnClickListener(listener);

        NickName = (LinearLayout) findViewById(R.id.nickName);//昵称
        personName = (TextView) findViewById(R.id.personName);//昵称
        NickName.setOnClickListener(listener);

        personNO = (LinearLayout) findViewById(R.id.personNO);//账号
        NO = (TextView) findViewById(R.id.NO);//账号

        personSex = (LinearLayout) findViewById(R.id.personSex);//性别
        sex = (TextView) findViewById(R.id.sexchoose);//性别
        personSex.setOnClickListener(listener);

        personDistrict = (LinearLayout) findViewById(R.id.personDistrict);//地区
        district = (TextView) findViewById(R.id.district);//地区
        personDistrict.setOnClickListener(listener);

    }


    /**
     * One listener serves the profile rows, the back arrow and the save button of the region
     * popup; MyPopWindos is given this same listener, which is why btnpopsave is handled here.
     */
    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.headPortrait:
                case R.id.personHead:
                    // A new popup is built on each click, anchored below the avatar image.
                    selectPicPopupWindow = new SelectPicPopupWindow(NewpersonInfo.this, itemsOnClick);
                    selectPicPopupWindow.showAsDropDown(headPicture, 1, 80);
                    break;
                case R.id.nickName:
                    chooseName();
                    break;
                case R.id.personSex:
                    chooseSex();
                    break;
                case R.id.personDistrict:
                    selectPicPopupWindow1 = new MyPopWindos(NewpersonInfo.this, listener);
                    selectPicPopupWindow1.showAsDropDown(district, 1, 80);
                    break;
                case R.id.head_left:
                    onBackPressed();
                    break;
                case R.id.btnpopsave:
                    // This button only exists inside the region popup created in the
                    // personDistrict case, so selectPicPopupWindow1 is set by the time it is
                    // clicked; the chosen city is shown, then sent with the other fields.
                    district.setText(selectPicPopupWindow1.getcity());
                    selectPicPopupWindow1.dismiss();
                    changeDate();
                    break;

            }
        }
    };

    //自定义选择弹出图片的对话框
    private View.OnClickListener itemsOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Dismissed before the switch so the popup closes whichever button was pressed,
            // including ones that fall to default.
            selectPicPopupWindow.dismiss();
            switch (view.getId()) {
                //打开系统相机
                case R.id.btn_take_photo:
                    // The camera writes its photo to tempFile on external storage, so the capture
                    // is only offered when that storage is mounted.
                    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) { // 判断存储卡是否可用
                        Intent intents = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        // With EXTRA_OUTPUT the camera saves the full image to tempFile instead of
                        // returning a thumbnail; onActivityResult then crops from that file.
                        intents.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
                        startActivityForResult(intents, CAMERA_REQUEST_CODE);
                    } else {
                        MyToast.showToast(NewpersonInfo.this, "请确认已经插入SD卡");
                    }
                    break;
                //打开系统图库
                case R.id.btn_pick_photo:
                    Intent intent = new Intent(Intent.ACTION_PICK, null);
                    // Picks from the internal image store; the chosen item's uri comes back in
                    // data.getData() and is passed to cropPhoto.
                    intent.setDataAndType(MediaStore.Images.Media.INTERNAL_CONTENT_URI, "image/*");
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
                    startActivityForResult(intent, IMAGE_REQUEST_CODE);
                    break;
                default:
                    break;
            }

        }
    };
    private Dialog seletePlaceDialog = null;
    private String[] sexChoose = new String[]{"男", "女"};
    /**
     * The single-choice dialog always preselects index 1, the second entry, whatever the current
     * value is; picking an item sets the text, closes the dialog and posts the change at once.
     */
    private void chooseSex() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("修改性别");
        builder.create().setCanceledOnTouchOutside(false);
        builder.setSingleChoiceItems(sexChoose, 1, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                sex.setText(sexChoose[which]);
                dialog.dismiss();
                changeDate();
            }
        });
        builder.show();
    }

    /**
     * Fills the views from LoginUtils person data and does nothing when the map is empty; it runs
     * at startup and again after login has saved fresh values.
     */
    private void event() {
        hashMap = LoginUtils.getInstance().getPersonDate(this);
        if (!hashMap.isEmpty()) {
            String hdimg = hashMap.get("hdimg") + "";
            Log.d("dd", hdimg + "==000");
            if (hdimg != null && !hdimg.equals("")) {
                setImageBitmap(hdimg, null);
            }
            // Once the map is non-empty, the keys nickname, sex, username and address must all be
            // present, since toString on a missing value throws NullPointerException.
            personName.setText(hashMap.get("nickname").toString());
            sex.setText(hashMap.get("sex").toString());
            NO.setText(hashMap.get("username").toString());
            district.setText(hashMap.get("address").toString());
        }
    }

    /**
     * Posts the stored username to the userinfo endpoint. A state of 1 saves five fields to shared
     * preferences, redisplays through event, refreshes the chat user info and broadcasts the
     * avatar; any other state, or bad JSON, leaves the screen as it was, and a network failure
     * shows a toast.
     */
    private void login() {
        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("username", SharedPreferencesConfig.getStringConfig(this, "username"));
        asyncHttpClient.post("http://app.example/index.php?m=mmapi&c=member&a=userinfo", params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String str = new String(responseBody);
                // An empty body is skipped, and JSON errors are swallowed, so the cached values
                // stay on screen.
                if (!str.equals("")) {
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject(new String(responseBody));
                        if (jsonObject.getInt("state") == 1) {
                            SharedPreferencesConfig.saveStringConfig(NewpersonInfo.this, "nickname", jsonObject.getString("nickname"));
                            SharedPreferencesConfig.saveStringConfig(NewpersonInfo.this, "hdimg", jsonObject.getString("hdimg"));
                            SharedPreferencesConfig.saveStringConfig(NewpersonInfo.this, "sex", jsonObject.getString("sex"));
                            SharedPreferencesConfig.saveStringConfig(NewpersonInfo.this, "sign", jsonObject.getString("sign"));
                            SharedPreferencesConfig.saveStringConfig(NewpersonInfo.this, "address", jsonObject.getString("address"));
                            event();
                            refreshUserInfo();
                            // Only the first argument is non-null, so the broadcast carries the
                            // avatar under the "image" key.
                            sendBrod(jsonObject.getString("hdimg"), null, null);

                        }
                    } catch (JSONException e) {
                    }
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                MyToast.showToast(NewpersonInfo.this, "网络错误!！");
            }
        });
    }

    //初始化文件路径
    private void initFile() {
        // Runs only while no path is set and BitmapUtil reports at least 1 unit of free space. The
        // path is the app file root plus "hdimg.jpg", so every capture and crop overwrites the
        // same file.
        if (fileName.equals("") && 1 <= BitmapUtil.freeSpaceOnSd()) {
            //SD空间足够创建文件夹

            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                fileName = Utils.getFileRoot(NewpersonInfo.this) + File.separator + "hdimg.jpg";
                tempFile = new File(fileName);
            } else {
                MyToast.showToast(NewpersonInfo.this, "请插入SD卡");
            }
        }
    }

    //加载网络头像
    private void setHeadImageView(String hdimg, ImageView v) {
        //短地址为相对服务器的路径
        if (hdimg.length() <= 50) {
            // Strings of 50 characters or fewer are taken as server-relative paths and prefixed
            // with the host; longer strings are loaded as full URLs. For example, a 20-character
            // "/upload/abc/xyz.jpg" gets the host prefix, while a 70-character absolute URL is
            // used as it is.
            ConfigUrl.loadingImg.displayImage("http://app.example" + hdimg,
                    v, LoadingImg.option3);
        } else {
            ConfigUrl.loadingImg.displayImage(hdimg,
                    v, LoadingImg.option3);
        }
    }

    /**
     * Three cases: a null hdimg shows the given bitmap directly; a length of 1 to 199 is treated
     * as an image address; an empty string or one of 200 or more characters is decoded by
     * Utils.stringBitmap as encoded image data and rounded. For example, a 40-character path goes
     * to setHeadImageView, while a Base64 string of several kilobytes is decoded.
     */
    private void setImageBitmap(String hdimg, Bitmap bitmap) {
        if (hdimg != null) {
            if (hdimg.length() < 200 && hdimg.length() > 0) {
                setHeadImageView(hdimg, headPicture);
            } else {
                Bitmap circlePhoto = CircleImageUtil.toRoundBitmap(Utils.stringBitmap(hdimg));
                headPicture.setImageBitmap(circlePhoto);
            }
        } else {
            headPicture.setImageBitmap(bitmap);
        }
    }

    //裁剪头像的方法
    public void cropPhoto(Uri uri) {
        // Asks a crop activity for a square 1:1 crop scaled to 400 by 400, written to tempFile;
        // the result returns with CROP_PHOTO_CODE.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("output", Uri.fromFile(tempFile));
        intent.putExtra("crop", true);
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 400);
        intent.putExtra("outputY", 400);
        startActivityForResult(intent, CROP_PHOTO_CODE);
    }

    /*通知界面更新*/
    private void sendBrod(String strphone, String str, String strfile) {
        Intent intent = new Intent();
        intent.setAction("action.updateUI");
        if (strphone != null) {
            intent.putExtra("image", strphone);
        } else if (str != null) {
            intent.putExtra("str", str);
        } else if (strfile != null) {
            intent.putExtra("strfile", strfile);
        }
        sendBroadcast(intent);

    }

    /**
     * When offline it only shows a toast. When online it compresses the bitmap as JPEG at quality
     * 100, Base64-encodes it with DEFAULT flags and posts it with the username. The progress
     * dialog opens in onStart and closes in both callbacks; on state 1 it stores the server's
     * headimg value and broadcasts fileName as "strfile".
     */
    private void uploadImage(Bitmap bitmap) {
        if (NetworkUtil.isOnline(this)) {
            myProgerssDialog2 = new MyProgerssDialog(this);
            myProgerssDialog2.SetMessage("");
            try {
                // 将Bitmap转换成字符串
                ByteArrayOutputStream bStream = new ByteArrayOutputStream();
                // The stream is in memory, so flush and close only finish the buffer before
                // toByteArray reads it.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bStream);
                bStream.flush();
                bStream.close();
                byte[] bytes = bStream.toByteArray();
                byte[] keys = Base64.encode(bytes, Base64.DEFAULT);
                String photo = new String(keys);

                RequestParams params = new RequestParams();
                params.put("headimg", photo);
                params.put("username", SharedPreferencesConfig.getStringConfig(NewpersonInfo.this, "username"));
                String url = "http://app.example/index.php?m=mmapi&c=member&a=get_hd";
                AsyncHttpClient client = new AsyncHttpClient();
                client.post(url, params, new AsyncHttpResponseHandler() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        myProgerssDialog2.showDialog();
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        myProgerssDialog2.dismissDialog();
                        JSONObject jsonObject;
                        try {
                            jsonObject = new JSONObject(new String(responseBody));
                            if (jsonObject.getInt("state") == 1) {
                                SharedPreferencesConfig.saveStringConfig(NewpersonInfo.this, "hdimg", jsonObject.getString("headimg"));
                                refreshUserInfo();
                                sendBrod(null, null, fileName);
                                MyToast.showToast(NewpersonInfo.this, "头像修改成功");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        myProgerssDialog2.dismissDialog();
                    }
                });

            } catch (Exception e) {
                myProgerssDialog2.dismissDialog();
                MyToast.showToast(this, "上传失败，请检查网络");
            }

        } else {
            MyToast.showToast(this, "请检查网络");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_CANCELED is processed, so a canceled camera, gallery or
        // crop step simply ends the flow.
        if (resultCode != RESULT_CANCELED) {
            Bitmap bitmap;
            switch (requestCode) {
                case IMAGE_REQUEST_CODE:
                    // Gallery result: the picked image's uri is sent to the cropper.
                    cropPhoto(data.getData());
                    break;
                case CAMERA_REQUEST_CODE:
                    // Camera result: the photo is already in tempFile, so that file is cropped.
                    cropPhoto(Uri.fromFile(tempFile));
                    break;
                case CROP_PHOTO_CODE:
                    try {
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        // A sample size of 1 decodes at full resolution; the crop was asked for
                        // 400 by 400, so the bitmap stays small.
                        options.inSampleSize = 1;
                        // fileName names the same file as tempFile, where the crop output was
                        // written.
                        bitmap = BitmapFactory.decodeFile(fileName, options);
                        // If decoding returns null, for example when the file is missing, nothing
                        // is shown or uploaded and no toast appears.
                        if (bitmap != null) {
                            setImageBitmap(null, bitmap);
                            uploadImage(bitmap);//上传头像并保存
                        }
                    } catch (Exception e) {

                        MyToast.showToast(NewpersonInfo.this, "头像修改不成功，换个姿势试试吧");
                    }
                    break;
            }
        }

    }

    private void refreshUserInfo() {
        RongCloudEvent.getInstance().setUserInfo(this);
    }

    /**
     * Sends nickname, sex and address together on every edit, so changing one field also resubmits
     * the current text of the others. When offline it does nothing. On state 1 it stores trimmed
     * values and broadcasts the nickname as "str", although the untrimmed text was sent. The popup
     * is dismissed in both callbacks.
     */
    private void changeDate() {
        if (NetworkUtil.isOnline(this)) {
            AsyncHttpClient httpClient = new AsyncHttpClient();
            RequestParams params = new RequestParams();
            params.put("nickname", personName.getText().toString());
            params.put("sex", sex.getText().toString());
            params.put("address", district.getText().toString());
            params.put("username", SharedPreferencesConfig.getStringConfig(this, "username"));
            httpClient.post("http://app.example/index.php?m=mmapi&c=member&a=upd_info", params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    popDialog.dismsiPop();
                    String str = new String(responseBody);
                    // An empty success body produces no toast and no saved values; only the popup
                    // dismissal above has run.
                    if (!str.equals("")) {
                        try {
                            JSONObject jsonObject = new JSONObject(str);
                            if (jsonObject.getInt("state") == 1) {
                                MyToast.showToast(NewpersonInfo.this, "修改成功！");
                                SharedPreferencesConfig.saveStringConfig(NewpersonInfo.this, "nickname", personName.getText().toString().trim());
                                SharedPreferencesConfig.saveStringConfig(NewpersonInfo.this, "sex", sex.getText().toString().trim());
                                SharedPreferencesConfig.saveStringConfig(NewpersonInfo.this, "address", district.getText().toString().trim());
                                sendBrod(null, personName.getText().toString().trim(), null);
                                refreshUserInfo();
                            } else {
                                MyToast.showToast(NewpersonInfo.this, "修改失败！");
                            }
                        } catch (JSONException e) {
                            MyToast.showToast(NewpersonInfo.this, "修改失败！");
                        }
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    MyToast.showToast(NewpersonInfo.this, "修改失败！");
                    popDialog.dismsiPop();
                }
            });

        }

    }

    /**
     * Utils.getMask3 returns the inflated view at index 0 and its dialog at index 1. A blank or
     * whitespace-only name shows a toast and closes the dialog without a request; otherwise the
     * untrimmed text is shown and posted before the dialog closes.
     */
    private void chooseName() {
        ArrayList<Object> lists = Utils.getMask3(this, R.layout.choose_name);
        View view = (View) lists.get(0);
        seletePlaceDialog = (Dialog) lists.get(1);
        final EditText nikename = (EditText) view.findViewById(R.id.xiugaiName);
        view.findViewById(R.id.l_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                seletePlaceDialog.dismiss();
            }
        });
        view.findViewById(R.id.l_sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String nike = nikename.getText().toString();
                if (nike == null || nike.trim().isEmpty()) {
                    Toast.makeText(NewpersonInfo.this, "请输入名称", Toast.LENGTH_LONG).show();
                    seletePlaceDialog.dismiss();
                } else {
                    personName.setText(nike);
                    changeDate();
                    seletePlaceDialog.dismiss();
                }
            }
        });

    }

}

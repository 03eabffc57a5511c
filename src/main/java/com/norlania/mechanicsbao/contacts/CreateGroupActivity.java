/*
 * Lets the user name a new group, choose a portrait and create the group on the server, then opens
 * its chat. Member ids come from the launching intent. The portrait goes from the camera or
 * gallery, through the system crop screen, into one temp file. It is then decoded into bitmap, and
 * handler message 1 shows it and sets isimg. Confirm checks the name and isimg before CreateGroup
 * posts the name, members and base64 portrait. On state "1" the group is cached and message 3
 * opens the group chat and closes the screen.
 */
package com.norlania.mechanicsbao.contacts;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.norlania.mechanicsbao.R;
import com.norlania.mechanicsbao.db.CaCheDBManager;
import com.norlania.mechanicsbao.entity.GroupInfoEntity;
import com.norlania.mechanicsbao.net.NetworkUtil;
import com.norlania.mechanicsbao.tools.BitMapBase64;
import com.norlania.mechanicsbao.tools.BitmapUtil;
import com.norlania.mechanicsbao.tools.LogTools;
import com.norlania.mechanicsbao.tools.SharedPreferencesConfig;
import com.norlania.mechanicsbao.tools.Utils;
import com.norlania.mechanicsbao.view.ClearWriteEditText;
import com.norlania.mechanicsbao.view.RoundImageView;
import com.norlania.mechanicsbao.view.SelectPicPopupWindow;
import com.king.photo.util.MyToast;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import io.rong.imkit.RongIM;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/*创建群组，设置群名称和群头像*/
public class CreateGroupActivity extends Activity implements View.OnClickListener {

    private Button createOk;
    private ClearWriteEditText groupName;
    private RoundImageView groupHeadimg;
    private ImageView tvHeadLeft;
    private TextView tvLeftText;

    /**
     * GroupName is read and trimmed only when confirm is tapped; the request, the cached entry and
     * the chat title all use that value.
     */
    private String GroupName, username;
    private ArrayList<String> memberList = null;
    private Dialog seletePlaceDialog;// 拼命加载中的DIalog

    /**
     * These request codes tell onActivityResult which step returned: gallery pick, camera capture
     * or crop.
     */
    private static final int IMAGE_REQUEST_CODE = 0;
    private static final int CAMERA_REQUEST_CODE = 1;
    private static final int CROP_PHOTO_CODE = 2;
    private SelectPicPopupWindow selectPicPopupWindow;
    /**
     * initFile computes a path only while fileName still holds its initial value, so camera, crop
     * and decode all share one file.
     */
    private String fileName = "";
    private File tempFile;
    private Bitmap bitmap;
    private AsyncHttpClient httpClient;

    /**
     * Becomes true only after a cropped image decodes, and confirm refuses to create the group
     * until then.
     */
    private Boolean isimg = false;
    private GroupInfoEntity groupInfoEntity;
    /**
     * Group id from the server reply; message 3 uses it as the chat target.
     */
    private String id;
    private List<GroupInfoEntity> groupList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_group);
        // Member ids come from the intent extra "GroupMember" and are sent unchanged as arruserid.
        memberList = getIntent().getStringArrayListExtra("GroupMember");
        username = SharedPreferencesConfig.getStringConfig3(this, "username");

        init();

        // Prepares the temp file early; the popup listener calls initFile again in case storage
        // was unavailable here.
        initFile();
    }

    private void init() {
        tvHeadLeft = (ImageView) findViewById(R.id.head_left);
        tvLeftText = (TextView) findViewById(R.id.head_left_text);
        tvHeadLeft.setVisibility(View.VISIBLE);
        tvLeftText.setVisibility(View.VISIBLE);
        tvHeadLeft.setOnClickListener(this);

        tvLeftText.setText("创建群组");
        groupHeadimg = (RoundImageView) findViewById(R.id.img_Group_portrait);
        groupName = (ClearWriteEditText) findViewById(R.id.create_groupname);
        createOk = (Button) findViewById(R.id.create_ok);

        groupHeadimg.setOnClickListener(this);
        createOk.setOnClickListener(this);


        // Element 1 of the list returned by Utils.getMask2 is used as the loading dialog shown
        // while the request runs.
        seletePlaceDialog = (Dialog) Utils.getMask2(this, R.layout.de_ui_dialog_loading).get(1);
        // The cancel listener does nothing, so cancelling only hides the dialog and the request
        // keeps running.
        seletePlaceDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_Group_portrait:
                selectPicPopupWindow = new SelectPicPopupWindow(this, itemsOnClick);
                // The picker popup drops down below the confirm button, offset by 1 and 80.
                selectPicPopupWindow.showAsDropDown(createOk, 1, 80);
                break;

            case R.id.create_ok:
                // Checks run in order: empty name, then length, then portrait. "a" gets the length
                // toast; "ab" with no portrait gets the portrait toast.
                GroupName = groupName.getText().toString().trim();
                if (TextUtils.isEmpty(GroupName)) {
                    LogTools.showToast(this, "请输入群昵称");
                } else if (GroupName.length() >= 2) {
                    if (isimg) {
                        CreateGroup();
                    } else {
                        LogTools.showToast(CreateGroupActivity.this, "需要设置群头像哦");
                    }
                } else {
                    LogTools.showToast(this, "请输入2-10位的群昵称");
                }

                break;

            case R.id.head_left:
                onBackPressed();
                break;
        }
    }


    //为弹出窗口实现监听类
    private View.OnClickListener itemsOnClick = new View.OnClickListener() {

        public void onClick(View v) {
            selectPicPopupWindow.dismiss();
            initFile();
            // If storage still gave no file, neither camera nor gallery is started, because both
            // need tempFile as output.
            if (tempFile == null) {
                return;
            }
            Intent intent;
            switch (v.getId()) {
                case R.id.btn_take_photo:
                    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                        intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        // The camera writes the full photo straight into tempFile, which the crop
                        // step then reads.
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
                        startActivityForResult(intent, CAMERA_REQUEST_CODE);
                    } else {
                        MyToast.showToast(CreateGroupActivity.this, "请确认已经插入SD卡");
                    }
                    break;

                case R.id.btn_pick_photo:
                    intent = new Intent(Intent.ACTION_PICK);
                    intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
                    startActivityForResult(intent, IMAGE_REQUEST_CODE);
                    break;

                default:
                    break;

            }
        }
    };


    private void initFile() {
        if (fileName.equals("")) {
            // Without at least 1 unit of free space, as reported by BitmapUtil, no path is set and
            // no message is shown.
            if (1 <= BitmapUtil.freeSpaceOnSd()) {
                if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                    // The fixed name means every new pick overwrites the same file.
                    fileName = Utils.getFileRoot(this) + File.separator + "groupimg.jpg";
                    tempFile = new File(fileName);
                } else {
                    MyToast.showToast(this, "请插入SD卡");
                }
            }
        }
    }

    /**
     * 开始截取并保存图片,并设置使用
     *
     * @param uri
     */
    public void cropPhoto(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        // The crop writes into tempFile as a square 400x400 image. For camera photos this
        // overwrites its own source.
        intent.putExtra("output", Uri.fromFile(tempFile));
        intent.putExtra("crop", true);
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // 图片尺寸
        intent.putExtra("outputX", 400);
        intent.putExtra("outputY", 400);
        startActivityForResult(intent, CROP_PHOTO_CODE);
    }

    /**
     * 处理拍照、选图和截图的结果
     **/
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelling at any step returns early, so an earlier portrait and isimg stay as they
        // were.
        if (resultCode == RESULT_CANCELED) {
            return;
        }
        switch (requestCode) {
            case IMAGE_REQUEST_CODE:
                // A gallery result carries the chosen image as a content URI, which goes straight
                // to the crop screen.
                cropPhoto(data.getData());
                break;
            case CAMERA_REQUEST_CODE:
                // A camera result has no URI to read, since the photo is already in tempFile.
                cropPhoto(Uri.fromFile(tempFile));
                break;

            case CROP_PHOTO_CODE:
                try {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // A sample size of 1 decodes the crop at full size, 400x400.
                    options.inSampleSize = 1;
                    bitmap = BitmapFactory.decodeFile(fileName, options);
                    // If decoding returns null, no message is sent and isimg stays false.
                    if (bitmap != null)
                        handler.sendEmptyMessage(1);
                } catch (Exception e) {
                    MyToast.showToast(CreateGroupActivity.this, "头像修改不成功，换个姿势试试吧");
                }
                break;
        }

    }

    private void setImg() {
        groupHeadimg.setImageBitmap(bitmap);
    }


    /*网络请求，创建群组*/
    private void CreateGroup() {
        // When offline nothing is sent and no message is shown.
        if (NetworkUtil.isOnline(this)) {
            httpClient = new AsyncHttpClient();
            // Connect timeout is 5000 ms.
            httpClient.setConnectTimeout(5000);
            RequestParams params = new RequestParams();
            // The current portrait bitmap travels as a base64 string in g_images.
            String photo = BitMapBase64.bitmapToBase64(bitmap);
            params.put("userid", username);
            params.put("arruserid", memberList);
            params.put("g_images", photo);
            params.put("groupname", GroupName);
            httpClient.post(this, "http://api.example/index.php?m=mmapi&c=talk&a=creategroup", params, new AsyncHttpResponseHandler() {

                @Override
                public void onStart() {
                    super.onStart();
                    if (seletePlaceDialog != null) {
                        seletePlaceDialog.show();
                    }
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    if (seletePlaceDialog != null) {
                        seletePlaceDialog.dismiss();
                    }
                    JSONObject jsonObject1;
                    try {

                        jsonObject1 = new JSONObject(new String(responseBody));
                        // groupid is read before state, so a reply without it throws JSONException
                        // and shows the network error toast.
                        id = jsonObject1.getString("groupid");
                        // On state "1", one entry with the server's image path is cached before
                        // message 3 opens the chat.
                        if (jsonObject1.getString("state").equals("1")) {
                            groupList = new ArrayList<GroupInfoEntity>();
                            groupInfoEntity = new GroupInfoEntity(jsonObject1.getString("groupid"), GroupName, jsonObject1.getString("g_images"), username);
                            groupList.add(groupInfoEntity);
                            CaCheDBManager.getInstance(CreateGroupActivity.this).addGroupInfo(groupList);
                            handler.sendEmptyMessage(3);
                        } else {
                            LogTools.showToast(CreateGroupActivity.this, "创建群组失败，请重试");
                        }

                    } catch (JSONException e) {
                        LogTools.showToast(CreateGroupActivity.this, "网络失败，请重试");
                        e.printStackTrace();
                        if (seletePlaceDialog != null) {
                            seletePlaceDialog.dismiss();
                        }
                    }

                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    LogTools.showToast(CreateGroupActivity.this, "网络失败，请重试");
                    if (seletePlaceDialog != null) {
                        seletePlaceDialog.dismiss();
                    }
                }
            });

        }

    }


    /**
     * what 1 shows the decoded portrait and unlocks confirm; what 3 opens the group chat with id
     * and GroupName, then closes the screen.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    setImg();
                    isimg = true;
                    break;
                case 3:
                    RongIM.getInstance().startGroupChat(CreateGroupActivity.this, id, GroupName);
                    finish();
                    break;
            }
            super.handleMessage(msg);
        }
    };


    @Override
    public void onBackPressed() {
        finish();
        super.onBackPressed();
    }


    @Override
    protected void onDestroy() {
        // Dropping the reference lets the decoded portrait be collected after the screen closes.
        bitmap = null;
        super.onDestroy();
    }
}

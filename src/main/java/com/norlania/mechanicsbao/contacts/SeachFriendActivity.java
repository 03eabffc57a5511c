/*
 * Looks up a single user on the server and, on request, sends that user a friend request and
 * caches them locally. A search starts from the "phoneNuber" intent extra when the screen opens,
 * or from the search icon using the trimmed text field. SeachFriend clears the list, posts the
 * query, and on state "1" stores the result in the shared hashMap field and shows it as one row
 * through SearchFriendAdapter. The row's add button calls AddFriend with that row's username,
 * which reads the remark typed in the row and posts the request. On success it writes hashMap plus
 * the remark through CaCheDBManager, broadcasts "action.updateFriend" and closes the screen.
 * httpClient holds the most recently created client so onBackPressed can cancel its requests.
 */
package com.norlania.mechanicsbao.contacts;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.norlania.mechanicsbao.R;
import com.norlania.mechanicsbao.base.BaseActivity;
import com.norlania.mechanicsbao.config.ConfigUrl;
import com.norlania.mechanicsbao.db.CaCheDBManager;
import com.norlania.mechanicsbao.net.NetworkUtil;
import com.norlania.mechanicsbao.tools.LoadingImg;
import com.norlania.mechanicsbao.tools.LogTools;
import com.norlania.mechanicsbao.tools.SharedPreferencesConfig;
import com.norlania.mechanicsbao.tools.Utils;
import com.norlania.mechanicsbao.view.ProgersssDialog;
import com.norlania.mechanicsbao.view.RoundImageView;
import com.king.photo.util.MyToast;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class SeachFriendActivity extends BaseActivity implements View.OnClickListener {
    private ListView newFriend;
    private AsyncHttpClient httpClient;
    private ProgersssDialog progerDialog;
    private EditText edFriend, edRemark;
    /**
     * Result of the latest successful search. AddFriend adds "remark" to this same map and caches
     * it, so an add only makes sense after a search has filled it.
     */
    private HashMap<String, Object> hashMap = null;
    /**
     * Rows behind SearchFriendAdapter. Each search clears this list first, so after one successful
     * response it holds the single returned user.
     */
    private ArrayList<HashMap<String, Object>> newFriends = new ArrayList<>();
    /**
     * Passed whole to addCaCheData, which inserts every entry it holds. It is never cleared here.
     */
    private ArrayList<HashMap<String, Object>> newFriendss = new ArrayList<>();
    private Intent intent;
    private String remark = "";
    private ImageView seachFriend;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_friend);
        // Read before initView because initView may start a search from this intent's extra right
        // away.
        intent = getIntent();
        initView();
    }

    private void initView() {
        newFriend = (ListView) findViewById(R.id.de_new_friend_list);
        edFriend = (EditText) findViewById(R.id.ed_friend);
        LinearLayout scan = (LinearLayout) findViewById(R.id.scan);
        scan.setOnClickListener(this);
        seachFriend = (ImageView) findViewById(R.id.seachfriend);
        seachFriend.setOnClickListener(this);

        ImageView tvHeadLeft = (ImageView) findViewById(R.id.head_left);
        TextView tvHeadCent = (TextView) findViewById(R.id.head_cent);

        tvHeadLeft.setVisibility(View.VISIBLE);
        tvHeadLeft.setOnClickListener(this);
        tvHeadCent.setText("添加联系人");
        // Created before the automatic search below, because SeachFriend shows this dialog.
        progerDialog = new ProgersssDialog(SeachFriendActivity.this);
        if (intent != null) {
            String phoneNuber = intent.getStringExtra("phoneNuber");
            // Only a non-empty extra starts a search; otherwise the screen waits for typed input.
            if (phoneNuber != null && !phoneNuber.equals("")) {
                SeachFriend(phoneNuber);
            }
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.seachfriend:
                // Trimmed first, so input that is only whitespace starts no search.
                final String firend = edFriend.getText().toString().trim();
                if (firend != null && !firend.equals("")) {
                    SeachFriend(firend);
                }
                break;
            case R.id.head_left:
                onBackPressed();
                break;
            case R.id.scan:
                Intent intent = new Intent();
                intent.setClass(SeachFriendActivity.this, MipcaActivityCapture.class);
                startActivity(intent);
                break;
            case R.id.btn_add_newfriend:
                MyToast.showToast(SeachFriendActivity.this, "正确号码");
                break;
        }
    }

    /**
     * Does nothing when offline; no message is shown in that case.
     */
    private void SeachFriend(String friend) {
        if (NetworkUtil.isOnline(this)) {
            httpClient = new AsyncHttpClient();
            RequestParams params = new RequestParams();
            newFriends.clear();
            // Detaching the adapter before the request stops the previous result from staying on
            // screen while the new one loads.
            newFriend.setAdapter(null);
            progerDialog.show();
            params.put("username", friend);
            String url = "http://mechanics.example/index.php?m=mmapi&c=member&a=userinfo";
            httpClient.post(SeachFriendActivity.this, url, params, new AsyncHttpResponseHandler() {
                @Override
                public void onStart() {
                    super.onStart();
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    try {
                        // Every field read below must be present in the JSON. If any is missing,
                        // getString throws JSONException and the catch shows a failure toast.
                        JSONObject jsonObject = new JSONObject(new String(responseBody));
                        if (jsonObject.getString("state").equals("1")) {
                            hashMap = new HashMap<>();
                            hashMap.put("friend", jsonObject.getString("username"));
                            hashMap.put("nickname", jsonObject.getString("nickname"));
                            hashMap.put("hdimg", jsonObject.getString("hdimg"));
                            hashMap.put("address", jsonObject.getString("address"));
                            hashMap.put("sex", jsonObject.getString("sex"));
                            newFriends.add(hashMap);
                            // A new adapter is set for each result instead of notifying an
                            // existing one.
                            newFriend.setAdapter(new SearchFriendAdapter());
                        } else {
                            MyToast.showToast(SeachFriendActivity.this, "请填入正确号码");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        MyToast.showToast(SeachFriendActivity.this, "查找失败，请重试");
                    }
                    // Runs after both the found and not-found branches and after the catch, so the
                    // dialog closes on every parsed or unparsable reply.
                    progerDialog.dismiss();
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                                      Throwable error) {
                    // An HTTP failure only closes the dialog and shows no message.
                    progerDialog.dismiss();
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (progerDialog.isShowing()) {
            progerDialog.dismiss();
        }
        if (httpClient != null) {
            // Cancels requests started with this activity as their context, so pending handlers do
            // not work against a finished screen.
            httpClient.cancelRequests(SeachFriendActivity.this, true);
        }
        finish();
    }

    /**
     * Checks the local cache first, so a user already stored in friendinfo gets a toast and no
     * request is sent.
     */
    private void AddFriend(final String friend) {
        boolean isExist = CaCheDBManager.getInstance(this).selectFriendID(friend);
        if (isExist) {
            MyToast.showToast(this, "该联系人已存在");
        } else {
            if (NetworkUtil.isOnline(this)) {
                httpClient = new AsyncHttpClient();
                RequestParams params = new RequestParams();
                // edRemark is the remark field of the row last bound in getView. With the single
                // search result, that is the row whose button was pressed.
                remark = edRemark.getText().toString().trim();
                final String username = SharedPreferencesConfig.getStringConfig(SeachFriendActivity.this, "username");
                // Adding yourself is skipped silently: no dialog, request or toast.
                if (!username.equals(friend)) {
                    progerDialog.show();
                    params.put("username", username);
                    params.put("friend", friend);
                    params.put("remark", remark);
                    String url = "http://mechanics.example/index.php?m=mmapi&c=talk&a=sq_friend";
                    httpClient.post(SeachFriendActivity.this, url, params, new AsyncHttpResponseHandler() {
                        @Override
                        public void onStart() {
                            super.onStart();
                        }

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                            // Closed before parsing so the dialog disappears even if the JSON is
                            // bad.
                            progerDialog.dismiss();
                            try {
                                JSONObject jsonObject = new JSONObject(new String(responseBody));
                                LogTools.showlog(new String(responseBody));

                                if (jsonObject.getString("state").equals("1")) {
                                    MyToast.showToast(SeachFriendActivity.this, "添加成功");
                                    hashMap.put("remark", remark);
                                    // Inline base64 avatars are too large to cache
                                    if (hashMap.get("hdimg").toString().length() > 200) {
                                        hashMap.put("hdimg", "");
                                    }
                                    newFriendss.add(hashMap);
                                    // The stored userid column comes from the saved "username"
                                    // preference inside addCaCheData, not from this map.
                                    CaCheDBManager.getInstance(SeachFriendActivity.this).addCaCheData(newFriendss);
                                    // Lets any receiver registered for this action reload its
                                    // friend data before this screen closes.
                                    sendBroadcast(new Intent("action.updateFriend"));
                                    finish();
                                } else {
                                    MyToast.showToast(SeachFriendActivity.this, "已添加/用户不存在");
                                }
                            } catch (JSONException e) {
                                progerDialog.dismiss();
                                e.printStackTrace();
                            }

                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                                              Throwable error) {
                            progerDialog.dismiss();
                        }
                    });
                }
            }

        }
    }

    /**
     * Presents newFriends as list rows. Every row is disabled, so tapping a row does nothing and
     * only the add button inside it reacts.
     */
    private class SearchFriendAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return newFriends.size();
        }

        @Override
        public Object getItem(int position) {
            return newFriends.get(position);
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            return false;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A recycled view is reused only if it carries a ViewHolder tag; otherwise a fresh row
            // is inflated and tagged.
            if (null != convertView && convertView.getTag() != null) {
                holder = (ViewHolder) convertView.getTag();
            } else {
                convertView = LayoutInflater.from(SeachFriendActivity.this).inflate(R.layout.item_friend, parent, false);
                holder = new ViewHolder();
                holder.mSearchName = (TextView) convertView.findViewById(R.id.title);
                holder.mSearchNickName = (TextView) convertView.findViewById(R.id.name);
                holder.mImageView = (RoundImageView) convertView.findViewById(R.id.contacts_imageview);
                convertView.setTag(holder);
            }
            // Looked up on every bind rather than kept in the holder, and stored in the activity
            // field that AddFriend reads.
            edRemark = (EditText) convertView.findViewById(R.id.remark);
            final String name = newFriends.get(position).get("friend").toString();
            String nikename = newFriends.get(position).get("nickname").toString();
            // An empty nickname falls back to the username, so the nickname line shows the
            // username instead of being hidden.
            if (nikename == null || nikename.equals("")) {
                nikename = name;
            }
            // The listener is replaced on each bind and captures this position's username. A
            // recycled row therefore adds the user it currently shows.
            convertView.findViewById(R.id.btn_add_newfriend).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AddFriend(name);
                }
            });

            if (name == null || name.equals("")) {
                holder.mSearchName.setVisibility(View.GONE);
            } else {
                holder.mSearchName.setText(name);
            }

            if (nikename == null || nikename.equals("")) {
                holder.mSearchNickName.setVisibility(View.GONE);
            } else {
                holder.mSearchNickName.setText(nikename);
            }

            String hdimg = newFriends.get(position).get("hdimg") + "";

            if (hdimg != null && !hdimg.equals("")) {
                // Short values are image paths, long ones are inline encoded bitmaps
                if (hdimg.length() < 200) {
                    ConfigUrl.loadingImg.displayImage("http://mechanics.example" + hdimg, holder.mImageView, LoadingImg.option3);
                } else {
                    Bitmap circle = Utils.stringBitmap(hdimg);
                    holder.mImageView.setImageDrawable(new BitmapDrawable(circle));
                }

            } else {
                // An empty value shows the default avatar resource.
                holder.mImageView.setImageResource(R.drawable.ic_my_abnormal);
            }
            return convertView;
        }

    }

    /**
     * Caches the name, nickname and avatar views of one row. The remark field and add button are
     * looked up on each bind instead.
     */
    static class ViewHolder {
        TextView mSearchName;
        RoundImageView mImageView;
        TextView mSearchNickName;
    }
}

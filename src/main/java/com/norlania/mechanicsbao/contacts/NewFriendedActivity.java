/*
 * Lists cached new-friend records from CaCheDBManager, or shows a placeholder image when there are
 * none. The records are loaded once in initView and backed by a list of maps. newFriendedAdapter
 * binds each map's name and avatar fields into recycled row views through ViewHolder. Nothing
 * reloads the list after creation.
 */
package com.norlania.mechanicsbao.contacts;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.norlania.mechanicsbao.R;
import com.norlania.mechanicsbao.config.ConfigUrl;
import com.norlania.mechanicsbao.db.CaCheDBManager;
import com.norlania.mechanicsbao.tools.LoadingImg;

import java.util.ArrayList;
import java.util.HashMap;

/*显示新的朋友列表*/
public class NewFriendedActivity extends Activity {

    private ImageView headLeft, noNewFriendView;
    private TextView headLeftTextView;
    private ListView newFriendListView;

    /**
     * Each row is a map read by key: "nickname", "friend" and "hdimg".
     */
    private ArrayList<HashMap<String, Object>> ContactFriends = null;

    private void initView() {
        ContactFriends = CaCheDBManager.getInstance(this).getCaCheData();
        newFriendListView = (ListView) findViewById(R.id.newFriendListView);
        headLeft = (ImageView) findViewById(R.id.head_left);
        noNewFriendView = (ImageView) findViewById(R.id.noNewFriend);
        headLeftTextView = (TextView) findViewById(R.id.head_left_text);
        headLeft.setVisibility(View.VISIBLE);
        headLeftTextView.setVisibility(View.VISIBLE);
        headLeftTextView.setText(R.string.newFriended);
        headLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        newFriendedAdapter adapter = new newFriendedAdapter();
        // The adapter is attached only when rows exist; an empty cache shows the noNewFriend image
        // instead of list rows.
        if (!ContactFriends.isEmpty()) {
            newFriendListView.setAdapter(adapter);
        } else {
            noNewFriendView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_friended);
        initView();
    }

    /**
     * Stored in each row's tag, so recycled rows reuse their views without looking them up again.
     */
    class ViewHolder {
        private TextView tvName;
        private ImageView imageView;
    }

    private class newFriendedAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return ContactFriends.size();
        }

        @Override
        public Object getItem(int position) {
            return ContactFriends.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // A row is inflated only when the list offers no recycled view; otherwise its holder
            // comes from the tag.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(NewFriendedActivity.this).inflate(R.layout.newfriended_item, null);
                viewHolder.tvName = (TextView) convertView.findViewById(R.id.newfriend_name);
                viewHolder.imageView = (ImageView) convertView.findViewById(R.id.newfriend_imageview);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // 没有昵称时显示好友账号
            Object nickname = ContactFriends.get(position).get("nickname");
            // A missing nickname falls back to "friend". For example, a map holding only friend
            // "x" shows "x".
            String str = nickname == null ? null : nickname.toString();
            if (str == null) {
                str = ContactFriends.get(position).get("friend").toString();
            }
            viewHolder.tvName.setText(str);
            // Visibility is set on every bind because recycled rows are reused.
            viewHolder.imageView.setVisibility(View.VISIBLE);
            Object hdimgValue = ContactFriends.get(position).get("hdimg");
            String hdimg = hdimgValue == null ? null : hdimgValue.toString();
            // A missing or empty hdimg shows the default drawable. Otherwise the stored path is
            // appended to the fixed server host and loaded with LoadingImg.option3.
            if (hdimg == null || hdimg.equals("")) {
                viewHolder.imageView.setImageResource(R.drawable.ic_my_abnormal);
            } else {
                ConfigUrl.loadingImg.displayImage("http://api.example" + hdimg, viewHolder.imageView, LoadingImg.option3);
            }

            return convertView;
        }
    }
}

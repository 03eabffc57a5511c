/*
 * Binds a list of UnRead records to comment rows showing the avatar, display name, emoji-rendered
 * content and time. setList swaps the whole list and redraws. getView reuses row views through a
 * holder stored in the view's tag.
 */
package com.norlania.mechanicsbao.contacts;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norlania.mechanicsbao.R;
import com.norlania.mechanicsbao.config.ConfigUrl;
import com.norlania.mechanicsbao.emoji.EmojiUtil;
import com.norlania.mechanicsbao.entity.UnRead;
import com.norlania.mechanicsbao.tools.LoadingImg;
import com.norlania.mechanicsbao.view.RoundImageView;

import java.io.IOException;
import java.util.ArrayList;

/**
 * 评论消息列表：评论人头像、昵称、评论内容和时间
 */
public class CommentAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<UnRead> list;

	public CommentAdapter(Context context, ArrayList<UnRead> list) {
		this.context = context;
		this.list = list;
	}

	public void setList(ArrayList<UnRead> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			// With no parent given, the row root's layout params from the item layout are not
			// applied.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_comment_message, null);
			viewHolder = new ViewHolder();
			viewHolder.headimg = (RoundImageView) convertView.findViewById(R.id.comment_item_headimg);
			viewHolder.name = (TextView) convertView.findViewById(R.id.comment_item_name);
			viewHolder.content = (TextView) convertView.findViewById(R.id.comment_item_content);
			viewHolder.time = (TextView) convertView.findViewById(R.id.comment_item_time);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		UnRead unRead = list.get(position);
		String hdimg = unRead.getHdimg();
		// The avatar source depends on the stored value. An empty value shows the default
		// drawable. A value under 50 characters is treated as a server path and gets the host
		// prepended, e.g. a 20-character value. Anything longer is loaded as a full URL.
		if (TextUtils.isEmpty(hdimg)) {
			viewHolder.headimg.setImageResource(R.drawable.ic_my_abnormal);
		} else if (hdimg.length() < 50) {
			ConfigUrl.loadingImg.displayImage("http://app.example" + hdimg, viewHolder.headimg, LoadingImg.optionZP);
		} else {
			ConfigUrl.loadingImg.displayImage(hdimg, viewHolder.headimg, LoadingImg.optionZP);
		}
		// Falls back to the user id when the nickname is empty.
		viewHolder.name.setText(TextUtils.isEmpty(unRead.getNickname()) ? unRead.getUerid() : unRead.getNickname());
		try {
			// The emoji helper writes the content into the view; an IOException from it is only
			// logged.
			EmojiUtil.handlerEmojiTexts(viewHolder.content, unRead.getContent(), context);
		} catch (IOException e) {
			e.printStackTrace();
		}
		viewHolder.time.setText(unRead.getEvatime());
		return convertView;
	}

	private class ViewHolder {
		RoundImageView headimg;
		TextView name, content, time;
	}
}

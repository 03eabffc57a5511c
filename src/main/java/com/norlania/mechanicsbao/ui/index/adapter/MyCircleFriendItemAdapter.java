/*
 * Binds a list of DataFriend posts to rows showing the post's day and month, its address, its text
 * and an optional image grid. format splits the date string on dashes, and its second and third
 * parts fill the month and day views. Rows reuse cached child views through a ViewHolder tag, and
 * setUpdate replaces the list.
 */
package com.norlania.mechanicsbao.ui.index.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norlania.mechanicsbao.R;
import com.norlania.mechanicsbao.emoji.EmojiUtil;
import com.norlania.mechanicsbao.entity.DataFriend;
import com.norlania.mechanicsbao.view.MyGridView;

import java.io.IOException;
import java.util.List;

public class MyCircleFriendItemAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	private List<DataFriend> dataFriends;
		
	
	/**
	 * Keeps the list by reference, so it must not be null.
	 */
	public MyCircleFriendItemAdapter(Context context,List<DataFriend> dataFriend) {
		this.context=context;
		inflater=LayoutInflater.from(context);
		this.dataFriends=dataFriend;
	}

	@Override
	public int getCount() {
		return dataFriends.size();
	}

	@Override
	public Object getItem(int position) {
		return dataFriends.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder viewHolder;
		if (convertView==null) {
			convertView=inflater.inflate(R.layout.my_friend_item, null);
			viewHolder=new ViewHolder();
			viewHolder.itemDay=(TextView) convertView.findViewById(R.id.my_friend_item_day);
			viewHolder.itemMonth=(TextView) convertView.findViewById(R.id.my_friend_item_month);
			viewHolder.itemaddress=(TextView) convertView.findViewById(R.id.my_friend_item_address);
			viewHolder.itemContent=(TextView) convertView.findViewById(R.id.my_friend_item_content);
		
			viewHolder.mImgGridView = (MyGridView) convertView.findViewById(R.id.iv_friend_item_gridview);
			convertView.setTag(viewHolder);
		}
		else {
			viewHolder=(ViewHolder) convertView.getTag();
		}
		// The time must have at least three dash-separated parts, or indexing date[2] throws. For
		// a value shaped like Y-M-D, M followed by "月" becomes the month label and D becomes the
		// day.
		String fbtime=dataFriends.get(position).getFbtime();
		
		//处理时间
		String[] date=format(fbtime);
		//日期
		viewHolder.itemDay.setText(date[2]); 
		//月份
		viewHolder.itemMonth.setText(date[1]+"月"); 
		//地点
		viewHolder.itemaddress.setText(dataFriends.get(position).getAddress());
		//判断是否传入title
		if (dataFriends.get(position).getTitle()==null||dataFriends.get(position).getTitle().equals("")) {
			//头条内容
			try {
				// With no title, only the content is rendered through EmojiUtil; otherwise the
				// title and content are joined by a newline. IOExceptions are only printed.
				EmojiUtil.handlerEmojiTexts(viewHolder.itemContent, dataFriends.get(position).getContent(), context);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}else{
			//头条内容
			try {
				EmojiUtil.handlerEmojiTexts(viewHolder.itemContent, dataFriends.get(position).getTitle()+"\n"+dataFriends.get(position).getContent(), context);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		 
		// Visibility is reset before the check so a recycled row that was hidden for an image-less
		// post can show a grid again. A new GridviewImageAdapter is created on every bind.
		viewHolder.mImgGridView.setVisibility(View.VISIBLE);
		if(dataFriends.get(position).getImages().isEmpty()){
			viewHolder.mImgGridView.setVisibility(View.GONE);
		}else{
			
			viewHolder.mImgGridView.setAdapter(new GridviewImageAdapter(context, dataFriends.get(position).getNewPicthumb(), dataFriends.get(position).getNewImges()));
		}
		return convertView;
	}
	public class ViewHolder{
		private TextView itemDay,itemMonth;
		private TextView itemaddress,itemContent;
		private MyGridView  mImgGridView;
	}
	
	//传入时间格式化
	 public String[] format (String fbtime){
		// String.split drops trailing empty parts, so a time ending in a dash yields fewer
		// elements.
		return fbtime.split("-");
	} 
	 
	//更新数据
		public void setUpdate(List<DataFriend> dataFriends){
			// Replaces the list reference and triggers a redraw of visible rows.
			this.dataFriends=dataFriends;
			notifyDataSetChanged();
		}

	
	
}

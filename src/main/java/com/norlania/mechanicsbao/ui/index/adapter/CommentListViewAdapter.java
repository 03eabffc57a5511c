/*
 * Binds a list of Evalution comments to rows showing the commenter's avatar, name, time and
 * emoji-rendered text. Rows reuse cached child views through a ViewHolder kept in the view tag.
 * Tapping the avatar opens ContactUserInfoActivity for that commenter. setList replaces the
 * backing list and refreshes the view.
 */
package com.norlania.mechanicsbao.ui.index.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norlania.mechanicsbao.R;
import com.norlania.mechanicsbao.config.ConfigUrl;
import com.norlania.mechanicsbao.contacts.ContactUserInfoActivity;
import com.norlania.mechanicsbao.emoji.EmojiUtil;
import com.norlania.mechanicsbao.entity.Evalution;
import com.norlania.mechanicsbao.tools.LoadingImg;
import com.norlania.mechanicsbao.view.RoundImageView;

import java.io.IOException;
import java.util.List;

public class CommentListViewAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	private List<Evalution> evalutionList;
	private int number;
	private String str,text;
	
	/**
	 * Stores the list by reference; it must be non-null because getCount calls size on it.
	 */
	public CommentListViewAdapter(Context context,List<Evalution> evalutionList) {
		this.context=context;
		this.evalutionList=evalutionList;
		inflater=LayoutInflater.from(context);
	}

	public void setList (List<Evalution> evalutionLists){
		// Swaps in the new list and notifies observers so visible rows rebind.
		this.evalutionList=evalutionLists;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return evalutionList.size();
	}

	@Override
	public Object getItem(int position) {
		return evalutionList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {	
		
		final ViewHolder viewHolder;
		if (convertView==null) {
			convertView=inflater.inflate(R.layout.item_conmment_list, null);
			viewHolder=new ViewHolder();
			viewHolder.content=(TextView) convertView.findViewById(R.id.conmment_friend_info_content);
			viewHolder.fbtime=(TextView) convertView.findViewById(R.id.conmment_friend_info_fbtime);
			viewHolder.name=(TextView) convertView.findViewById(R.id.conmment_friend_info_name);
			viewHolder.headimg=(RoundImageView) convertView.findViewById(R.id.conmment_friend_info_headimg);
			convertView.setTag(viewHolder);
		}
		else {
			viewHolder=(ViewHolder) convertView.getTag();
		}
		final Evalution ev = evalutionList.get(position);
		// Avatar paths under 50 characters get the app host prefixed, longer ones are loaded as
		// given, and null shows a placeholder drawable.
		if(ev.getHdimg()!=null){
			//判断网络地址
			if(ev.getHdimg().length()<50){
				
				ConfigUrl.loadingImg.displayImage("http://app.example"+ev.getHdimg(), viewHolder.headimg,LoadingImg.optionZP);
			}else{
				
				ConfigUrl.loadingImg.displayImage(ev.getHdimg(), viewHolder.headimg,LoadingImg.optionZP);
			}
		}else{
			viewHolder.headimg.setImageResource(R.drawable.ic_my_abnormal);
		}
		
	 	try {
	 		// EmojiUtil renders the comment text into the content view; an IOException is only
	 		// printed.
	 		EmojiUtil.handlerEmojiTexts(viewHolder.content,ev.getContent(), context);
	 	} catch (IOException e) {
	 		e.printStackTrace();
	 	}
		viewHolder.fbtime.setText(ev.getEvatime());
		// Shows the nickname when it is non-empty, otherwise falls back to the user id.
		if (!TextUtils.isEmpty(ev.getNickname())) {
			viewHolder.name.setText(ev.getNickname());
		}
		else {
			viewHolder.name.setText(ev.getUser_id());
		}
		
		//点击头像跳转
		viewHolder.headimg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener is rebuilt on each bind so it holds this row's comment. It passes
				// the raw nickname, which may be empty, rather than the fallback shown on screen,
				// plus the fixed model "conver".
				Intent intent=new Intent(context, ContactUserInfoActivity.class);
				intent.putExtra("userid", ev.getUser_id());
				intent.putExtra("hdimg", ev.getHdimg());
				intent.putExtra("nikename", ev.getNickname());
				intent.putExtra("model", "conver");
				context.startActivity(intent);
			}
		});
		
		return convertView;
	}

	public class ViewHolder{
		private TextView name ,content,fbtime;
		private RoundImageView headimg;
	}
	
}

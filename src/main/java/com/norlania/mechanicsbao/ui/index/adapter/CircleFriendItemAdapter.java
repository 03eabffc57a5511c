/*
 * Binds a list of CircleEntity posts to list rows. Each row shows the poster's avatar, display
 * name, time and address, a text body labelled by category, like and comment counts, and an
 * optional grid of pictures. getView inflates a row once and caches its child views in a
 * ViewHolder stored as the row's tag, so recycled rows skip repeated lookups. Because rows are
 * recycled, every value getView shows must be rewritten on each bind. Tapping the avatar opens
 * MyCircleFriendActivity for that poster, and setListSellData swaps the backing list and redraws.
 */
package com.norlania.mechanicsbao.ui.index.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norlania.mechanicsbao.R;
import com.norlania.mechanicsbao.config.ConfigUrl;
import com.norlania.mechanicsbao.emoji.EmojiUtil;
import com.norlania.mechanicsbao.entity.CircleEntity;
import com.norlania.mechanicsbao.tools.LoadingImg;
import com.norlania.mechanicsbao.ui.find.MyCircleFriendActivity;
import com.norlania.mechanicsbao.view.CommentListView;
import com.norlania.mechanicsbao.view.MyGridView;
import com.norlania.mechanicsbao.view.RoundImageView;

import java.io.IOException;
import java.util.List;

public class CircleFriendItemAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	private List<CircleEntity> dataFriends;
	private GridviewImageAdapter gridViewAdapter;
	/**
	 * Scratch value for the display name, overwritten on every getView call and meaningful only
	 * during one bind.
	 */
	private String remark;
	
	/**
	 * Keeps the caller's list by reference, so it must not be null, and changes made to it show
	 * only after notifyDataSetChanged.
	 */
	public CircleFriendItemAdapter(Context context,List<CircleEntity> dataFriend) {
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
			// Inflated with a null parent, so the inflater applies no layout parameters from the
			// row layout's root element.
			convertView=inflater.inflate(R.layout.list_friend_fragments,null);
			viewHolder=new ViewHolder();
			viewHolder.MyCireHeadimg=(RoundImageView) convertView.findViewById(R.id.iv_frienditem_img);
			viewHolder.MyCireName=(TextView) convertView.findViewById(R.id.iv_friend_item_name);
			viewHolder.itemTime=(TextView) convertView.findViewById(R.id.iv_friend_item_time);
			viewHolder.itmeaddress=(TextView) convertView.findViewById(R.id.iv_friend_itme_address);
			viewHolder.itemContent=(TextView) convertView.findViewById(R.id.iv_friend_item_content);
			viewHolder.RelativeItemAdapter=(RelativeLayout) convertView.findViewById(R.id.relative_cicle_item_adapter);
			viewHolder.likenumber=(TextView) convertView.findViewById(R.id.iv_friend_item_likenumber);
			viewHolder.takenumber=(TextView) convertView.findViewById(R.id.iv_friend_item_takenumber);
			viewHolder.itemfriendlikeimg=(ImageView) convertView.findViewById(R.id.iv_friend_itme_likeimg);
			viewHolder.itemtakeimg=(ImageView) convertView.findViewById(R.id.iv_friend_itme_takeimg);
			viewHolder.RelativeItemGridview=(RelativeLayout) convertView.findViewById(R.id.relative_circle_adapter);
			viewHolder.mImgGridView = (MyGridView) convertView.findViewById(R.id.iv_friend_item_gridview);
			viewHolder.mListView=(CommentListView)convertView.findViewById(R.id.iv_item_listView);
			
			convertView.setTag(viewHolder);
		}
		else {
			viewHolder=(ViewHolder) convertView.getTag();
		}
		
		// The body text is cleared before the branches below because they append to it; otherwise
		// a recycled row would keep the previous post's text in front of the new one.
		final CircleEntity dataFriend=dataFriends.get(position);
		//兼容表情
		viewHolder.itemContent.setText("");
		
		//图片
		if (dataFriend.getHdimg()!=null) {
			// Paths shorter than 50 characters are treated as relative and get the app host
			// prefixed; longer values are loaded as given; a null path shows a local placeholder
			// drawable.
			if (dataFriend.getHdimg().length()<50) {
				//拼接前缀名
				ConfigUrl.loadingImg.displayImage("http://app.example"+dataFriend.getHdimg(),viewHolder.MyCireHeadimg,LoadingImg.optionZP);
			}
			else {
				ConfigUrl.loadingImg.displayImage(dataFriend.getHdimg(),viewHolder.MyCireHeadimg,LoadingImg.optionZP);
			}
		}
		else {
			viewHolder.MyCireHeadimg.setImageResource(R.drawable.ic_my_abnormal);
		}
		
		//名字
		remark=dataFriend.getRemark();
		// Display name falls back from remark to nickname to user id, each used only when the
		// previous one is null or empty.
		if (TextUtils.isEmpty(remark)) {
			remark=dataFriend.getNickname();
			if (TextUtils.isEmpty(remark)) {
				remark=dataFriend.getUser_id();
			}
		}
		//事件中点赞图标
		if (dataFriend.getDz()==1) {
			// Only a dz value of exactly 1 shows the filled like icon; any other value shows the
			// empty one.
			viewHolder.itemfriendlikeimg.setImageResource(R.drawable.itme_likeed);
		}
		else {
			viewHolder.itemfriendlikeimg.setImageResource(R.drawable.itme_like);
		}
		
		// Writes the resolved name back into the entity, so the list item and the avatar click
		// handler below both see the fallback name.
		dataFriend.setRemark(remark);
		//名字
		viewHolder.MyCireName.setText(dataFriend.getRemark());
		//时间
		viewHolder.itemTime.setText(dataFriend.getFbtime());
		//地点
		viewHolder.itmeaddress.setText(dataFriend.getAddress());
		//文字显示
		viewHolder.itemContent.setVisibility(View.VISIBLE);
		// The body is built only when the title or content is non-empty. With no catid, the
		// content goes through EmojiUtil. Catid "10" and "11" append a coloured label, a dash and
		// the content. Otherwise parentid 9, 12, 13 or 14 appends a label, then the title and
		// content on two lines. Any other combination appends nothing.
		if (!TextUtils.isEmpty(dataFriend.getTitle()) || !TextUtils.isEmpty(dataFriend.getContent())) {
			if (TextUtils.isEmpty(dataFriend.getCatid())) {
				try {
					EmojiUtil.handlerEmojiTexts(viewHolder.itemContent, dataFriend.getContent(), context);
				} catch (IOException e) {
					// An IOException from emoji parsing is only printed, and the rest of the row
					// still binds.
					e.printStackTrace();
				}
			}
			//招聘
			else if (dataFriend.getCatid().equals("10")) {
				viewHolder.itemContent.append(Html.fromHtml("<font "+" color=\"#ED671D\">"+"招聘信息"+"</font>"));
				viewHolder.itemContent.append("—"+dataFriend.getContent());
			}
			//求职
			else if (dataFriend.getCatid().equals("11")) {
				viewHolder.itemContent.append(Html.fromHtml("<font "+" color=\"#ED671D\">"+"求职信息"+"</font>"));
				viewHolder.itemContent.append("—"+dataFriend.getContent());
			}
			//卖车
			else if (dataFriend.getParentid()==9) {
				viewHolder.itemContent.append(Html.fromHtml("<font "+" color=\"#ED671D\">"+"卖车信息"+"</font>"));
				viewHolder.itemContent.append("—"+dataFriend.getTitle()+"\n"+dataFriend.getContent());
			}
			//出租
			else if (dataFriend.getParentid()==12) {
				viewHolder.itemContent.append(Html.fromHtml("<font "+" color=\"#ED671D\">"+"出租信息"+"</font>"));
				viewHolder.itemContent.append("—"+dataFriend.getTitle()+"\n"+dataFriend.getContent());
			}
			//买车
			else if (dataFriend.getParentid()==13) {
				viewHolder.itemContent.append(Html.fromHtml("<font "+" color=\"#00ED671D\">"+"买车信息"+"</font>"));
				viewHolder.itemContent.append("—"+dataFriend.getTitle()+"\n"+dataFriend.getContent());
			}
			//求租
			else if (dataFriend.getParentid()==14) {
				viewHolder.itemContent.append(Html.fromHtml("<font "+" color=\"#ED671D\">"+"求租信息"+"</font>"));
				viewHolder.itemContent.append("—"+dataFriend.getTitle()+"\n"+dataFriend.getContent());
			}
		}
		//隐藏显示
		if (TextUtils.isEmpty(viewHolder.itemContent.getText())) {
			// Hidden when no branch produced text, for example an unmatched category. Visibility
			// was reset to VISIBLE above, so a recycled row can show text again.
			viewHolder.itemContent.setVisibility(View.GONE);
		}
		
		//赞个数
		viewHolder.likenumber.setText(dataFriend.getDzs());
		//评论个数
		viewHolder.takenumber.setText(dataFriend.getCount()+"");

		// Visibility is reset first for the same recycling reason. An empty image list hides the
		// grid; otherwise a new GridviewImageAdapter is built from the thumbnail and full-size
		// lists on every bind.
		viewHolder.mImgGridView.setVisibility(View.VISIBLE);
		if(dataFriend.getImages().isEmpty()){
			viewHolder.mImgGridView.setVisibility(View.GONE);
		}else{

			viewHolder.mImgGridView.setAdapter(new GridviewImageAdapter(context, dataFriend.getNewPicthumb(), dataFriend.getNewImges()));
		}

		// A new listener is set on each bind so it captures this position's entity, not the one a
		// recycled row last showed. The extras carry the user id, the fixed mode "other", the
		// avatar path and the resolved name.
		viewHolder.MyCireHeadimg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(context, MyCircleFriendActivity.class);
				intent.putExtra("userid", dataFriend.getUser_id());
				intent.putExtra("mymodel", "other");
				intent.putExtra("hdimg", dataFriend.getHdimg());
				intent.putExtra("nikename", dataFriend.getRemark());
				context.startActivity(intent);
			}
		});

		return convertView;
	}
	
	//更新适配器
	public void setListSellData(List <CircleEntity> dataFriend){
		// Replaces the list reference rather than its contents, then triggers a rebind of visible
		// rows.
		dataFriends=dataFriend;
		notifyDataSetChanged();
	}
	
	/**
	 * Holds child view references found once per inflated row and reused through the view's tag.
	 */
	public class ViewHolder{
		private RoundImageView MyCireHeadimg;
		private TextView MyCireName;
		private TextView itemTime;
		private TextView itmeaddress;
		private TextView itemContent;
		private TextView likenumber;
		private TextView takenumber;
		private ImageView item_collect;//收藏图标
		private ImageView itemfriendlikeimg;//点赞图标
		private ImageView itemtakeimg;
		private MyGridView mImgGridView;
		private CommentListView mListView;
		private RelativeLayout RelativeItemGridview;
		private RelativeLayout RelativeItemAdapter;
	}
	
}

/*
 * Binds a list of CircleFriendEntity posts to list rows showing avatar, display name, title,
 * content, time, price, hours, address and an image grid. getView inflates a row the first time
 * and keeps its child views in an ItemViewCache stored as the view's tag. On reuse it reads them
 * back from the tag before binding the entity at that position. Callers replace the data through
 * setListSellData, and getCount and getItem treat a null list as empty.
 */
package com.norlania.mechanicsbao.ui.index.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norlania.mechanicsbao.R;
import com.norlania.mechanicsbao.config.ConfigUrl;
import com.norlania.mechanicsbao.entity.CircleFriendEntity;
import com.norlania.mechanicsbao.tools.LoadingImg;
import com.norlania.mechanicsbao.tools.Utils;
import com.norlania.mechanicsbao.ui.find.FriendGridViewAdapter;
import com.norlania.mechanicsbao.view.CircleImageView;

import java.util.ArrayList;

/**
 * 主页展示适配器
 * 
 */
public class CircleFriendAdapter extends BaseAdapter {
	// 数据列表
	private ArrayList<CircleFriendEntity> listSellData;
	/**
	 * Overwritten on every getView call with the image array of the row just bound, so it holds
	 * only the latest row's images.
	 */
	private String[] Images;

	public ArrayList<CircleFriendEntity> getListSellData() {
		return listSellData;
	}

	public void setListSellData(ArrayList<CircleFriendEntity> listSellData) {
		this.listSellData = listSellData;
	}

	// 上下文
	private Context context;

	public CircleFriendAdapter(Context context,
			ArrayList<CircleFriendEntity> listSellData) {
		this.context = context;
		this.listSellData = listSellData;
	}

	@Override
	public int getCount() {
		// A null list gives zero rows, so getView is never asked for a position in that case.
		return listSellData == null ? 0 : listSellData.size();
	}

	@Override
	public Object getItem(int position) {
		return listSellData == null ? null : listSellData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Positions double as ids, so ids shift when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		ItemViewCache viewCache;
		// A recycled row already carries its ItemViewCache in the tag, so the findViewById lookups
		// run once per inflated row.
		if (convertView != null) {
			view = convertView;
			viewCache = (ItemViewCache) view.getTag();
		} else {
			view = LayoutInflater.from(context).inflate(
					R.layout.list_fragment_maiche, null);
			viewCache = new ItemViewCache();
			viewCache.imtouxiang = (CircleImageView) view
					.findViewById(R.id.list_imtouxiang);
			viewCache.tvnicheng = (TextView) view
					.findViewById(R.id.list_tenicheng);
			viewCache.tvinputtime = (TextView) view
					.findViewById(R.id.list_inputtime);
			viewCache.tvjiage = (TextView) view.findViewById(R.id.list_carjiage);
			viewCache.tvmintype = (TextView) view.findViewById(R.id.list_mintype);
			viewCache.tvcarxinghao = (TextView) view
					.findViewById(R.id.list_carxinhao);
			viewCache.tvcarmiaoshu = (TextView) view
					.findViewById(R.id.list_carmianshu);
			viewCache.tvworktime = (TextView) view
					.findViewById(R.id.list_worktime);
			viewCache.tvcaraddress = (TextView) view
					.findViewById(R.id.list_caraddress);
			viewCache.cargridview = (GridView) view
					.findViewById(R.id.car_Scrollgridview);

			view.setTag(viewCache);
		}

		CircleFriendEntity cireFriendEntity = listSellData.get(position);
		// 如果是自定义的图片
		if (cireFriendEntity.getHdimg().length() > 2) {
			String hdimg  = cireFriendEntity.getHdimg();
			if(hdimg.length()<200){
				ConfigUrl.loadingImg.displayImage("http://mechanics.example"+hdimg, viewCache.imtouxiang, LoadingImg.option3);
			}else{
				Bitmap mbitmap = Utils.stringBitmap(hdimg);
				viewCache.imtouxiang.setImageDrawable(new BitmapDrawable(mbitmap));
			}
		} else {
			viewCache.imtouxiang.setImageResource(R.drawable.ic_my_abnormal);
		}
		// The display name falls back from remark to nickname to user id, treating null and empty
		// alike; an empty remark with a set nickname shows the nickname.
		String nikeName = cireFriendEntity.getRemark();
		if(nikeName==null||nikeName.equals("")){
			nikeName = cireFriendEntity.getNickname();
			if(nikeName==null||nikeName.equals("")){
				nikeName = cireFriendEntity.getUser_id();
			}
		}
		viewCache.tvnicheng.setText(nikeName);
		// Null content and title are written as empty text so a recycled row does not keep the
		// previous post's text.
		if (cireFriendEntity.getContent() != null) {
			viewCache.tvcarmiaoshu.setText(cireFriendEntity.getContent());
		}else{
			viewCache.tvcarmiaoshu.setText("");
		}
		if (cireFriendEntity.getTitle() != null) {
			viewCache.tvmintype.setText(cireFriendEntity.getTitle());
		}else{
			viewCache.tvmintype.setText("");
		}
		viewCache.tvinputtime.setText(cireFriendEntity.getFbtime());

		// The stored price gets four zeros and the unit appended, so a price of "12" shows as "价格:
		// 120000元". An empty or null price makes the field INVISIBLE, which keeps its space in the
		// layout.
		if (cireFriendEntity.getPrice() != null
				&& !cireFriendEntity.getPrice().equals("")) {
			viewCache.tvjiage.setText("价格: " + cireFriendEntity.getPrice()
					+ "0000元");
			viewCache.tvjiage.setVisibility(View.VISIBLE);
		} else {
			viewCache.tvjiage.setVisibility(View.INVISIBLE);
		}

		if (cireFriendEntity.getUsertime() != null) {
			viewCache.tvworktime.setText("小时数: "
					+ cireFriendEntity.getUsertime() + " 小时");
		}

		viewCache.tvcaraddress.setText(cireFriendEntity.getAddress());
		// A null image array hides the grid with GONE; otherwise a new FriendGridViewAdapter is
		// built for the array on every bind, and the grid is disabled and set non-clickable first.
		if (cireFriendEntity.getImages() != null
				&& cireFriendEntity.getImages().length >= 0) {
			Images = cireFriendEntity.getImages();
			viewCache.cargridview.setEnabled(false);
			viewCache.cargridview.setClickable(false);
			viewCache.cargridview.setPressed(false);
			viewCache.cargridview.setVisibility(View.VISIBLE);
			viewCache.cargridview.setAdapter(new FriendGridViewAdapter(context,
					Images));
		} else {
			viewCache.cargridview.setVisibility(View.GONE);
		}

		return view;
	}

	// 缓存类
	static class ItemViewCache {
		public CircleImageView imtouxiang; // 头像
		public TextView tvnicheng; // 用户名
		public TextView tvcarxinghao; // 型号
		public TextView tvmintype; // 标题
		public TextView tvjiage; // 价格
		public TextView tvworktime; // 工作时间
		public TextView tvinputtime; // 上传时间
		public TextView tvcarmiaoshu; // 描述内容
		public TextView tvcaraddress; // 地址
		public ImageView list_shoucang; // 收藏
		public GridView cargridview;
		ProgressBar progressBar; // 圆形进度条所需

	}

}

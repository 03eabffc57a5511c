/*
 * Adapts a list of string maps to rows of the list_fragment_qiuzu layout, each row showing the
 * values stored under chexin, jiage and time. A flag passed at construction hides one column in
 * every row: 卖车 hides the price view, 招聘 removes the car-type view, and any other flag shows all
 * three.
 */
package com.norlania.mechanicsbao.ui.person.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norlania.mechanicsbao.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ListQiuZuAdapter extends BaseAdapter {

	private Context context;
	private List<HashMap<String, String>> list;
	private String flagString;
	public ListQiuZuAdapter(Context context,List<HashMap<String, String>> list,String huo) {
	    flagString=huo;
		this.context=context;
		// A null list becomes an empty one, so getCount never fails. A non-null list is kept by
		// reference, so callers can edit it and then call notifyDataSetChanged.
		if(list!=null)
			this.list=list;
		else{
			this.list=new ArrayList<HashMap<String,String>>();
		}
	}
	
	public int getCount() {
		return list.size();
	}

	/**
	 * No row data or id is exposed here; callers keep their own position-indexed data.
	 */
	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView==null){
			convertView=LayoutInflater.from(context).inflate(R.layout.list_fragment_qiuzu, null);
			ItemViewCache itemViewCache=new ItemViewCache();
			itemViewCache.tvChexin=(TextView) convertView.findViewById(R.id.zhiwei);
			itemViewCache.tvJiage=(TextView) convertView.findViewById(R.id.xingming);
			itemViewCache.tvtime=(TextView)convertView.findViewById(R.id.time);
			convertView.setTag(itemViewCache);
		}
		ItemViewCache viewCache=(ItemViewCache) convertView.getTag();
		// INVISIBLE keeps the price's space in the row, while GONE below collapses the car-type
		// view.
		if(flagString.equals("卖车")){
			viewCache.tvJiage.setVisibility(View.INVISIBLE);
		}
		if(flagString.equals("招聘")){
			viewCache.tvChexin.setVisibility(View.GONE);
		}
		viewCache.tvChexin.setText(list.get(position).get("chexin"));
		viewCache.tvJiage.setText(list.get(position).get("jiage"));
		viewCache.tvtime.setText(list.get(position).get("time"));
		
		return convertView;
	}
	
	
	class ItemViewCache {
		public TextView tvChexin;
		public TextView tvJiage;
		public TextView tvtime;
	}
}

/*
 * Shows job rows built from maps with name, zhiwei and time keys. The flag chosen at construction
 * decides the labels. For 求职, name is labelled as the post and zhiwei as the company; for any
 * other flag they are labelled as the person's name and the post.
 */
package com.norlania.mechanicsbao.ui.index.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norlania.mechanicsbao.R;

import java.util.HashMap;
import java.util.List;

/**
 * Rows of the job lists. flag "求职" (job ads): zhiwei is the company, name the post;
 * flag "招聘" (job seekers): zhiwei is the post, name the person.
 */
public class IndexZhaoPiAdapter extends BaseAdapter {
	private Context context;
	private List<HashMap<String, String>> list;
	/**
	 * Compared only against 求职, so null or any other value takes the second labelling.
	 */
	private String flag;

	public IndexZhaoPiAdapter(Context context, List<HashMap<String, String>> list, String flag) {
		this.context = context;
		this.list = list;
		this.flag = flag;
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
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_index_zhaopin, parent, false);
		}
		TextView name = (TextView) convertView.findViewById(R.id.item_zp_name);
		TextView zhiwei = (TextView) convertView.findViewById(R.id.item_zp_zhiwei);
		TextView time = (TextView) convertView.findViewById(R.id.item_zp_time);
		HashMap<String, String> map = list.get(position);
		// Calling equals on the constant keeps this check working when flag is null.
		if ("求职".equals(flag)) {
			name.setText("职位：" + map.get("name"));
			zhiwei.setText("公司：" + map.get("zhiwei"));
		} else {
			name.setText("姓名：" + map.get("name"));
			zhiwei.setText("职位：" + map.get("zhiwei"));
		}
		// time is shown exactly as stored, without formatting.
		time.setText(map.get("time"));
		return convertView;
	}
}

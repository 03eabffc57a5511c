/*
 * Shows one text cell per entry of a list of maps, using each map's name value. Recycled cells are
 * reused and only their text is overwritten.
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
 * Cells of the machine-type grid on the home page; each shows the "name" of its map.
 */
public class IndexTyeAdapter extends BaseAdapter {
	private Context context;
	private List<HashMap<String, Object>> list;

	public IndexTyeAdapter(Context context, List<HashMap<String, Object>> list) {
		this.context = context;
		this.list = list;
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
			convertView = LayoutInflater.from(context).inflate(R.layout.item_index_tye, parent, false);
		}
		TextView name = (TextView) convertView.findViewById(R.id.tye_name);
		// Concatenating with an empty string turns any Object value into text; a missing key shows
		// as the word null.
		name.setText("" + list.get(position).get("name"));
		return convertView;
	}
}

/*
 * Shows a list of image paths in a grid, loading each through the global ImageLoader with the app
 * host prepended. Tapping an image opens the Viewpager activity with the whole list and the tapped
 * position, for a larger preview.
 */
package com.norlania.mechanicsbao.ui.index.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.norlania.mechanicsbao.R;
import com.norlania.mechanicsbao.tools.LoadingImg;
import com.norlania.mechanicsbao.ui.index.Viewpager;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class MyImageAdapter extends BaseAdapter {

	private  Context context;
	private List<String> list;
	private LayoutInflater inflater;
	public MyImageAdapter(Context c,List<String> lists){
		context=c;
		// A null list becomes an empty ArrayList, so getCount returns 0 instead of failing.
		if (lists!=null) {
			list=lists;
		}
		else {
			list=new ArrayList<String>();
		}

		inflater=LayoutInflater.from(context);
	}
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return  list.get(position);
		
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolders holder;
		if(convertView == null) {
			
			// Inflating against the parent without attaching keeps the grid's layout parameters
			// for the cell.
			convertView = inflater.inflate(R.layout.my_item_grid_image1, parent, false);
			holder = new ViewHolders();
			holder.imageView = (ImageView) convertView.findViewById(R.id.my_image);
			
			convertView
			.setTag(holder);
			
		} else {
			
			holder = (ViewHolders) convertView.getTag();
		}
		holder.imageView.setVisibility(View.VISIBLE);
		
			// Each path is appended to the host after a slash, so entries are expected to be
			// relative paths.
			ImageLoader.getInstance().displayImage("http://app.example/"+list.get(position),holder.imageView, LoadingImg.optionZP1);
		//点击预览大图
			holder.imageView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent=new Intent(context,Viewpager.class);
					// The cast requires the constructor's list to be an ArrayList, and the null
					// fallback already is one. The final position is captured so the preview opens
					// at the tapped image.
					intent.putStringArrayListExtra("friendList", (ArrayList<String>)list);
					intent.putExtra("position", position);
					context.startActivity(intent);
				}
			});
		
		return convertView;
	}

}

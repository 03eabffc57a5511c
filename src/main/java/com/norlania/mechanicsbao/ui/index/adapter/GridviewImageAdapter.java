/*
 * Shows a post's thumbnails in a grid, loading each relative path from the app host, and opens the
 * full-size pictures in Viewpager when one is tapped. The tapped index is passed as the start
 * position into images, so thumbs and images are expected to hold the same pictures in the same
 * order.
 */
package com.norlania.mechanicsbao.ui.index.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.norlania.mechanicsbao.R;
import com.norlania.mechanicsbao.tools.LoadingImg;
import com.norlania.mechanicsbao.ui.index.Viewpager;

import java.util.ArrayList;
import java.util.List;

/**
 * Thumbnails of a circle post; a tap opens the full-size pictures in Viewpager at that position.
 */
public class GridviewImageAdapter extends BaseAdapter {
	private Context context;
	private List<String> thumbs;
	private List<String> images;

	public GridviewImageAdapter(Context context, List<String> thumbs, List<String> images) {
		this.context = context;
		this.thumbs = thumbs;
		this.images = images;
	}

	@Override
	public int getCount() {
		return thumbs.size();
	}

	@Override
	public Object getItem(int position) {
		return thumbs.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// The holder is kept as the view's tag, so a recycled cell skips the findViewById lookup.
		ViewHol holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_gridview_image, parent, false);
			holder = new ViewHol();
			holder.imageView = (ImageView) convertView.findViewById(R.id.gridview_image);
			convertView.setTag(holder);
		} else {
			holder = (ViewHol) convertView.getTag();
		}
		ImageLoader.getInstance().displayImage("http://app.example/" + thumbs.get(position), holder.imageView,
				LoadingImg.option2);
		// The listener is set on every call, so a recycled view always opens the position it now
		// shows.
		holder.imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, Viewpager.class);
				// The extra needs an ArrayList, so images is copied into one whatever List type
				// was passed in.
				intent.putStringArrayListExtra("friendList", new ArrayList<String>(images));
				intent.putExtra("position", position);
				context.startActivity(intent);
			}
		});
		return convertView;
	}
}

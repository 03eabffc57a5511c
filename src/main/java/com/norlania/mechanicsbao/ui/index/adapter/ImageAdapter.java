/*
 * Fills a grid with pictures given as complete URLs, using display options supplied by the caller.
 * Each cell holds an image and a progress bar. The loader listener shows the bar when a load
 * starts and hides it when the load completes or fails. The adapter sets no click handling of its
 * own.
 */
package com.norlania.mechanicsbao.ui.index.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.norlania.mechanicsbao.R;

import java.util.List;

/**
 * Grid of the machine pictures (full URLs) on the detail screen; taps are handled by the grid.
 */
public class ImageAdapter extends BaseAdapter {
	private Context context;
	private DisplayImageOptions options;
	private List<String> list;

	public ImageAdapter(Context context, DisplayImageOptions options, List<String> list) {
		this.context = context;
		this.options = options;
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
		// Declared final so the loading listener below can reach this holder's progress bar.
		final ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_image_grid, parent, false);
			holder = new ViewHolder();
			holder.imageView = (ImageView) convertView.findViewById(R.id.image_grid);
			holder.progressBar = (ProgressBar) convertView.findViewById(R.id.progress_grid);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Each URL goes to the loader unchanged, unlike GridviewImageAdapter and ViewPagerAdapter,
		// which prefix the app host.
		ImageLoader.getInstance().displayImage(list.get(position), holder.imageView, options,
				new SimpleImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {
						holder.progressBar.setVisibility(View.VISIBLE);
					}

					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
						// Failure also hides the bar, so a picture that cannot load does not leave
						// a spinner running.
						holder.progressBar.setVisibility(View.GONE);
					}

					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						holder.progressBar.setVisibility(View.GONE);
					}
				});
		return convertView;
	}
}

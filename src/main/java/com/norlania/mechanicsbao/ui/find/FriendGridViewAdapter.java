/*
 * Grid adapter for a post's image thumbnails. It takes an array of relative image paths, shows at
 * most eight of them, and loads each one into a reused cell through the shared image loader under
 * a fixed host prefix. A failed load pops a toast naming the failure type, and an empty or null
 * path clears the cell instead.
 */
package com.norlania.mechanicsbao.ui.find;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.norlania.mechanicsbao.R;
import com.norlania.mechanicsbao.config.ConfigUrl;
import com.norlania.mechanicsbao.tools.LoadingImg;
import com.king.photo.util.MyToast;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class FriendGridViewAdapter extends BaseAdapter {

	private Context mContext;
	private String[] images;
	private String url;

	public FriendGridViewAdapter(Context mContext, String[] imgUrl) {
		this.mContext = mContext;
		images = imgUrl;
	}

	@Override
	public int getCount() {
		int line = 0;
		if (images != null) {
			// Caps the grid at eight cells: 10 paths show the first 8, 5 paths show 5, and a null
			// array gives 0.
			if (images.length > 7) {
				line = 8;
			} else {
				line = images.length;
			}
		}
		return line;
	}

	@Override
	public Object getItem(int position) {
		String item = null;
		if (images != null) {
			// The adapter asks only for positions below getCount, so this index stays inside the
			// array.
			item = images[position];
		}
		return item;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Reset on every getView call, so it holds only the holder of the cell being built.
	 */
	private ViewHolder viewHolder = null;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_grid_images, null);
			viewHolder.imageView = (ImageView) convertView
					.findViewById(R.id.imageGridview);
			// The holder is kept in the view's tag so a recycled cell skips inflation and the view
			// lookup.
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// images is non-null here because getCount returns 0 for a null array, so no cell is
		// requested.
		url = images[position];
		if (url != null && !url.equals("")) {
			// Paths are appended to the host prefix, so they must be relative paths without a
			// host.
			ConfigUrl.loadingImg.displayImage("http://app.example/" + url,
					viewHolder.imageView, LoadingImg.option2,
					new ImageLoadingListener() {

						@Override
						public void onLoadingStarted(String imageUri, View view) {
						}

						@Override
						public void onLoadingFailed(String imageUri, View view,
								FailReason failReason) {
							String message = null;
							switch (failReason.getType()) {
							case IO_ERROR:
								message = "获取图片失败";
								break;
							case DECODING_ERROR:
								message = "解码错误";
								break;
							case NETWORK_DENIED:
								message = "网络延迟";
								break;
							case OUT_OF_MEMORY:
								message = "内存不足";
								break;
							case UNKNOWN:
								message = "原因不明";
								break;
							// Other failure types leave message null, and that null is still
							// passed to the toast.
							default:
								break;

							}
							MyToast.showToast(mContext, message);
						}

						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {

						}

						@Override
						public void onLoadingCancelled(String imageUri,
								View view) {

						}
					});
		} else {
			// Clearing the drawable stops a recycled cell from showing the previous image.
			viewHolder.imageView.setImageDrawable(null);
		}
		return convertView;
	}

	static class ViewHolder {
		public ImageView imageView;
	}
}

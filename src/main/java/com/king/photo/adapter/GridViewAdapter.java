/*
 * Shows at most eight grid cells, one per PictureEntity in the list. Each cell reuses a recycled
 * view through a ViewHolder stored in the view's tag. It loads the entity's thumbnail path, or the
 * full image path when the thumbnail is empty, by prefixing the server base URL and passing it to
 * the shared image loader. A load failure shows a toast chosen by failure type.
 */
package com.king.photo.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.norlania.mechanicsbao.R;
import com.norlania.mechanicsbao.config.ConfigUrl;
import com.norlania.mechanicsbao.entity.PictureEntity;
import com.norlania.mechanicsbao.tools.LoadingImg;
import com.king.photo.util.MyToast;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;

public class GridViewAdapter extends BaseAdapter
{
	private Context mContext;
	private ArrayList<PictureEntity> imgUrl = null;
	private PictureEntity pictureEntity = null;
	/**
	 * Scratch fields overwritten on every getView call; they hold no per-cell state.
	 */
	private ViewHolder viewHolder = null;
	private String url;

	public GridViewAdapter(Context mContext, ArrayList<PictureEntity> imgUrl)
	{
		super();
		this.mContext = mContext;
		this.imgUrl = imgUrl;
	}

	@Override
	public int getCount()
	{
		// Null list gives 0 cells; otherwise the size is capped at 8, e.g. 10 pictures give 8 and
		// 5 give 5.
		return imgUrl != null ? imgUrl.size() > 7 ? 8 : imgUrl.size() : 0;
	}

	@Override
	public Object getItem(int position)
	{
		return imgUrl != null ? imgUrl.get(position) : null;
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		viewHolder = null;
		// Inflate only when nothing is recycled, and keep the holder in the tag so later calls
		// skip findViewById.
		if (convertView == null)
		{
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_grid_images, null);
			viewHolder.imageView = (ImageView) convertView.findViewById(R.id.imageGridview);
			convertView.setTag(viewHolder);
		} else
		{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		pictureEntity = imgUrl.get(position);
		url = pictureEntity.getPicthumb();
		// A null or empty thumbnail path falls back to the full image path.
		if(url == null || url.equals(""))
			url =pictureEntity.getImage();
		ConfigUrl.loadingImg.displayImage("http://app-server.example/" + url, viewHolder.imageView,
				LoadingImg.option2, new ImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {

					}

					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
						String message = null;
						// Maps the loader's failure type to the message shown in the toast below.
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
						}
						 MyToast.showToast(mContext, message);
					}

					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {

					}
				});
		
		return convertView;
	}

	static class ViewHolder
	{
		public ImageView imageView;
	}
}

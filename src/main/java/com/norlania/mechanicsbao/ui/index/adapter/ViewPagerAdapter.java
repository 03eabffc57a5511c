/*
 * Supplies one full-page picture per relative path, loading each from the app host with
 * center-crop scaling. Pages are built when the pager asks for them and removed when it releases
 * them.
 */
package com.norlania.mechanicsbao.ui.index.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.norlania.mechanicsbao.tools.LoadingImg;

import java.util.ArrayList;

/**
 * Picture pages of a circle post detail, one image (relative path) per page.
 */
public class ViewPagerAdapter extends PagerAdapter {
	private Context context;
	private ArrayList<String> images;

	public ViewPagerAdapter(Context context, ArrayList<String> images) {
		this.context = context;
		this.images = images;
	}

	@Override
	public int getCount() {
		return images.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the ImageView itself as the page key, so an identity comparison
		// is enough here.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView imageView = new ImageView(context);
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		ImageLoader.getInstance().displayImage("http://app.example/" + images.get(position), imageView,
				LoadingImg.option1);
		container.addView(imageView);
		return imageView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// The key is the view that instantiateItem added, so removing it undoes that call.
		container.removeView((View) object);
	}
}

/*
 * Shows a home screen with an auto-advancing poster carousel and a category grid that six menu
 * tiles switch between. initWidget starts a DownLoad task that fetches the poster list as JSON.
 * When it completes, onPostExecute builds one ImageView page and one indicator dot per poster, and
 * each page downloads its own bitmap when the ViewPager instantiates it. The first bitmap to
 * arrive starts the loopPlay runnable on mHandler, MyPageChangeListener keeps the dots in step
 * with the page, and onDestroyView stops the loop. Menu taps reset every tile icon, highlight one,
 * and either rebuild the grid through postNetDate or open another screen; a grid tap opens
 * IndexMaiChe with the current tyeid and item name.
 */
package com.norlania.mechanicsbao.ui.index;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.norlania.mechanicsbao.R;
import com.norlania.mechanicsbao.base.BaseFragment;
import com.norlania.mechanicsbao.entity.WebServiceItem;
import com.norlania.mechanicsbao.tools.Utils;
import com.norlania.mechanicsbao.ui.index.adapter.IndexTyeAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IndexFragment extends BaseFragment implements View.OnClickListener {
	private LinearLayout linDong, linZhaoPing, linQiuZu, linQiuZhi, linZuLi, linMaiChe, linMcheLayout;
	private ImageView imChuZu, imMaiche, imMche, imQiuZu, imQiuzhi, imZhaoPing;
	private GridView gridviewIndex;
	private View indexview;
	/**
	 * One map per grid item with a single "name" key, replaced on each postNetDate call; the grid
	 * click listener indexes it by position, so it must match the adapter's items.
	 */
	private List<HashMap<String, Object>> list;
	private HashMap<String, Object> hashMap;
	String date;
	/**
	 * Category code set by postNetDate (9, 12, 13 or 14) and sent as a string with every grid tap.
	 */
	int tyeid;

	/**
	 * Becomes true once loopPlay is scheduled, so later bitmap arrivals do not post a second loop;
	 * onDestroyView clears it.
	 */
	private boolean loopPlayState = false;
	/**
	 * Poster entries; replaced in the background task only when the fetched JSON is non-empty. Its
	 * size sets where loopPlay wraps, and each entry's getImageurl gives its page's image path.
	 */
	private List<WebServiceItem> mData = null;
	private List<ImageView> mImageViewList = null;
	/**
	 * Indicator dots, indexed like the pages in mImageViewList.
	 */
	private List<View> mViewList = null;
	private ViewPager mViewPager = null;
	private MyPagerAdapter adapter = null;
	private LinearLayout mCustomSpace = null;
	private Handler mHandler = null;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		indexview = inflater.inflate(R.layout.fragment_index, null);
		// Only starts the poster request; the callback later uses mCustomSpace and adapter, which
		// initWidget sets before this returns.
		initWidget();
		inintView();

		gridlinsten();
		/**
		 * 动画执行
		 */
		viewRun();
		/**
		 * 图片颜色控制
		 */
		inintmenu();
		// Highlights the rental tile after inintmenu reset all icons, matching the default
		// category loaded on the next line (tyeid 14).
		imChuZu.setImageDrawable(getResources().getDrawable(R.drawable.index_iamge_woyaochuzu));
		postNetDate("出租");

		return indexview;
	}

	private void gridlinsten() {
		gridviewIndex.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// tyeid and list are read at tap time, so the extras reflect the tile chosen most
				// recently.
				Intent intent = new Intent(getActivity().getApplicationContext(), IndexMaiChe.class);
				Bundle bundle = new Bundle();
				bundle.putString("tyeid", tyeid + "");
				bundle.putString("content", list.get(position).get("name") + "");
				intent.putExtra("data", bundle);
				startActivity(intent);
			}
		});
	}

	private void inintView() {
		linDong = (LinearLayout) indexview.findViewById(R.id.dongtai);
		gridviewIndex = (GridView) indexview.findViewById(R.id.index_tye);
		imChuZu = (ImageView) indexview.findViewById(R.id.index_chuzu);
		imMaiche = (ImageView) indexview.findViewById(R.id.index_maiche);
		imMche = (ImageView) indexview.findViewById(R.id.index_mche);
		imQiuZu = (ImageView) indexview.findViewById(R.id.index_qiuzu);
		imQiuzhi = (ImageView) indexview.findViewById(R.id.index_image_qiuzhi);
		imZhaoPing = (ImageView) indexview.findViewById(R.id.index_image_zhaoping);

		linZhaoPing = (LinearLayout) indexview.findViewById(R.id.lin_zhaoping);
		linQiuZu = (LinearLayout) indexview.findViewById(R.id.lin_qiuzu);
		linQiuZhi = (LinearLayout) indexview.findViewById(R.id.lin_qiuzhi);
		linZuLi = (LinearLayout) indexview.findViewById(R.id.lin_chuzu);
		linMaiChe = (LinearLayout) indexview.findViewById(R.id.lin_maiche);
		linMcheLayout = (LinearLayout) indexview.findViewById(R.id.lin_mche);

		linZhaoPing.setOnClickListener(this);
		linQiuZu.setOnClickListener(this);
		linQiuZhi.setOnClickListener(this);
		linZuLi.setOnClickListener(this);
		linMaiChe.setOnClickListener(this);
		linMcheLayout.setOnClickListener(this);

	}

	/**
	 * Sets every tile back to its plain icon; callers highlight one tile afterwards, so calling
	 * this after the highlight would wipe it.
	 */
	private void inintmenu() {

		imChuZu.setImageDrawable(getResources().getDrawable(R.drawable.woyaochuzu));
		imMaiche.setImageDrawable(getResources().getDrawable(R.drawable.woyaomaiche));
		imMche.setImageDrawable(getResources().getDrawable(R.drawable.woyaomche));
		imQiuZu.setImageDrawable(getResources().getDrawable(R.drawable.woyaoqiuzu));
		imQiuzhi.setImageDrawable(getResources().getDrawable(R.drawable.woyaoqiuzhi));
		imZhaoPing.setImageDrawable(getResources().getDrawable(R.drawable.woyaozhaoping));
	}

	private void initWidget() {
		mViewPager = (ViewPager) indexview.findViewById(R.id.viewpager);
		mCustomSpace = (LinearLayout) indexview.findViewById(R.id.custom_space);
		mHandler = new Handler();
		mData = new ArrayList<WebServiceItem>();
		mImageViewList = new ArrayList<ImageView>();
		mViewList = new ArrayList<View>();
		adapter = new MyPagerAdapter();

		// The adapter has zero pages until onPostExecute fills mImageViewList and calls
		// notifyDataSetChanged.
		loadData();

		mViewPager.setAdapter(adapter);
		mViewPager.setOnPageChangeListener(new MyPageChangeListener());
	}

	private void loadData() {
		// DownLoad tells this request apart from image requests by comparing this exact URL, so
		// the string here and the check in doInBackground must stay identical.
		new DownLoad(null).execute("http://mechanics.example/index.php?m=mmapi&c=index&a=poster");
	}

	private final class MyPagerAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			// The page count follows mImageViewList, not mData, so no page exists before the dots
			// and views are built.
			return mImageViewList.size();
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			((ViewPager) container).removeView(mImageViewList.get(position));
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// A new image download starts whenever a page is instantiated, including when the
			// pager recreates one it destroyed. The position indexes both mImageViewList and
			// mData, so the two lists must have the same length.
			ImageView temp = mImageViewList.get(position);
			new DownLoad(temp).execute("http://mechanics.example/" + mData.get(position).getImageurl());
			((ViewPager) container).addView(temp);
			return temp;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}

	public static Drawable convertBitmap2Drawable(Bitmap bitmap) {
		BitmapDrawable bd = new BitmapDrawable(bitmap);
		// 因为BtimapDrawable是Drawable的子类，最终直接使用bd对象即可。
		return bd;
	}

	/**
	 * Serves two request kinds: a null ImageView means the poster-list request, and a non-null one
	 * means a bitmap for that page.
	 */
	private final class DownLoad extends AsyncTask<String, Void, Bitmap> {

		private ImageView mImageView = null;

		public DownLoad(ImageView imageView) {
			mImageView = imageView;
		}

		@Override
		protected Bitmap doInBackground(String... params) {
			try {
				if (!params[0].equals("http://mechanics.example/index.php?m=mmapi&c=index&a=poster")) {
					// Image requests return the bitmap. Any exception is printed and yields null,
					// which onPostExecute ignores for pages.
					return (Bitmap) Utils.getData(params[0], Bitmap.class);
				} else {
					String json = (String) Utils.getData(params[0], String.class);
					if (!json.equals("")) {
						// The list-building loop in onPostExecute appends to mImageViewList, so it
						// is cleared here before new views are added.
						mData = Utils.fromJson(json);
						mImageViewList.clear();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			super.onPostExecute(result);
			// The poster list (no page ImageView) takes this branch, which builds one page
			// ImageView and one indicator dot per entry in mData. A page whose image did not
			// arrive keeps its blank view.
			if (mImageView == null) {
				for (int i = 0; i < mData.size(); i++) {
					Log.e("DEV-MDATA", mData.size() + "");
					if (getActivity() != null) {
						ImageView imageView = new ImageView(getActivity());
						imageView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
						mImageViewList.add(imageView);

						View view = new View(getActivity());
						LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(14, 14);
						layoutParams.setMargins(3, 0, 3, 0);
						view.setLayoutParams(layoutParams);
						view.setBackgroundResource(R.drawable.dot_normal);
						mCustomSpace.addView(view);
						mViewList.add(view);
					}

				}

				adapter.notifyDataSetChanged();
			} else if (result != null) {
				// The bitmap is set as the page's background, wrapped by convertBitmap2Drawable.
				mImageView.setBackgroundDrawable(convertBitmap2Drawable(result));

				if (!loopPlayState) {
					// Whichever page image arrives first resets the pager to page 0 and schedules
					// the first carousel step 3000 ms later.
					mViewPager.setCurrentItem(0);
					mHandler.postDelayed(loopPlay, 3000);
					loopPlayState = true;
				}
			}
		}

	}

	private class MyPageChangeListener implements ViewPager.OnPageChangeListener {
		private int historyPosition = 0;

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int position) {
			// Resets the previously selected dot and marks the new one, so exactly one dot tracks
			// the page after the first selection.
			mViewList.get(historyPosition).setBackgroundResource(R.drawable.dot_normal);
			mViewList.get(position).setBackgroundResource(R.drawable.dot_focused);
			historyPosition = position;
		}

	}

	Runnable loopPlay = new Runnable() {
		@Override
		public void run() {
			// Advances by one page and wraps at the last poster. Example with 3 posters: 0 goes to
			// 1, 1 goes to 2, and 2 (equal to size - 1) goes back to 0.
			int index = 1;
			int position = mViewPager.getCurrentItem();
			if (position == mData.size() - 1) {
				index = 0;
				mViewPager.setCurrentItem(index);
			} else {
				mViewPager.setCurrentItem(position + index);
			}
			// Reposts itself every 3000 ms, so the loop keeps running until onDestroyView removes
			// its callbacks from mHandler.
			mHandler.postDelayed(loopPlay, 3000);
		}
	};

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The carousel stops with its view; the first image of a new view starts it again.
		mHandler.removeCallbacks(loopPlay);
		loopPlayState = false;
	}

	/**
	 * 按钮
	 */
	@Override
	public void onClick(View v) {
		// The lin_qiuzu, lin_maiche, lin_chuzu and lin_mche tiles animate and rebuild the grid.
		// The lin_qiuzhi and lin_zhaoping tiles only change the icons and open another activity.
		switch (v.getId()) {
		case R.id.lin_qiuzu:
			viewRun();
			inintmenu();
			imQiuZu.setImageDrawable(getResources().getDrawable(R.drawable.index_image_woyaoqiuzu));

			postNetDate("求租");
			break;
		case R.id.lin_maiche:
			viewRun();
			inintmenu();
			imMaiche.setImageDrawable(getResources().getDrawable(R.drawable.index_imge_woyaomaiche));

			postNetDate("买车");
			break;

		case R.id.lin_qiuzhi:

			inintmenu();
			imQiuzhi.setImageDrawable(getResources().getDrawable(R.drawable.index_image_qiuzhi));
			startActivity(new Intent(getActivity(), IndexQiuZhi.class));
			break;
		case R.id.lin_chuzu:
			viewRun();

			inintmenu();
			imChuZu.setImageDrawable(getResources().getDrawable(R.drawable.index_iamge_woyaochuzu));

			postNetDate("出租");
			break;
		case R.id.lin_mche:
			viewRun();

			inintmenu();
			imMche.setImageDrawable(getResources().getDrawable(R.drawable.index_image_woyaomche));

			postNetDate("卖车");
			break;
		case R.id.lin_zhaoping:

			inintmenu();
			imZhaoPing.setImageDrawable(getResources().getDrawable(R.drawable.index_image_zhaoping));
			startActivity(new Intent(getActivity(), IndexZhaoPing.class));
			break;
		default:
			break;
		}
	}

	/**
	 * 动画执行
	 */
	private void viewRun() {
		// The view is made visible first so the fade-in that follows can be seen.
		linDong.setVisibility(View.VISIBLE);
		/* 动画提供淡入淡出功能 */
		AnimationSet animationSet = new AnimationSet(true);
		/* 第一个参数表示开始时的透明度，第二个参数表示结束时的透明度 */
		AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
		alphaAnimation.setDuration(1000);// 设置动画显示时间
		alphaAnimation.setStartOffset(100);
		animationSet.addAnimation(alphaAnimation);
		animationSet.setFillBefore(false);
		// Keeps linDong at full opacity after the one-second fade ends instead of reverting.
		animationSet.setFillAfter(true);
		linDong.startAnimation(animationSet);
	}

	/**
	 * 加载分类列表（本地固定数据）
	 * 
	 * @param tye 分类类型
	 */
	private void postNetDate(String tye) {
		// Drops the grid's current child views before a new adapter is attached below.
		gridviewIndex.removeAllViewsInLayout();
		list = new ArrayList<HashMap<String, Object>>();
		if (tye.equals("买车")) {
			date = "[{id:1,name:'大型挖掘机'},{id:2,name:'小型挖掘机'},{id:3,name:'挖掘机'}]";
			tyeid = 9;
		} else if (tye.equals("求租")) {
			date = "[{id:1,name:'挖掘机2'},{id:2,name:'挖掘机'},{id:3,name:'挖掘机'}]";
			tyeid = 12;
		} else if (tye.equals("卖车")) {
			// This branch sets no date; the assignment after the if-chain replaces date for every
			// type anyway, so the grid always shows the same seven names and only tyeid changes.
			tyeid = 13;
		} else {
			date = "[{id:1,name:'挖掘机3'},{id:2,name:'挖掘机'},{id:3,name:'挖掘机'}]";
			tyeid = 14;
		}
		date = "[{id:1,name:'大型挖掘机'},{id:2,name:'小型挖掘机'},{id:3,name:'装载机'},{id:3,name:'推土机'},{id:3,name:'起重机'},{id:3,name:'混凝土设备'},{id:3,name:'其他'}]";
		try {
			JSONArray jsonArray = new JSONArray(date);
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				hashMap = new HashMap<String, Object>();

				// Only the name is kept; the ids are dropped, and several entries share id 3 in
				// any case.
				hashMap.put("name", jsonObject.getString("name"));

				list.add(hashMap);
			}
			gridviewIndex.setAdapter(new IndexTyeAdapter(getActivity(), list));

		} catch (JSONException e) {

			// A parse failure is only printed; the grid keeps whatever adapter it had before.
			e.printStackTrace();
		}

	}
}

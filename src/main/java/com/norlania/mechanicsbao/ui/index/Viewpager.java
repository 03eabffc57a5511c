/*
 * Shows a full-screen, swipeable gallery of images, each given by a path that is appended to the
 * configured host prefix. onCreate settles the path list from the intent extras, or from
 * ImagePerson.indexMaiCheEntity when no extra is given, then builds the save dialog and the
 * ImagePagerAdapter and keeps an "n/total" counter in step with page changes. A tap on an image
 * closes the activity. A long press copies the image's bitmap into the static ImagePerson.bit and
 * shows the dialog, whose save and cancel buttons are handled in onClick. The cancel button,
 * either save outcome and cancelling the dialog each recycle ImagePerson.bit and set it to null.
 */
package com.norlania.mechanicsbao.ui.index;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.TextView;

import com.norlania.mechanicsbao.R;
import com.norlania.mechanicsbao.config.ConfigUrl;
import com.norlania.mechanicsbao.entity.ImagePerson;
import com.norlania.mechanicsbao.tools.LoadingImg;
import com.norlania.mechanicsbao.tools.LogTools;
import com.norlania.mechanicsbao.view.TouchImageView;
import com.king.photo.util.FileUtils;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import io.rong.imkit.tools.PhotoFragment;

import java.util.ArrayList;

/**
 * Viewpager image
 * 
 */
public class Viewpager extends Activity implements OnClickListener {
	/**
	 * Paths shown by the pager; once onCreate has run it is never null, and it is empty when no
	 * source supplied any image.
	 */
	private ArrayList<String> infoList = null;
	/**
	 * Non-null whenever either extra was passed, and then it is the same list as infoList; it
	 * stays null only when the list was built from ImagePerson.indexMaiCheEntity, and
	 * instantiateItem picks its loading branch on that.
	 */
	private ArrayList<String> myFriendList = null;
	/**
	 * Index of the first page to show, taken from the "position" extra with a default of 0.
	 */
	private int position;
	private TextView textViewPager;
	private ViewPager viewPager;
	private PhotoFragment mPhotoFragment;
	private Uri uri;
	private int positions;
	/**
	 * Bottom-anchored dialog with save and cancel buttons, built once by initDialog and shown on
	 * long press.
	 */
	private Dialog reNameDialog;
	/**
	 * Captured once after the list is settled and used as the counter's denominator.
	 */
	private int itemCount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_viewpager);
		viewPager = (ViewPager) findViewById(R.id.viewpager1);
		textViewPager = (TextView) findViewById(R.id.text_viewpager);
		infoList = getIntent().getStringArrayListExtra("infoList");
		myFriendList = getIntent().getStringArrayListExtra("friendList");
		position = getIntent().getIntExtra("position", 0);
		// The dialog must exist before any page can be long-pressed, because the long-press
		// handler calls reNameDialog.show.
		initDialog();

		// The "friendList" extra takes precedence over "infoList" when both are present.
		if (myFriendList != null) {
			infoList = myFriendList;
		}
		// With neither extra, the pictures of ImagePerson.indexMaiCheEntity are used; if that is
		// also null the list stays empty, the pager has no pages and the counter reads "1/0".
		if (infoList == null) {
			infoList = new ArrayList<String>();
			if (ImagePerson.indexMaiCheEntity != null)
				for (int i = 0; i < ImagePerson.indexMaiCheEntity.getPicture()
						.size(); i++) {
					infoList.add(ImagePerson.indexMaiCheEntity.getPicture()
							.get(i).getImage());
				}
		} else {
			myFriendList = infoList;
		}
		itemCount = infoList.size();
		// The counter is 1-based: starting at position 2 of 5 images shows "3/5".
		textViewPager.setText(position + 1 + "/" + itemCount);
		viewPager.setAdapter(new ImagePagerAdapter());
		// Set after the adapter so that the requested page exists to jump to.
		viewPager.setCurrentItem(position);
		viewPager.setOnPageChangeListener(new OnPageChangeListener() {
			@Override
			public void onPageSelected(int index) {

				textViewPager.setText(index + 1 + "/" + itemCount);
				positions = index;
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});

	}

	// 对话框弹出
	private void initDialog() {
		// The window attributes are changed after setContentView so that the dialog spans the full
		// width and sits at the bottom of the screen.
		reNameDialog = new Dialog(this, R.style.dialog);
		View viewss = getLayoutInflater().inflate(
				R.layout.viewpage_saveimge, null);
		// Both buttons are routed to the activity's onClick, which tells them apart by view id.
		viewss.findViewById(R.id.save_img).setOnClickListener(this);
		viewss.findViewById(R.id.canle_img).setOnClickListener(this);
		reNameDialog.setContentView(viewss,
				new LayoutParams(LayoutParams.MATCH_PARENT,
						LayoutParams.WRAP_CONTENT));
		Window window = reNameDialog.getWindow();
		window.setWindowAnimations(R.style.AnimBottom);
		LayoutParams lp = window.getAttributes();
		lp.width = LayoutParams.MATCH_PARENT;
		lp.height = LayoutParams.WRAP_CONTENT;
		lp.gravity = Gravity.BOTTOM;
		reNameDialog.onWindowAttributesChanged(lp);
		// Cancelling by back key or by outside touch bypasses onClick, so the copied bitmap is
		// freed here instead.
		reNameDialog
				.setOnCancelListener(new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						if (ImagePerson.bit != null) {
							ImagePerson.bit.recycle();
							ImagePerson.bit = null;
						}

					}
				});		
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	/**
	 * Inflates a fresh page for each position and removes it in destroyItem; the inflated layout
	 * itself is the key object returned to the pager.
	 */
	private class ImagePagerAdapter extends PagerAdapter {
		private LayoutInflater inflater = getLayoutInflater();

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public void finishUpdate(View view) {
		}

		@Override
		public int getCount() {

			// Reads infoList on each call, so the page count follows that list and not the
			// itemCount captured in onCreate.
			return infoList.size();

		}

		@Override
		public Object instantiateItem(ViewGroup view, int position) {			
			// Inflated without attaching, then added to the pager at index 0 before being
			// returned.
			View imageLayout = inflater.inflate(R.layout.item_viewpager_drag,
					view, false);
			TouchImageView imageView = (TouchImageView) imageLayout
					.findViewById(R.id.DragImageView1);
			// A single tap on any page closes the gallery.
			imageView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					finish();
				}
			});
			imageView.setOnLongClickListener(new OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					TouchImageView vs = (TouchImageView) v;
					// A copy of the bitmap drawn in the page is passed to the save dialog through
					// ImagePerson.bit, so recycling it leaves the page's picture intact.
					ImagePerson.bit = ((BitmapDrawable) vs.getDrawable())
							.getBitmap().copy(Bitmap.Config.ARGB_8888, false);
					reNameDialog.show();
					// Returning true consumes the long press, so the click listener does not also
					// run and finish the activity.
					return true;
				}
			});
			// Both branches load the same host prefix plus the stored path with
			// LoadingImg.option1; the friend branch passes a listener whose callbacks do nothing.
			if (myFriendList != null) {
				// 朋友圈图片
				ConfigUrl.loadingImg.displayImage("http://mechanics.example/"
						+ myFriendList.get(position), imageView,
						LoadingImg.option1, new ImageLoadingListener() {

							@Override
							public void onLoadingStarted(String imageUri,
									View view) {

							}

							@Override
							public void onLoadingFailed(String imageUri,
									View view, FailReason failReason) {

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
				// 车辆图片
				ConfigUrl.loadingImg.displayImage("http://mechanics.example/"
						+ infoList.get(position).toString(), imageView,
						LoadingImg.option1);
			}
			((ViewPager) view).addView(imageLayout, 0);
			return imageLayout;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// A page matches its key only when it is the very view returned by instantiateItem.
			return view.equals(object);
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			// Saves no pager state, and restoreState ignores what it is given.
			return null;
		}

		@Override
		public void startUpdate(View view) {
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.save_img:
			saveImgae();
			break;
		// The dialog is dismissed and the bitmap freed only when the dialog is still showing.
		case R.id.canle_img:
			if (reNameDialog.isShowing()) {
				reNameDialog.dismiss();
				if (ImagePerson.bit != null) {
					ImagePerson.bit.recycle();
					ImagePerson.bit = null;
				}
			}
			break;
		}
	}

	/**
	 * Saves ImagePerson.bit under the current time in milliseconds as its name; a non-null result
	 * is the saved location, which is shown in the toast, and null means the save failed. The
	 * bitmap is recycled only after saveBitmap2 returns, because saving reads it, and both
	 * outcomes then dismiss the dialog and free it.
	 */
	private void saveImgae() {
		String isFileExist = FileUtils.saveBitmap2(this, ImagePerson.bit,
				System.currentTimeMillis() + "");
		if (isFileExist != null) {
			if (reNameDialog.isShowing()) {
				reNameDialog.dismiss();
				if (ImagePerson.bit != null) {
					ImagePerson.bit.recycle();
					ImagePerson.bit = null;
				}
			}
			LogTools.showToast(this, "文件保存至"+isFileExist);

		} else {
			if (reNameDialog.isShowing()) {
				reNameDialog.dismiss();
				if (ImagePerson.bit != null) {
					ImagePerson.bit.recycle();
					ImagePerson.bit = null;
				}
			}
			LogTools.showToast(this, "保存失败，请重试");

		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops the list reference once the activity is destroyed.
		infoList = null;
	}

}

/*
 * Horizontal scroller that updates two arrow images after each layout and each scroll. The left
 * arrow shows while content lies to the left and the right arrow while content lies to the right.
 * setSomeParam supplies the arrows; until it is called, updates are skipped.
 */
package com.norlania.mechanicsbao.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;

/** Tab strip scroller that shows a left / right arrow while more tabs lie on that side. */
public class SyncHorizontalScrollView extends HorizontalScrollView {

	private ImageView leftImage, rightImage;

	public SyncHorizontalScrollView(Context context) {
		super(context);
	}

	public SyncHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SyncHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setSomeParam(View view, ImageView leftImage, ImageView rightImage,
			Activity context) {
		this.leftImage = leftImage;
		this.rightImage = rightImage;
	}

	private void showAndHideArrow() {
		if (leftImage == null || getChildCount() == 0) {
			return;
		}
		// hidden is how far the single child can scroll, e.g. 900 - 360 = 540. The right arrow
		// shows while scrollX < 540, and it never shows when the child is no wider than the view.
		int hidden = getChildAt(0).getWidth() - getWidth();
		leftImage.setVisibility(getScrollX() > 0 ? View.VISIBLE : View.GONE);
		rightImage.setVisibility(getScrollX() < hidden ? View.VISIBLE : View.GONE);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		showAndHideArrow();
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		showAndHideArrow();
	}
}

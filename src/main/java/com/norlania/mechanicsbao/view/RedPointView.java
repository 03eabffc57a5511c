/*
 * Badge that, when constructed, moves its target into a new FrameLayout placed in the target's old
 * slot, then floats itself over the target's top end corner. The other methods restyle the badge
 * or show and hide it; setPosition relies on the FrameLayout.LayoutParams set here.
 */
package com.norlania.mechanicsbao.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/** A small badge (e.g. an unread count) laid over a target view. */
public class RedPointView extends TextView {

	public RedPointView(Context context, View target) {
		super(context);
		// Sizes are in dp: an 18dp minimum width with 5dp side padding, e.g. 36 px and 10 px at
		// density 2.
		float density = getResources().getDisplayMetrics().density;
		setGravity(Gravity.CENTER);
		setMinWidth((int) (18 * density));
		setPadding((int) (5 * density), 0, (int) (5 * density), 0);
		setTextColor(Color.WHITE);
		setColorBg(Color.RED);

		// Put the target and the badge together in a frame where the target used to be.
		ViewGroup parent = (ViewGroup) target.getParent();
		// The target must already have a ViewGroup parent. The target is removed before the
		// container is added because a view can have only one parent. The container reuses the
		// target's index and layout params, so sibling order and sizing stay the same.
		int index = parent.indexOfChild(target);
		ViewGroup.LayoutParams params = target.getLayoutParams();
		parent.removeView(target);
		FrameLayout container = new FrameLayout(context);
		parent.addView(container, index, params);
		container.addView(target, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		container.addView(this, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
				Gravity.END | Gravity.TOP));
	}

	public void show() {
		setVisibility(View.VISIBLE);
	}

	public void hide() {
		setVisibility(View.GONE);
	}

	public void setContent(String content) {
		setText(content);
	}

	public void setSizeContent(int size) {
		setTextSize(size);
	}

	public void setColorContent(int color) {
		setTextColor(color);
	}

	public void setColorBg(int color) {
		GradientDrawable bg = new GradientDrawable();
		// Each call builds a new background. The 9dp radius is half the 18dp minimum width.
		bg.setCornerRadius(9 * getResources().getDisplayMetrics().density);
		bg.setColor(color);
		setBackgroundDrawable(bg);
	}

	public void setPosition(int horizontalGravity, int verticalGravity) {
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
		params.gravity = horizontalGravity | verticalGravity;
		setLayoutParams(params);
	}
}

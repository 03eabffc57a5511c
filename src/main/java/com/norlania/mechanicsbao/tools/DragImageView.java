/*
 * ImageView subclass that adds no behaviour; both constructors pass straight through to ImageView.
 */
package com.norlania.mechanicsbao.tools;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 大图页面的图片控件
 */
public class DragImageView extends ImageView {

	public DragImageView(Context context) {
		super(context);
	}

	/**
	 * This constructor is needed for inflation from XML layouts.
	 */
	public DragImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}

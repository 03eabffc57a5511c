/*
 * ImageView with no behaviour of its own. Its constructors pass straight to ImageView, so it draws
 * and handles touches as ImageView does.
 */
package com.norlania.mechanicsbao.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/** ImageView for the full-screen picture pages. */
public class TouchImageView extends ImageView {

	public TouchImageView(Context context) {
		super(context);
	}

	public TouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TouchImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}

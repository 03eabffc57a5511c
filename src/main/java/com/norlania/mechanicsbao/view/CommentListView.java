/*
 * List that reports the full height of all its rows, so an enclosing scroll view scrolls it as one
 * block.
 */
package com.norlania.mechanicsbao.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/** ListView that shows all its rows, for use inside a scrolling parent. */
public class CommentListView extends ListView {

	public CommentListView(Context context) {
		super(context);
	}

	public CommentListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CommentListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Integer.MAX_VALUE >> 2 is the largest size a MeasureSpec can hold beside its two mode
		// bits, so AT_MOST lets every row count.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
				MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}

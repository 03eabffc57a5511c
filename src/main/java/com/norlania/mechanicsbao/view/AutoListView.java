/*
 * Extends ListView to request the next page automatically by listening to its own scrolling. When
 * scrolling stops with the footer in view, it marks itself loading, shows a loading hint and calls
 * OnLoadListener.onLoad. The caller reports each page's size through setResultSize and ends the
 * round with onLoadComplete; until that call, no further load starts. Once a page comes back
 * short, loading stays off unless setResultSize later reports a full page.
 */
package com.norlania.mechanicsbao.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.norlania.mechanicsbao.R;

/**
 * ListView that asks for the next page when it stops scrolling at its end. No header of its own,
 * so row positions match the adapter; the footer shows the loading state.
 */
public class AutoListView extends ListView implements AbsListView.OnScrollListener {

	public interface OnRefreshListener {
		void onRefresh();
	}

	public interface OnLoadListener {
		void onLoad();
	}

	private OnLoadListener onLoadListener;
	private TextView footerHint;
	/**
	 * A page with fewer rows than this is taken to be the last one.
	 */
	private static final int PAGE_SIZE = 10;
	private boolean isLoading;
	private boolean isLoadFull;
	/**
	 * Turned off by setLoadEnable(false), which also hides the footer hint.
	 */
	private boolean loadEnable = true;

	public AutoListView(Context context) {
		super(context);
		init(context);
	}

	public AutoListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public AutoListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		View footer = LayoutInflater.from(context).inflate(R.layout.xlistview_footer, null);
		footerHint = (TextView) footer.findViewById(R.id.xlistview_footer_hint);
		// Added as not selectable, so taps on the footer do not reach the item click listener.
		addFooterView(footer, null, false);
		// Registers the view as its own scroll listener. A later setOnScrollListener call from
		// outside would replace it and stop automatic loading.
		super.setOnScrollListener(this);
	}

	public void setOnLoadListener(OnLoadListener onLoadListener) {
		this.onLoadListener = onLoadListener;
	}

	public void setLoadEnable(boolean loadEnable) {
		this.loadEnable = loadEnable;
		footerHint.setVisibility(loadEnable ? View.VISIBLE : View.GONE);
	}

	public void onLoadComplete() {
		isLoading = false;
		// Must be called after each onLoad. It clears isLoading and shows the end or more hint
		// according to the last setResultSize.
		footerHint.setText(isLoadFull ? "已加载全部" : "加载更多");
	}

	/** Stops asking for pages once fewer rows than a page came back. */
	public void setResultSize(int resultSize) {
		// For example, 10 rows keeps loading on, while 7 rows marks the list as full. While a load
		// is running the hint is left alone, and onLoadComplete updates it.
		isLoadFull = resultSize < PAGE_SIZE;
		if (!isLoading) {
			footerHint.setText(isLoadFull ? "已加载全部" : "加载更多");
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == SCROLL_STATE_IDLE && loadEnable && !isLoading && !isLoadFull
				&& onLoadListener != null
				&& getCount() > getFooterViewsCount()
				&& getLastVisiblePosition() >= getCount() - 1) {
			// Set before onLoad, so another idle event during the request cannot start a second
			// load.
			isLoading = true;
			footerHint.setText("正在加载...");
			onLoadListener.onLoad();
		}
	}

	/**
	 * Left empty because only the end of a scroll matters, but the interface still requires the
	 * method.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}
}

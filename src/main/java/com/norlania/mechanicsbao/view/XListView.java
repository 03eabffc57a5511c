/*
 * Touch handling drives pull-to-refresh: while the list is at the top, a move pads the header by a
 * third of the drag, and a release past 60dp calls startRefresh. An idle scroll at the footer, or
 * a footer tap, calls startLoadMore. Both report to the listener, and the owner ends each one with
 * stopRefresh or stopLoadMore.
 */
package com.norlania.mechanicsbao.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.norlania.mechanicsbao.R;

/**
 * ListView with pull-down refresh and load-more. It adds one header of its own (so rows added by
 * callers start after it) and a footer; load-more runs when the list stops scrolling at its end or
 * when the footer is tapped.
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	private IXListViewListener mListener;
	private View mHeaderContent;
	private TextView mHeaderHint, mHeaderTime, mFooterHint;
	/**
	 * mHideHeaderContent lasts across resets. mRefreshing and mPullLoading are set by the start
	 * methods and cleared only by the matching stop method.
	 */
	private boolean mHideHeaderContent, mRefreshing, mPullLoadEnable, mPullLoading;
	private String mFootText = "加载更多";
	private float mDownY = -1;
	private int mPullDistance;

	public XListView(Context context) {
		super(context);
		init(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public XListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		mPullDistance = (int) (60 * getResources().getDisplayMetrics().density);
		LayoutInflater inflater = LayoutInflater.from(context);
		View header = inflater.inflate(R.layout.xlistview_header, null);
		mHeaderContent = header.findViewById(R.id.xlistview_header_content);
		mHeaderHint = (TextView) header.findViewById(R.id.xlistview_header_hint);
		mHeaderTime = (TextView) header.findViewById(R.id.xlistview_header_time);
		addHeaderView(header, null, false);

		View footer = inflater.inflate(R.layout.xlistview_footer, null);
		mFooterHint = (TextView) footer.findViewById(R.id.xlistview_footer_hint);
		mFooterHint.setVisibility(View.GONE);
		mFooterHint.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		addFooterView(footer, null, false);
		// The list is its own scroll listener. A later setOnScrollListener call would replace it,
		// and end-of-list loading would then stop.
		super.setOnScrollListener(this);
	}

	public void setXListViewListener(IXListViewListener listener) {
		mListener = listener;
	}

	public void setPullLoadEnable(boolean enable) {
		mPullLoadEnable = enable;
		mFooterHint.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	public void setFootText(String text) {
		mFootText = text;
		if (!mPullLoading) {
			mFooterHint.setText(text);
		}
	}

	public void setGoneMheaderViewContent() {
		mHideHeaderContent = true;
		if (!mRefreshing) {
			mHeaderContent.setVisibility(View.GONE);
		}
	}

	public void setRefreshTime(String time) {
		mHeaderTime.setText("最后更新：" + time);
		mHeaderTime.setVisibility(View.VISIBLE);
	}

	public void stopRefresh(boolean success) {
		if (mRefreshing) {
			mRefreshing = false;
			resetHeader();
		}
	}

	public void stopLoadMore() {
		if (mPullLoading) {
			mPullLoading = false;
			mFooterHint.setText(mFootText);
		}
	}

	private void resetHeader() {
		mHeaderHint.setText("下拉刷新");
		mHeaderContent.setPadding(0, 0, 0, 0);
		mHeaderContent.setVisibility(mHideHeaderContent ? View.GONE : View.VISIBLE);
	}

	private void startRefresh() {
		// The flag is set before the callback, so a stopRefresh made inside onRefresh finds it set
		// and resets the header.
		mRefreshing = true;
		mHeaderContent.setPadding(0, 0, 0, 0);
		mHeaderContent.setVisibility(View.VISIBLE);
		mHeaderHint.setText("正在刷新");
		if (mListener != null) {
			mListener.onRefresh();
		}
	}

	private void startLoadMore() {
		// Ignored while load-more is disabled, already running, or a refresh is in progress.
		if (!mPullLoadEnable || mPullLoading || mRefreshing) {
			return;
		}
		mPullLoading = true;
		mFooterHint.setText("正在加载...");
		if (mListener != null) {
			mListener.onLoadMore();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			// A move with no down event before it here takes its own position as the origin.
			if (mDownY == -1) {
				mDownY = ev.getRawY();
			}
			float pulled = ev.getRawY() - mDownY;
			if (!mRefreshing && getFirstVisiblePosition() == 0 && pulled > 0) {
				mHeaderContent.setVisibility(View.VISIBLE);
				// The drag is damped by three: a 240 px drag pads the header by 80 px, and with a
				// 120 px threshold it shows the release hint.
				mHeaderContent.setPadding(0, (int) (pulled / 3), 0, 0);
				mHeaderHint.setText(pulled > mPullDistance ? "松开刷新" : "下拉刷新");
			}
			break;
		// Handles up, cancel and every other action. Only an up at the top, past the threshold,
		// refreshes; any other ending resets the header. During a refresh the header is left as it
		// is.
		default:
			if (!mRefreshing) {
				if (ev.getAction() == MotionEvent.ACTION_UP && mDownY != -1
						&& getFirstVisiblePosition() == 0
						&& ev.getRawY() - mDownY > mPullDistance) {
					startRefresh();
				} else {
					resetHeader();
				}
			}
			mDownY = -1;
			break;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// getCount includes the header and footer. With only this class's two, 10 rows give 12,
		// and position 11, the footer, must be visible.
		if (scrollState == SCROLL_STATE_IDLE
				&& getCount() > getHeaderViewsCount() + getFooterViewsCount()
				&& getLastVisiblePosition() >= getCount() - 1) {
			startLoadMore();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}
}

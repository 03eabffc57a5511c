package com.norlania.mechanicsbao.base;

import android.support.v4.app.Fragment;

/**
 * 懒加载: lazyLoad runs each time the page becomes visible in its pager
 */
public class BaseFragment extends Fragment {
	protected boolean isVisible;

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		isVisible = isVisibleToUser;
		if (isVisibleToUser) {
			lazyLoad();
		}
	}

	protected void lazyLoad() {
	}
}

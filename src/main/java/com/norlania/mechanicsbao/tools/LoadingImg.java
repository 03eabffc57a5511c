/*
 * Shared Universal Image Loader display settings. Each set caches in memory and on disk and
 * differs only in its placeholder drawables.
 */
package com.norlania.mechanicsbao.tools;

import com.norlania.mechanicsbao.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * 图片加载参数: option1 大图, option2 图片格子, option3 头像和背景, optionZP 好友头像, optionZP1 图片列表
 */
public class LoadingImg {

	/**
	 * There is no loading placeholder here, so the view shows whatever it held before until the
	 * load ends.
	 */
	public static DisplayImageOptions option1 = new DisplayImageOptions.Builder()
			.showImageForEmptyUri(R.drawable.loading_fail)
			.showImageOnFail(R.drawable.loading_fail)
			.cacheInMemory(true).cacheOnDisk(true).build();

	public static DisplayImageOptions option2 = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.loading_default)
			.showImageForEmptyUri(R.drawable.loading_fail)
			.showImageOnFail(R.drawable.loading_fail)
			.cacheInMemory(true).cacheOnDisk(true).build();

	public static DisplayImageOptions option3 = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.head_default)
			.showImageForEmptyUri(R.drawable.head_default)
			.showImageOnFail(R.drawable.head_default)
			.cacheInMemory(true).cacheOnDisk(true).build();

	/**
	 * Built the same way as option3: head_default is used while loading, for an empty URI and on
	 * failure.
	 */
	public static DisplayImageOptions optionZP = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.head_default)
			.showImageForEmptyUri(R.drawable.head_default)
			.showImageOnFail(R.drawable.head_default)
			.cacheInMemory(true).cacheOnDisk(true).build();

	/**
	 * Matches option2 placeholder for placeholder: loading_default while loading, and loading_fail
	 * for an empty URI or a failed load.
	 */
	public static DisplayImageOptions optionZP1 = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.loading_default)
			.showImageForEmptyUri(R.drawable.loading_fail)
			.showImageOnFail(R.drawable.loading_fail)
			.cacheInMemory(true).cacheOnDisk(true).build();
}

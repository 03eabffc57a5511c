package com.norlania.mechanicsbao.entity;

/** One home-page poster (index/poster). */
public class WebServiceItem {
	private String imageurl;

	public String getImageurl() {
		return imageurl;
	}
}

/*
 * Listing row carrying a picture list and a position; here hdimg can only be written, while place
 * and picture can only be read.
 */
package com.norlania.mechanicsbao.entity;

import java.util.List;

/** A machine listing row (sale/get_pub, member/get_all*). */
public class IndexMaiCheEntity {
	private String hdimg;
	private String place;
	private List<PictureEntity> picture;
	private double longs;
	private double latla;

	public void setHdimg(String hdimg) {
		this.hdimg = hdimg;
	}

	public String getPlace() {
		return place;
	}

	public List<PictureEntity> getPicture() {
		return picture;
	}

	/**
	 * getLong and setLong work on the field longs, which pairs with latla; both default to 0.0
	 * until set.
	 */
	public double getLong() {
		return longs;
	}

	public void setLong(double longs) {
		this.longs = longs;
	}

	public double getLatla() {
		return latla;
	}

	public void setLatla(double latla) {
		this.latla = latla;
	}
}

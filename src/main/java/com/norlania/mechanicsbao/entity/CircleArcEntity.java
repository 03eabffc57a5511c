/*
 * Read-only detail of a plain circle post; with no setters or constructor, its fields are filled
 * only by reflection and otherwise stay null or 0.
 */
package com.norlania.mechanicsbao.entity;

import java.util.List;

/** A plain circle post in detail (talk/get_friendarc). */
public class CircleArcEntity {
	private String content;
	private String hdimg;
	private String fbtime;
	private String address;
	private int count;
	private int dz;
	/**
	 * A single image list, unlike CircleEntity, which keeps separate thumbnail and full-size
	 * lists.
	 */
	private List<String> images;
	private List<Evalution> evalution;

	public String getContent() {
		return content;
	}

	public String getHdimg() {
		return hdimg;
	}

	public String getFbtime() {
		return fbtime;
	}

	public String getAddress() {
		return address;
	}

	public int getCount() {
		return count;
	}

	public int getDz() {
		return dz;
	}

	public List<String> getImages() {
		return images;
	}

	public List<Evalution> getEvalution() {
		return evalution;
	}
}

/*
 * Plain data holder for one row of the friend picker: every field starts null and is read and
 * written only through its own getter and setter.
 */
package com.norlania.mechanicsbao.contacts;

/**
 * 选择好友列表的一行：显示名、用户id、头像和所属字母
 */
public class SortModel {
	private String name;
	private String userid;
	private String hdimg;
	/**
	 * The letter the row is grouped under; the class stores whatever it is given and does not
	 * derive it from name.
	 */
	private String sortLetters;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getHdimg() {
		return hdimg;
	}

	public void setHdimg(String hdimg) {
		this.hdimg = hdimg;
	}

	public String getSortLetters() {
		return sortLetters;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}
}

/*
 * Holds one circle post and is Serializable, so it can go into an Intent or Bundle. The Evalution
 * elements it holds are Serializable too, which that needs. Only remark, count, dz and dzs have
 * setters; every other field is set only by reflection and stays as loaded.
 */
package com.norlania.mechanicsbao.entity;

import java.io.Serializable;
import java.util.List;

/** A post of the friends' or world circle (talk/get_friendsq, talk/get_wordsfriendq). */
public class CircleEntity implements Serializable {
	private String id;
	private String user_id;
	private String nickname;
	private String remark;
	private String hdimg;
	private String fbtime;
	private String address;
	private String title;
	private String content;
	private String catid;
	private String conid;
	private int parentid;
	private int count;
	private int dz;
	/**
	 * dzs is a String kept apart from the int dz; nothing here ties the two together, so a caller
	 * that changes one must update the other itself.
	 */
	private String dzs;
	/**
	 * images, newPicthumb and newImges are three independent lists; nothing here pairs them by
	 * index or checks that their lengths match.
	 */
	private List<String> images;
	private List<String> newPicthumb;
	private List<String> newImges;
	private List<Evalution> evalution;

	public String getId() {
		return id;
	}

	public String getUser_id() {
		return user_id;
	}

	public String getNickname() {
		return nickname;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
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

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public String getCatid() {
		return catid;
	}

	public String getConid() {
		return conid;
	}

	public int getParentid() {
		return parentid;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public int getDz() {
		return dz;
	}

	public void setDz(int dz) {
		this.dz = dz;
	}

	public String getDzs() {
		return dzs;
	}

	public void setDzs(String dzs) {
		this.dzs = dzs;
	}

	public List<String> getImages() {
		return images;
	}

	public List<String> getNewPicthumb() {
		return newPicthumb;
	}

	public List<String> getNewImges() {
		return newImges;
	}

	public List<Evalution> getEvalution() {
		return evalution;
	}
}

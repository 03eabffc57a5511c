/*
 * Serializable holder for one post of a user's album, with read access only; its fields are filled
 * by reflection and otherwise stay null or 0.
 */
package com.norlania.mechanicsbao.entity;

import java.io.Serializable;
import java.util.List;

/** A post of one user's album (talk/get_myfriendq). */
public class DataFriend implements Serializable {
	private String id;
	private String user_id;
	private String conid;
	private String catid;
	private String title;
	private String content;
	private String address;
	private String fbtime;
	/**
	 * A second time string beside fbtime; this class does not derive one from the other, so each
	 * must arrive filled.
	 */
	private String nfbtime;
	private int count;
	private int dz;
	private List<String> images;
	/**
	 * Thumbnail list kept separate from newImges; nothing here pairs the two by index or checks
	 * that their lengths match.
	 */
	private List<String> newPicthumb;
	private List<String> newImges;
	private List<Evalution> evalution;

	public String getId() {
		return id;
	}

	public String getUser_id() {
		return user_id;
	}

	public String getConid() {
		return conid;
	}

	public String getCatid() {
		return catid;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public String getAddress() {
		return address;
	}

	public String getFbtime() {
		return fbtime;
	}

	public String getNfbtime() {
		return nfbtime;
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

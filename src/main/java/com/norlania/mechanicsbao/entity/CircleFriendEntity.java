/*
 * Read-only holder for a machine post of the circle; its fields are set only by reflection because
 * it has no setters or constructor.
 */
package com.norlania.mechanicsbao.entity;


/** A machine post of the circle as an old adapter shows it. */
public class CircleFriendEntity {
	private String hdimg;
	private String remark;
	private String nickname;
	private String user_id;
	private String title;
	private String content;
	private String fbtime;
	/**
	 * price and usertime are kept as text, so no numeric parsing happens here.
	 */
	private String price;
	private String usertime;
	private String address;
	/**
	 * An array rather than a List as in the other post types; null and length checks are the
	 * caller's job.
	 */
	private String[] images;

	public String getHdimg() {
		return hdimg;
	}

	public String getRemark() {
		return remark;
	}

	public String getNickname() {
		return nickname;
	}

	public String getUser_id() {
		return user_id;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public String getFbtime() {
		return fbtime;
	}

	public String getPrice() {
		return price;
	}

	public String getUsertime() {
		return usertime;
	}

	public String getAddress() {
		return address;
	}

	public String[] getImages() {
		return images;
	}
}

/*
 * Serializable record of one unread comment. Its eleven-argument constructor takes values in the
 * same order as the columns of the unread table in CaCheDB, _id first.
 */
package com.norlania.mechanicsbao.entity;

import java.io.Serializable;

/** An unread comment notice (comment.txt data[] and the unread table). */
public class UnRead implements Serializable {
	/**
	 * _id is stored but has no getter, so nothing outside the class can read it.
	 */
	private int _id;
	private String ids;
	private String conid;
	private String user_id;
	private String is_from;
	private String content;
	private String evatime;
	private String catid;
	/**
	 * uerid and user_id are distinct fields, mirroring two distinct columns of the unread table.
	 */
	private String uerid;
	private String hdimg;
	private String nickname;

	public UnRead(int _id, String ids, String conid, String user_id,
			String is_from, String content, String evatime, String catid,
			String uerid, String hdimg, String nickname) {
		this._id = _id;
		this.ids = ids;
		this.conid = conid;
		this.user_id = user_id;
		this.is_from = is_from;
		this.content = content;
		this.evatime = evatime;
		this.catid = catid;
		this.uerid = uerid;
		this.hdimg = hdimg;
		this.nickname = nickname;
	}

	public String getIds() {
		return ids;
	}

	public String getConid() {
		return conid;
	}

	public String getUser_id() {
		return user_id;
	}

	public String getIs_from() {
		return is_from;
	}

	public String getContent() {
		return content;
	}

	public String getEvatime() {
		return evatime;
	}

	public String getCatid() {
		return catid;
	}

	public String getUerid() {
		return uerid;
	}

	public String getHdimg() {
		return hdimg;
	}

	public String getNickname() {
		return nickname;
	}
}

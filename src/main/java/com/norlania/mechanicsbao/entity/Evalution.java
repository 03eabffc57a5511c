/*
 * Serializable comment record with a getter and a setter for each of its five text fields, so it
 * can be built field by field and passed inside CircleEntity or DataFriend.
 */
package com.norlania.mechanicsbao.entity;

import java.io.Serializable;

/** A comment on a circle post. */
public class Evalution implements Serializable {
	private String content;
	private String hdimg;
	private String evatime;
	private String nickname;
	/**
	 * The commenter's id, kept as text like every other field here.
	 */
	private String user_id;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getHdimg() {
		return hdimg;
	}

	public void setHdimg(String hdimg) {
		this.hdimg = hdimg;
	}

	public String getEvatime() {
		return evatime;
	}

	public void setEvatime(String evatime) {
		this.evatime = evatime;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}
}

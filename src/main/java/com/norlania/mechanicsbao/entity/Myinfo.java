package com.norlania.mechanicsbao.entity;


/** The poster's own info sent along with circle lists (myinfo[]). */
public class Myinfo {
	private String friendqimg;
	private String hdimg;
	private String nickname;

	public String getFriendqimg() {
		return friendqimg;
	}

	public String getHdimg() {
		return hdimg;
	}

	public String getNickname() {
		return nickname;
	}
}

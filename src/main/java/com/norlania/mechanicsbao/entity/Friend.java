/*
 * Friend record built in one call by the six-argument constructor. Only portraitUri has a setter,
 * so the picture can be replaced while the other values stay as constructed.
 */
package com.norlania.mechanicsbao.entity;

import java.io.Serializable;

/** A friend (or group member) as cached in the friendinfo table. */
public class Friend implements Serializable {
	private String userId;
	private String userName;
	private String remark;
	private String portraitUri;
	private String sex;
	private String address;

	/**
	 * Arguments are stored as given, with no null or empty checks, so callers must pass them in
	 * exactly this order.
	 */
	public Friend(String userId, String userName, String remark,
			String portraitUri, String sex, String address) {
		this.userId = userId;
		this.userName = userName;
		this.remark = remark;
		this.portraitUri = portraitUri;
		this.sex = sex;
		this.address = address;
	}

	public String getUserId() {
		return userId;
	}

	public String getUserName() {
		return userName;
	}

	public String getRemark() {
		return remark;
	}

	public String getPortraitUri() {
		return portraitUri;
	}

	public void setPortraitUri(String portraitUri) {
		this.portraitUri = portraitUri;
	}

	public String getSex() {
		return sex;
	}

	public String getAddress() {
		return address;
	}
}

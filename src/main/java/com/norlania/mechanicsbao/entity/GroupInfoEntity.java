/*
 * Chat group record built by its four-argument constructor; id and user_id are fixed after that,
 * while title and g_images can change through setters.
 */
package com.norlania.mechanicsbao.entity;

/** A chat group as cached in the groupinfo table. */
public class GroupInfoEntity {
	private String id;
	private String title;
	private String g_images;
	private String user_id;

	/**
	 * Values are stored without checks, so nulls pass through.
	 */
	public GroupInfoEntity(String id, String title, String g_images, String user_id) {
		this.id = id;
		this.title = title;
		this.g_images = g_images;
		this.user_id = user_id;
	}

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getG_images() {
		return g_images;
	}

	public void setG_images(String g_images) {
		this.g_images = g_images;
	}

	public String getUser_id() {
		return user_id;
	}
}

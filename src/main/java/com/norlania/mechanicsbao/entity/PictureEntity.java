package com.norlania.mechanicsbao.entity;

/** One picture of a listing: full image and thumbnail paths. */
public class PictureEntity {
	private String image;
	private String picthumb;

	public String getImage() {
		return image;
	}

	public String getPicthumb() {
		return picthumb;
	}
}

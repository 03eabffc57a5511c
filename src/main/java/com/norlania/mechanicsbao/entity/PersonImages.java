package com.norlania.mechanicsbao.entity;

import java.util.List;

/** One album entry of a user (talk/get_photoalb). */
public class PersonImages {
	private List<String> images;

	public List<String> getImages() {
		return images;
	}
}

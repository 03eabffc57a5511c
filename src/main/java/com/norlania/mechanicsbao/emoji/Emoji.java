package com.norlania.mechanicsbao.emoji;

/** One emoji of the face panel: its text as inserted into messages. */
public class Emoji {

	private String content;

	public Emoji(String content) {
		this.content = content;
	}

	public String getContent() {
		return content;
	}
}

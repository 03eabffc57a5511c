// Stand-in for the share service SDK: the one-key share sheet; show() keeps the last shown share in OnekeyShare.lastShown
package cn.sharesdk.onekeyshare;

import android.content.Context;

public class OnekeyShare {
	public static OnekeyShare lastShown;

	private boolean ssoDisabled;
	private String title;
	private String titleUrl;
	private String text;
	private String url;
	private String imageUrl;

	public void disableSSOWhenAuthorize() {
		ssoDisabled = true;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTitleUrl(String titleUrl) {
		this.titleUrl = titleUrl;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	/**
	 * Shows nothing, unlike ShareSDK, which opens the share menu; this stub only stores this
	 * instance in lastShown.
	 */
	public void show(Context context) {
		lastShown = this;
	}

	public boolean isSSODisabled() {
		return ssoDisabled;
	}

	public String getTitle() {
		return title;
	}

	public String getTitleUrl() {
		return titleUrl;
	}

	public String getText() {
		return text;
	}

	public String getUrl() {
		return url;
	}

	public String getImageUrl() {
		return imageUrl;
	}
}

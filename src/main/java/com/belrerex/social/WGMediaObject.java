/*
 * Plain mutable holder for one share request, filled by setters and read back by getters. Nothing
 * here checks or copies values, so any field stays null until its setter runs.
 */
package com.belrerex.social;

/**
 * What to share and where: title, text, image (a UIL uri), link and the target media.
 */
public class WGMediaObject {

	private String title;
	private String text;
	private String imageUrl;
	private String shareUrl;
	/**
	 * Target platform for the share; null when never set.
	 */
	private ShareMedia shareMedia;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getShareUrl() {
		return shareUrl;
	}

	public void setShareUrl(String shareUrl) {
		this.shareUrl = shareUrl;
	}

	public ShareMedia getShareMedia() {
		return shareMedia;
	}

	public void setShareMedia(ShareMedia shareMedia) {
		this.shareMedia = shareMedia;
	}

}

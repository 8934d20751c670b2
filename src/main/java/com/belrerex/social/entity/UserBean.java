/*
 * Mutable profile record filled field by field after a social sign-in. Each getter returns exactly
 * what its setter last stored, and any field never set stays null.
 */
package com.belrerex.social.entity;

import com.belrerex.social.ShareMedia;

/**
 * Profile of a user signed in through a social platform.
 */
public class UserBean {

	/**
	 * Stored as given; nothing here checks, refreshes or clears it.
	 */
	private String accessToken;
	/**
	 * Records which platform this profile came from.
	 */
	private ShareMedia shareMedia;
	private String openId;
	private String nickName;
	private String picUrl;
	/**
	 * "m", "f" or "n"; Sina passes its own value through.
	 */
	private String gender;
	/**
	 * Kept as a plain string; no date format is enforced here.
	 */
	private String birthDay;

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	public ShareMedia getShareMedia() {
		return shareMedia;
	}

	public void setShareMedia(ShareMedia shareMedia) {
		this.shareMedia = shareMedia;
	}

	public String getOpenId() {
		return openId;
	}

	public void setOpenId(String openId) {
		this.openId = openId;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getPicUrl() {
		return picUrl;
	}

	public void setPicUrl(String picUrl) {
		this.picUrl = picUrl;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getBirthDay() {
		return birthDay;
	}

	public void setBirthDay(String birthDay) {
		this.birthDay = birthDay;
	}

}

/*
 * Extends UserBean with a user id and an authorization flag. The copy constructor takes the access
 * token, share media, birthday, gender, nickname, open id and picture URL from a UserBean and
 * marks the result as authorized, leaving userId unset. isOauthed reports false for a flag that
 * was never set.
 */
package com.belrerex.android.entity;

import com.belrerex.social.entity.UserBean;

/**
 * 用户信息
 * 
 */
public class UserEntity extends UserBean{
	private String userId;
	private Boolean isOauthed;
	
	public UserEntity() {
	}
	
	public UserEntity(UserBean userBean) {
		setAccessToken(userBean.getAccessToken());
		setShareMedia(userBean.getShareMedia());
		setBirthDay(userBean.getBirthDay());
		setGender(userBean.getGender());
		setNickName(userBean.getNickName());
		setOpenId(userBean.getOpenId());
		setPicUrl(userBean.getPicUrl());
		setOauthed(true);
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	/**
	 * 用户是否授权登陆
	 * @return
	 */
	public boolean isOauthed() {
		// The Boolean is null after the no-argument constructor, so the null check comes first to
		// avoid unboxing null.
		return isOauthed != null && isOauthed;
	}

	public void setOauthed(boolean isOauthed) {
		this.isOauthed = isOauthed;
	}

	@Override
	public String toString() {
		return "UserEntity [getUserId()=" + getUserId() + ", isOauthed()="
				+ isOauthed() + ", getAccessToken()=" + getAccessToken()
				+ ", getShareMedia()=" + getShareMedia() + ", getOpenId()="
				+ getOpenId() + ", getNickName()=" + getNickName()
				+ ", getPicUrl()=" + getPicUrl() + ", getGender()="
				+ getGender() + ", getBirthDay()=" + getBirthDay()
				+ ", toString()=" + super.toString() + ", getClass()="
				+ getClass() + ", hashCode()=" + hashCode() + "]";
	}

}

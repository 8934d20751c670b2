/*
 * Contract that each platform handler implements: sign-in through a LoginListener, session check
 * and removal, sharing a WGMediaObject through a ShareListener, and paged mutual-friend lookup
 * through a FriendListener.
 */
package com.belrerex.social;

import android.app.Activity;

public interface ISocialService {

	/**
	 * 执行授权验证操作
	 */
	void doOauthVerify(WGSocialService.LoginListener loginListener, Activity parent);

	/**
	 * 判断是否授权
	 */
	boolean isOauthed();

	/**
	 * 移除授权
	 */
	void removeOauth();

	/**
	 * 直接分享操作
	 */
	void directShare(final WGMediaObject mediaObject, Activity context,
			WGSocialService.ShareListener shareListener);

	/**
	 * 获取互关好友
	 */
	void bilateralFriend(int pageNum, WGSocialService.FriendListener friendListener);

}
